/*
 * Pairs a list of Comment objects with a long nextId value.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class CommentListData {
    public List<Comment> commentsList;
    public long nextId;
}
