/*
 * Extends Series with program fields and a nested list of recommended episodes; isRecommend turns
 * the numeric status into a flag.
 */
package com.pelritor.aphone.common.api.cms.bean;

import com.pelritor.aphone.ui.base.Series;

import java.util.List;

public class ProgramVideo extends Series {
    public String seriesCoverImage;
    public String introduce;
    public int status;
    public String episodeNumInfo;
    public List<RecommendEpisode> recommendEpisodes;

    /**
     * True only for status 1; 0, 2 or any other value gives false.
     */
    public boolean isRecommend() {
        return status == 1;
    }


    public static class RecommendEpisode {
        public String seriesId;
        public String episodeId;
        public String episodeCoverImage;
        public String episodeTitleCn;
    }
}
