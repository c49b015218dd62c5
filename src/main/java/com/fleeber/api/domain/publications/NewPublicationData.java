package com.fleeber.api.domain.publications;

import java.io.Serializable;

/**
 * A publication or reply to post, sent as JSON in the "message" form field.
 */
public class NewPublicationData implements Serializable {
    private Long userId;
    private Long senderId;
    private Long receiverId;
    // The wall publication a reply belongs to.
    private Long chatId;
    private String content;
    // True for a new wall publication, false for a reply.
    private boolean firstMessage;
    private boolean forceMessageType;
    private double lat;
    private double lng;
    private FleeberMessageMediaVO fleeberMessageMediaVO;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstMessage(boolean firstMessage) {
        this.firstMessage = firstMessage;
    }

    public void setForceMessageType(boolean forceMessageType) {
        this.forceMessageType = forceMessageType;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setFleeberMessageMediaVO(FleeberMessageMediaVO fleeberMessageMediaVO) {
        this.fleeberMessageMediaVO = fleeberMessageMediaVO;
    }
}
