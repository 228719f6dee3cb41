/*
 * Serializable video record whose new flag is kept as a string.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class PublicVideo implements Serializable {
    public String statusNew;
    public String title;
    public String coverImg;
    public String shareURL;
    public String videoURL;

    /**
     * Null-safe: a null, or any string other than exactly "1" (such as " 1"), gives false.
     */
    public boolean isNew() {
        return "1".equals(statusNew);
    }
}
