/*
 * Data holder with one String per card attribute, each null until its setter is called.
 */
package com.jalribex.achat.model;

/**
 * One channel card (GetChannelApi cardacs[]).
 */
public class ChannelModel {
    private String img;
    private String title;
    private String name;
    private String url;
    /**
     * Field and accessors keep the underscored name, getCc_title and setCc_title, so renaming it
     * changes what callers call.
     */
    private String cc_title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCc_title() {
        return cc_title;
    }

    public void setCc_title(String cc_title) {
        this.cc_title = cc_title;
    }
}
