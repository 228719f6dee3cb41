/*
 * Pairs a list of Favorite entries with a long nextId value.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class FavoriteListData {
    public List<Favorite> favoriteList;
    public long nextId;
}
