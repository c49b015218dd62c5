/*
 * Read-only carrier for one chat message, with getters only, so its values come solely from direct
 * field writes such as deserialization; attachments nest as a ChatMedia.
 */
package com.fleeber.api.domain.chat;

import java.util.Date;

/**
 * A message of a private chat as the server returns it.
 */
public class ChatMessage {
    private Long messageID;
    private Long chatID;
    private Long senderProfileID;
    private String message;
    /**
     * Stays null when the message has no attached media, so check it before reading from it.
     */
    private ChatMedia media;
    private Date created;
    private boolean read;

    public Long getMessageID() {
        return messageID;
    }

    public Long getChatID() {
        return chatID;
    }

    public Long getSenderProfileID() {
        return senderProfileID;
    }

    public String getMessage() {
        return message;
    }

    public ChatMedia getMedia() {
        return media;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isRead() {
        return read;
    }
}
