package com.fleeber.api.domain.chat;

import java.util.Date;

/**
 * Server answer to a posted chat message: the ids and time it was stored under.
 */
public class MessageResponse {
    private Long serverID;
    private Date created;
    private String imageURL;
    private Long chatID;

    public Long getServerID() {
        return serverID;
    }

    public Date getCreated() {
        return created;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Long getChatID() {
        return chatID;
    }
}
