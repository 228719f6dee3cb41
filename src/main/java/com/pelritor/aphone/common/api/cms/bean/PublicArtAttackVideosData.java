/*
 * Holds poster and ShowVideo lists together with an int maxPage.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class PublicArtAttackVideosData {
    public List<Poster> posterList;
    public List<ShowVideo> showVideos;
    public int maxPage;
}
