package com.peltenia.chat;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The JSON payload inside every chat text body (hex-encoded when the message carries version
 * "v1"). The sender's avatar is written through setAvator and read through getFromAvator; both
 * map to the one key "avator".
 */
public class ZoZoChatMessage {

    public String messageContent;

    /**
     * 1 text, 2 image URL, 3 article (JSON of CardInfo); see IMService.MessageType.
     */
    public int messageType;

    /**
     * Per-row send state set by the chat adapters (IMService.SendStatus); never sent.
     */
    @JSONField(serialize = false, deserialize = false)
    public int sendStatus;

    private String messageFrom;
    private String fromAvator;
    private String toAvator;
    private String toName;

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * The sender's nickname.
     */
    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    @JSONField(name = "avator")
    public String getFromAvator() {
        return fromAvator;
    }

    @JSONField(name = "avator")
    public void setAvator(String avator) {
        this.fromAvator = avator;
    }

    public String getToAvator() {
        return toAvator;
    }

    public void setToAvator(String toAvator) {
        this.toAvator = toAvator;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
