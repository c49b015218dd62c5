// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.NotificationType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The acting profile's private chats and its notifications. A chat is known by its participants:
 * posting to the same people again goes to the same chat.
 */
final class ChatEndpoints {

    private ChatEndpoints() {
    }

    /**
     * GET chats/list: the chats with messages the acting profile takes part in, latest first.
     */
    static Reply list(Call call) {
        long viewer = call.actingProfile(call.caller());
        List<ServerData.Chat> chats = new ArrayList<>();
        for (ServerData.Chat chat : call.data.chats.values()) {
            if (chat.participants.contains(viewer) && !chat.messages.isEmpty()) {
                chats.add(chat);
            }
        }
        chats.sort((a, b) -> Long.compare(last(b).id, last(a).id));
        JsonArray answer = new JsonArray();
        for (ServerData.Chat chat : chats) {
            ServerData.Message last = last(chat);
            JsonArray participants = new JsonArray();
            StringBuilder names = new StringBuilder();
            String image = call.link(chat.image);
            for (long id : chat.participants) {
                Profile profile = call.data.profiles.get(id);
                if (profile == null) {
                    continue;
                }
                participants.add(Reply.GSON.toJsonTree(ProfileEndpoints.summary(call, profile)));
                if (id != viewer) {
                    names.append(names.length() == 0 ? "" : ", ").append(profile.getName());
                    image = image == null && chat.participants.size() == 2 ? call.link(profile.getAvatar()) : image;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", chat.id);
            item.addProperty("hash", Chat.getHash(new ArrayList<>(chat.participants)));
            item.addProperty("lastMessage", last.text);
            item.add("messageTime", Reply.GSON.toJsonTree(last.created));
            item.addProperty("image", image);
            item.addProperty("title", chat.title != null ? chat.title : names.toString());
            item.add("participants", participants);
            answer.add(item);
        }
        return Reply.json(answer);
    }

    /**
     * GET chats/{chatId}/messages: the chat's messages, each read when the acting profile sent it
     * or had fetched it before; fetching marks them read.
     */
    static Reply messages(Call call) {
        long viewer = call.actingProfile(call.caller());
        ServerData.Chat chat = call.data.chats.get(call.id(call.path("chatId"), "chatId"));
        if (chat == null || !chat.participants.contains(viewer)) {
            throw new Reply.Refused(404, "No chat " + call.path("chatId"));
        }
        JsonArray answer = new JsonArray();
        for (ServerData.Message message : chat.messages) {
            JsonObject item = new JsonObject();
            item.addProperty("messageID", message.id);
            item.addProperty("chatID", message.chatId);
            item.addProperty("senderProfileID", message.senderId);
            item.addProperty("message", message.text);
            if (message.imageUrl != null) {
                JsonObject media = new JsonObject();
                media.addProperty("imagePost", true);
                media.addProperty("mediaOrigin", MediaOrigin.FLEEBER.name());
                media.addProperty("imageURL", call.link(message.imageUrl));
                item.add("media", media);
            }
            item.add("created", Reply.GSON.toJsonTree(message.created));
            item.addProperty("read", !message.readBy.add(viewer));
            answer.add(item);
        }
        return Reply.json(answer);
    }

    /**
     * POST chats/invalid: of the ids sent, those of chats unknown or without the acting profile.
     */
    static Reply invalid(Call call) {
        long viewer = call.actingProfile(call.caller());
        List<Long> invalid = new ArrayList<>();
        for (Long id : call.json(Long[].class)) {
            ServerData.Chat chat = id == null ? null : call.data.chats.get(id);
            if (chat == null || !chat.participants.contains(viewer)) {
                invalid.add(id);
            }
        }
        return Reply.json(invalid);
    }

    /**
     * POST chats/post: a form with the chat JSON (its participants and title), the first message
     * JSON, a picture file and its extension. The chat of the same participants is reused.
     */
    static Reply post(Call call) {
        long sender = call.actingProfile(call.caller());
        Map<String, Call.Part> form = call.form();
        JsonObject chatData = Call.part(form, "chat").object();
        Set<Long> participants = new LinkedHashSet<>();
        participants.add(sender);
        JsonElement listed = chatData.get("participants");
        if (listed != null && listed.isJsonArray()) {
            for (JsonElement participant : listed.getAsJsonArray()) {
                String id = participant.isJsonObject() ? Call.field(participant.getAsJsonObject(), "id")
                        : participant.getAsString();
                if (id != null) {
                    participants.add(call.id(id, "participant"));
                }
            }
        }
        if (participants.size() < 2) {
            throw new Reply.Refused(400, "A chat needs someone else");
        }
        ServerData.Chat chat = chatOf(call, sender, participants);
        if (chat.title == null) {
            chat.title = Call.field(chatData, "title");
        }
        return Reply.json(send(call, chat, sender, form));
    }

    /**
     * POST chats/private/{receiverId}: a form with the message JSON, a picture file and its
     * extension, sent in the chat of the two.
     */
    static Reply sendPrivate(Call call) {
        long sender = call.actingProfile(call.caller());
        long receiver = call.id(call.path("receiverId"), "receiverId");
        if (receiver == sender) {
            throw new Reply.Refused(400, "A profile can't write to itself");
        }
        Set<Long> participants = new LinkedHashSet<>();
        participants.add(sender);
        participants.add(receiver);
        return Reply.json(send(call, chatOf(call, sender, participants), sender, call.form()));
    }

    /**
     * POST notifications/{notificationId}/read: true when the notification is one of the
     * caller's profiles' and now read.
     */
    static Reply markAsRead(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Notification notification = call.data.notifications.get(
                call.id(call.path("notificationId"), "notificationId"));
        if (notification == null || !call.data.ownsProfile(caller, notification.profileId)) {
            return Reply.json(false);
        }
        notification.read = true;
        return Reply.json(true);
    }

    /**
     * The chat of exactly these participants, new when there is none. Every other participant
     * must exist and not block the sender.
     */
    private static ServerData.Chat chatOf(Call call, long sender, Set<Long> participants) {
        for (long id : participants) {
            if (!call.data.profiles.containsKey(id)) {
                throw new Reply.Refused(404, "No profile " + id);
            }
            if (call.data.blocked(id).contains(sender)) {
                throw new Reply.Refused(403, "You can't write to " + call.data.profiles.get(id).getName());
            }
        }
        for (ServerData.Chat chat : call.data.chats.values()) {
            if (chat.participants.equals(participants)) {
                return chat;
            }
        }
        ServerData.Chat chat = new ServerData.Chat();
        chat.id = call.data.newId();
        chat.participants.addAll(participants);
        call.data.chats.put(chat.id, chat);
        return chat;
    }

    /**
     * Adds the form's message (its text and picture) to the chat, tells the others, and answers
     * as MessageResponse reads it.
     */
    private static JsonObject send(Call call, ServerData.Chat chat, long sender, Map<String, Call.Part> form) {
        JsonObject data = Call.part(form, "message").object();
        String text = null;
        for (String name : new String[]{"message", "text", "content"}) {
            text = text == null ? Call.field(data, name) : text;
        }
        text = text == null || text.trim().isEmpty() ? null : text;
        Call.Part file = form.get("file");
        String image = null;
        if (file != null && file.bytes.length > 0) {
            Call.Part extension = form.get("fileExtension");
            image = call.data.storeFile(file.bytes, extension == null || extension.text().isEmpty() ? "jpg" : extension.text());
        }
        if (text == null && image == null) {
            throw new Reply.Refused(400, "A message needs a text or a picture");
        }
        ServerData.Message message = new ServerData.Message();
        message.id = call.data.newId();
        message.chatId = chat.id;
        message.senderId = sender;
        message.text = text;
        message.imageUrl = image;
        message.readBy.add(sender);
        chat.messages.add(message);
        for (long id : chat.participants) {
            call.data.notify(id, NotificationType.PRIVATE_CHAT, chat.id, sender);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("serverID", message.id);
        answer.add("created", Reply.GSON.toJsonTree(message.created));
        answer.addProperty("imageURL", call.link(image));
        answer.addProperty("chatID", chat.id);
        return answer;
    }

    private static ServerData.Message last(ServerData.Chat chat) {
        return chat.messages.get(chat.messages.size() - 1);
    }
}
