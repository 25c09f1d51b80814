/*
 * Live-room message built by copying the eleven base fields of a MessageEntry. The unread count
 * and message type start null and are filled only through their setters.
 */
package com.valrorio.baitu.entrys;

/**
 * 功能描述：直播间
 */
public class MessageLiveEntry extends MessageEntry {
    /**
     * Kept as a String, so callers must parse it and check for null before any arithmetic.
     */
    private String new_mail_count;
    private String message_type;

    public MessageLiveEntry(MessageEntry messageEntry) {
        this.id = messageEntry.getId();
        this.uid = messageEntry.getUid();
        this.time = messageEntry.getTime();
        this.readed = messageEntry.getReaded();
        this.deleted = messageEntry.getDeleted();
        this.type = messageEntry.getType();
        this.title = messageEntry.getTitle();
        this.content_id = messageEntry.getContent_id();
        this.img_url = messageEntry.getImg_url();
        this.desc = messageEntry.getDesc();
        this.url = messageEntry.getUrl();
    }


    /**
     * 获取未读消息数量
     */
    public String getNew_mail_count() {
        return new_mail_count;
    }

    /**
     * 设置未读消息数量
     */
    public void setNew_mail_count(String new_mail_count) {
        this.new_mail_count = new_mail_count;
    }

    /**
     * 获取消息类型
     */
    public String getMessage_type() {
        return message_type;
    }

    /**
     * 设置消息类型
     */
    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }
}
