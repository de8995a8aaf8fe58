/*
 * Plain holder for one video row: its id, a picture address, title, channel name and publish time,
 * all kept as the strings received.
 */
package com.jalribex.achat.model;

/**
 * One video of a YouTube search or chart.
 */
public class YoutubeSearchModel {
    /**
     * The only field that identifies the video; the others are for display.
     */
    private String videoId;
    private String imageUrl;
    private String title;
    private String channelTitle;
    /**
     * Kept as the text received and never parsed here, so any date formatting happens where it is
     * shown.
     */
    private String publishedAt;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }
}
