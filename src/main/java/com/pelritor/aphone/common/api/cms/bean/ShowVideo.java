/*
 * Serializable video record; the int isNew field and the isNew() method share a name.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class ShowVideo implements Serializable {
    public long showVideoId;
    public String videoURL;
    public String coverImage;
    public String name;

    public int playTime;

    public String shareURL;

    public int isNew;
    public int visitCount;

    /**
     * Only the value 1 counts as new; 0 or 2 give false.
     */
    public boolean isNew() {
        return 1 == isNew;
    }
}
