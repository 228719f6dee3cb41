/*
 * Holds one favorite entry: its ids, name, cover image and two counters.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class Favorite {
    public long favoriteId;
    public long showVideoId;
    public String name;
    public String coverImage;
    public int playTime;
    public int visitCount;
}
