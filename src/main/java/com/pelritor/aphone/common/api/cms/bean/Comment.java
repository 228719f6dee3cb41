/*
 * Holds one comment as plain public fields, read and written directly; nothing here validates or
 * fills in defaults.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class Comment {
    public String content;
    public String memberNickname;
    public String atMemberNickname;
    public String memberImage;
    public String commentTime;
    public String timeAgo;
    public long commentId;
    public List<String> commentImages;
    public String memberId;
    public String atMemberId;
}
