/*
 * Adds detail text, counters and related videos to ShowVideo and derives favorite status from two
 * fields.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.ArrayList;
import java.util.List;

public class ShowVideoDetail extends ShowVideo {
    public static final int FAVORITED_YES = 1;
    public static final int FAVORITED_NO = 0;
    public String productURL;
    public String description;
    public int isFavorited;
    public ArrayList<String> descriptionPictures;
    public int commentCount;
    public int shareCount;
    public int favoriteCount;
    public long favoriteId;
    public List<ShowVideo> relatedVideos;

    /**
     * Both conditions must hold: isFavorited 1 with favoriteId 0 gives false, and so does
     * favoriteId 7 with isFavorited 0.
     */
    public boolean isFavorited() {
        return FAVORITED_YES == isFavorited && favoriteId > 0;
    }
}
