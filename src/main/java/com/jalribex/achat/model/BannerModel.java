/*
 * All fields are ints or Strings, so serialization needs no custom code; with no serialVersionUID
 * declared, changing the fields changes the computed one, and copies serialized earlier will no
 * longer read back.
 */
package com.jalribex.achat.model;

import java.io.Serializable;

/**
 * One banner of the banner list (GetBannerListApi); kept inside MessageModel.
 */
public class BannerModel implements Serializable {
    private int type;
    private String img;
    private String link;
    private int actionType;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
