/*
 * Groups three video lists; showVideos and publicVideos both hold PublicVideo, not ShowVideo.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class HotVideosData {
    public List<PublicVideo> showVideos;
    public List<PublicVideo> publicVideos;
    public List<ProgramVideo> programVideos;
}
