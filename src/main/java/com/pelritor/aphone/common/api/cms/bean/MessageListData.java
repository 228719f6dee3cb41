/*
 * Holds a list of Message entries plus a long nextId; each Message is a public-field record of
 * member, comment and video details.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class MessageListData {
    /**
     * Static nested, so a Message can be created without an enclosing MessageListData.
     */
    public static class Message {
        public int type;
        public String memberId;
        public String memberImage;
        public String memberNickname;
        public long commentId;
        public List<String> commentImages;
        public String messageTime;
        public String content;
        public long showVideoId;
        public String showVideoName;
    }

    public long nextId;
    public List<Message> message;
}
