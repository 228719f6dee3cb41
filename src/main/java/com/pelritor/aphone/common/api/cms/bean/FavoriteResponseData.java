/*
 * Wraps a single favoriteId as a public field, with no logic.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class FavoriteResponseData {
    public long favoriteId;
}
