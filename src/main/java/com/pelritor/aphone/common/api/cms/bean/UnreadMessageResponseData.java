/*
 * Holds a single int unread count as a public field.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class UnreadMessageResponseData {
    public int unread;
}
