/*
 * Carousel item with an id, an image URL, a link URL and a title, all read-only except the link.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 首页轮播图
 */
public class Banner {
    private int id;
    private String imageUrl;
    private String linkUrl;
    private String title;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * The only setter in the class, so linkUrl is the one field that can be rewritten after
     * construction.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }
}
