package com.zenbenia.data.common.bean;

/**
 * Holds one message for an account: a long id plus a title and content text, stored as set with no
 * checks.
 */
public class MessageData {
    private long msgId;
    private String title;
    private String content;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
