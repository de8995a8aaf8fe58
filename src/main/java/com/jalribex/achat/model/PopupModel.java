/*
 * Plain holder for one start-up popup: an image, a target link and an integer switch for that
 * link, each stored by its setter and read back unchanged.
 */
package com.jalribex.achat.model;

/**
 * One notice popup shown at start; the link opens only when isLinkUse is 1.
 */
public class PopupModel {
    private String img;
    private String link;
    /**
     * Kept as the raw server integer; no range check here, and it defaults to 0 when never set.
     */
    private int isLinkUse;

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

    public int getIsLinkUse() {
        return isLinkUse;
    }

    public void setIsLinkUse(int isLinkUse) {
        this.isLinkUse = isLinkUse;
    }
}
