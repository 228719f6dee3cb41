/*
 * Holds a comment id and its timeAgo text as public fields.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class CommentResponseData {
    public long commentId;
    public String timeAgo;
}
