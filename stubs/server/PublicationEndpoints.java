// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Publications on profile walls and the replies to them: posting with a picture, a link or an
 * uploaded media, reading a publication with its replies, deleting and reporting.
 */
final class PublicationEndpoints {

    private PublicationEndpoints() {
    }

    /**
     * POST publications/post: a form with the message JSON (NewPublicationData), a picture file
     * (empty without one) and its extension. A link travels in the message's media. The answer is
     * the new publication's id.
     */
    static Reply post(Call call) {
        Map<String, Call.Part> form = call.form();
        JsonObject message = Call.part(form, "message").object();
        ServerData.Publication publication = draft(call, message);
        Call.Part file = form.get("file");
        JsonElement linked = message.get("fleeberMessageMediaVO");
        if (file != null && file.bytes.length > 0) {
            publication.media = call.data.addMedia(publication.senderId, MediaType.PHOTO);
            publication.media.picUrl = call.data.storeFile(file.bytes, extension(form, "jpg"));
        } else if (linked != null && linked.isJsonObject()) {
            JsonObject link = linked.getAsJsonObject();
            publication.media = call.data.addMedia(publication.senderId, MediaType.LINK);
            publication.media.origin = "FLEEBER".equals(Call.field(link, "origin")) ? MediaOrigin.FLEEBER : MediaOrigin.EXTERNAL;
            publication.media.picUrl = Call.field(link, "picUrl");
            publication.media.mediaUrl = Call.field(link, "mediaUrl");
            publication.media.title = Call.field(link, "title");
            publication.media.content = Call.field(link, "content");
        }
        return Reply.json(save(call, publication));
    }

    /**
     * POST publications/postMedia: a form with the message JSON (the title in its media), the
     * media type, the file and its extension. Audio and video are ready at once, which the sender
     * is told as the processing server would.
     */
    static Reply postMedia(Call call) {
        Map<String, Call.Part> form = call.form();
        JsonObject message = Call.part(form, "message").object();
        ServerData.Publication publication = draft(call, message);
        MediaType type;
        try {
            type = MediaType.valueOf(Call.part(form, "type").text().trim());
        } catch (IllegalArgumentException e) {
            throw new Reply.Refused(400, "No media type " + form.get("type").text());
        }
        Call.Part file = Call.part(form, "file");
        if (type == MediaType.LINK || file.bytes.length == 0) {
            throw new Reply.Refused(400, "A " + type + " upload needs a file");
        }
        String fallback = file.filename != null && file.filename.contains(".")
                ? file.filename.substring(file.filename.lastIndexOf('.') + 1) : "bin";
        String path = call.data.storeFile(file.bytes, extension(form, fallback));
        publication.media = call.data.addMedia(publication.senderId, type);
        if (type == MediaType.PHOTO) {
            publication.media.picUrl = path;
        } else {
            publication.media.mediaUrl = path;
        }
        JsonElement media = message.get("fleeberMessageMediaVO");
        if (media != null && media.isJsonObject()) {
            publication.media.title = Call.field(media.getAsJsonObject(), "title");
        }
        long id = save(call, publication);
        if (type != MediaType.PHOTO) {
            call.data.notify(publication.senderId, type == MediaType.AUDIO ? NotificationType.PUBLICATION_AUDIO_TRANSCODED
                    : NotificationType.PUBLICATION_VIDEO_TRANSCODED, id, 0);
        }
        return Reply.json(id);
    }

    /**
     * GET publications/group/{publicationId}: the wall publication (also when a reply's id is
     * given) and its replies, as the acting profile sees them.
     */
    static Reply group(Call call) {
        long viewer = call.actingProfile(call.caller());
        ServerData.Publication wall = find(call, call.path("publicationId"));
        if (wall.groupId != null) {
            wall = call.data.publications.get(wall.groupId);
        }
        JsonArray messages = new JsonArray();
        messages.add(publication(call, wall, viewer));
        for (ServerData.Publication reply : call.data.publications.values()) {
            if (reply.groupId != null && reply.groupId == wall.id) {
                messages.add(publication(call, reply, viewer));
            }
        }
        Profile target = call.data.profiles.get(wall.wallProfileId);
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        answer.addProperty("targetProfileId", wall.wallProfileId);
        if (target != null) {
            answer.addProperty("targetProfileName", target.getName());
            answer.addProperty("targetProfileType", ProfileTypeBase.findById(target.getProfileTypeId()).name());
        }
        return Reply.json(answer);
    }

    /**
     * POST publications/delete/{publicationId}: the sender or the wall's owner removes it, a wall
     * publication with its replies.
     */
    static Reply delete(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Publication publication = call.data.publications.get(call.id(call.path("publicationId"), "publicationId"));
        if (publication == null || !(call.data.ownsProfile(caller, publication.senderId)
                || call.data.ownsProfile(caller, publication.wallProfileId))) {
            return Reply.json(false);
        }
        List<ServerData.Publication> removed = new ArrayList<>();
        removed.add(publication);
        for (ServerData.Publication reply : call.data.publications.values()) {
            if (reply.groupId != null && reply.groupId == publication.id) {
                removed.add(reply);
            }
        }
        for (ServerData.Publication gone : removed) {
            call.data.publications.remove(gone.id);
            if (gone.media != null) {
                call.data.media.remove(gone.media.id);
            }
            for (Map<Long, ?> notes : call.data.publicationNotes.values()) {
                notes.remove(gone.id);
            }
        }
        return Reply.json(true);
    }

    /**
     * POST publications/report/{publicationId}: true when the acting profile reports someone
     * else's publication for the first time.
     */
    static Reply report(Call call) {
        long reporter = call.actingProfile(call.caller());
        ServerData.Publication publication = find(call, call.path("publicationId"));
        return Reply.json(publication.senderId != reporter && publication.reporters.add(reporter));
    }

    static ServerData.Publication find(Call call, String id) {
        ServerData.Publication publication = call.data.publications.get(call.id(id, "publicationId"));
        if (publication == null) {
            throw new Reply.Refused(404, "No publication " + id);
        }
        return publication;
    }

    /**
     * A publication from the message JSON, not stored yet: a wall publication (firstMessage) on
     * the receiver's wall, else a reply to the wall publication chatId. The sender must be one of
     * the caller's profiles, and not blocked by the wall's owner.
     */
    private static ServerData.Publication draft(Call call, JsonObject message) {
        ServerData.Account caller = call.caller();
        String senderId = Call.field(message, "senderId");
        long sender = senderId == null ? call.actingProfile(caller) : call.id(senderId, "senderId");
        if (!call.data.ownsProfile(caller, sender)) {
            throw new Reply.Refused(403, "Profile " + sender + " is not yours");
        }
        ServerData.Publication publication = new ServerData.Publication();
        publication.senderId = sender;
        if ("true".equals(Call.field(message, "firstMessage"))) {
            String receiverId = Call.field(message, "receiverId");
            publication.wallProfileId = receiverId == null ? sender : call.id(receiverId, "receiverId");
            if (!call.data.profiles.containsKey(publication.wallProfileId)) {
                throw new Reply.Refused(404, "No profile " + publication.wallProfileId);
            }
        } else {
            String chatId = Call.field(message, "chatId");
            ServerData.Publication wall = chatId == null ? null : call.data.publications.get(call.id(chatId, "chatId"));
            if (wall == null || wall.groupId != null) {
                throw new Reply.Refused(404, "No wall publication " + chatId);
            }
            publication.groupId = wall.id;
            publication.wallProfileId = wall.wallProfileId;
        }
        if (call.data.blocked(publication.wallProfileId).contains(sender)) {
            throw new Reply.Refused(403, "You can't publish here");
        }
        String content = Call.field(message, "content");
        publication.content = content == null || content.trim().isEmpty() ? null : content;
        String lat = Call.field(message, "lat");
        String lng = Call.field(message, "lng");
        publication.lat = lat == null ? 0 : call.number(lat, "lat");
        publication.lng = lng == null ? 0 : call.number(lng, "lng");
        return publication;
    }

    /**
     * Stores a drafted publication with its media; a reply tells the wall publication's sender.
     */
    private static long save(Call call, ServerData.Publication draft) {
        if (draft.content == null && draft.media == null) {
            throw new Reply.Refused(400, "A publication needs a text or a media");
        }
        ServerData.Publication publication = call.data.addPublication(draft.senderId, draft.wallProfileId,
                draft.groupId, draft.content);
        publication.lat = draft.lat;
        publication.lng = draft.lng;
        publication.media = draft.media;
        if (publication.media != null) {
            call.data.media.put(publication.media.id, publication.media);
        }
        if (publication.groupId != null) {
            call.data.notify(call.data.publications.get(publication.groupId).senderId,
                    NotificationType.PUBLICATION_COMMENT, publication.groupId, publication.senderId);
        }
        return publication.id;
    }

    private static String extension(Map<String, Call.Part> form, String fallback) {
        Call.Part part = form.get("fileExtension");
        String extension = part == null ? "" : part.text().trim();
        return extension.isEmpty() ? fallback : extension;
    }

    /**
     * One publication as PublicationData reads it, with the notes it got and whether the viewer
     * gave one.
     */
    private static JsonObject publication(Call call, ServerData.Publication publication, long viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("id", publication.id);
        // a publication without a text answers an empty one
        item.addProperty("message", publication.content == null ? "" : publication.content);
        item.add("dataHora", Reply.GSON.toJsonTree(publication.created));
        item.addProperty("senderId", publication.senderId);
        Profile sender = call.data.profiles.get(publication.senderId);
        if (sender != null) {
            item.addProperty("senderName", sender.getName());
            item.addProperty("senderPicUrl", call.link(sender.getAvatar()));
            item.addProperty("senderProfileType", ProfileTypeBase.findById(sender.getProfileTypeId()).name());
            item.addProperty("profileVerified", sender.isVerified());
        }
        ServerData.Media media = publication.media;
        if (media != null) {
            JsonObject vo = new JsonObject();
            vo.addProperty("picUrl", call.link(media.picUrl));
            vo.addProperty("title", media.title);
            vo.addProperty("mediaUrl", call.link(media.mediaUrl));
            vo.addProperty("origin", media.origin == null ? null : media.origin.name());
            vo.addProperty("content", media.content);
            vo.addProperty("length", call.data.lengthOf(media));
            vo.addProperty("imagePost", media.type == MediaType.PHOTO);
            vo.addProperty("videoPost", media.type == MediaType.VIDEO);
            vo.addProperty("audioPost", media.type == MediaType.AUDIO);
            item.add("media", vo);
        }
        int notes = 0;
        for (Map<Long, ?> given : call.data.publicationNotes.values()) {
            notes += given.containsKey(publication.id) ? 1 : 0;
        }
        item.addProperty("notesReceived", notes);
        item.addProperty("gaveNote", ServerData.notesOf(call.data.publicationNotes, viewer).containsKey(publication.id));
        return item;
    }
}
