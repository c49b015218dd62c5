package com.fleeber.api.domain.chat;

import com.fleeber.api.domain.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A private chat as the server returns it.
 */
public class Chat {
    private Long id;
    // Names the chat by its participants; see getHash(List).
    private String hash;
    private String lastMessage;
    private Date messageTime;
    private String image;
    private String title;
    private List<Profile> participants;

    /**
     * Hash of a chat between the given profiles. The ids are sorted first, so the same people give
     * the same hash in any order: 12 and 7 give "7-12".
     */
    public static String getHash(List<Long> participantIds) {
        List<Long> sorted = new ArrayList<>(participantIds);
        Collections.sort(sorted);
        StringBuilder hash = new StringBuilder();
        for (Long id : sorted) {
            if (hash.length() > 0) {
                hash.append('-');
            }
            hash.append(id);
        }
        return hash.toString();
    }

    public Long getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public List<Profile> getParticipants() {
        return participants;
    }
}
