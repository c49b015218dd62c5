package server;

import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home feed: wall publications, events, open positions and new profiles, newest first, a
 * page at a time, as the feed type chooses them; and the profiles suggested above it.
 */
final class FeedEndpoints {

    static final int PAGE_SIZE = 5;
    // how far "nearby" reaches
    static final double NEARBY_KM = 50;

    private FeedEndpoints() {
    }

    /**
     * GET publications/feed?type&page&lat&lng: RELATED_TO_ME holds what the acting profile and
     * those it follows did, NEARBY the publications and events within NEARBY_KM of the position,
     * WORLDWIDE everything; profiles that block the viewer or that it blocks are left out.
     */
    static Reply feed(Call call) {
        long viewer = call.actingProfile(call.caller());
        String type = call.required("type");
        int page = (int) call.number(call.required("page"), "page");
        double lat = call.number(call.required("lat"), "lat");
        double lng = call.number(call.required("lng"), "lng");
        if (!type.equals("RELATED_TO_ME") && !type.equals("NEARBY") && !type.equals("WORLDWIDE")) {
            throw new Reply.Refused(400, "No feed type " + type);
        }
        Set<Long> related = call.data.followed(viewer);
        List<JsonObject> items = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        ServerData data = call.data;
        for (ServerData.Publication publication : data.publications.values()) {
            if (publication.groupId == null && shows(call, type, viewer, related, publication.senderId, true,
                    publication.lat, publication.lng, lat, lng)) {
                add(items, ids, publication.id, publication(call, publication, viewer));
            }
        }
        for (ServerData.Event event : data.events.values()) {
            if (shows(call, type, viewer, related, event.organizerId, true, event.lat, event.lng, lat, lng)) {
                add(items, ids, event.id, event(call, event));
            }
        }
        for (ServerData.Position position : data.positions.values()) {
            if (shows(call, type, viewer, related, position.bandId, false, 0, 0, lat, lng)) {
                add(items, ids, position.id, position(call, position));
            }
        }
        for (Profile profile : data.profiles.values()) {
            if (shows(call, type, viewer, related, profile.getId(), false, 0, 0, lat, lng)) {
                add(items, ids, profile.getId(), newProfile(call, profile));
            }
        }
        // newest first: ids grow as things are made
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> Long.compare(ids.get(b), ids.get(a)));
        JsonArray answer = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(order.size(), (page + 1) * PAGE_SIZE); i++) {
            answer.add(items.get(order.get(i)));
        }
        return Reply.json(answer);
    }

    /**
     * GET publications/suggestions: profiles the acting profile neither is, follows nor blocks.
     */
    static Reply suggestions(Call call) {
        long viewer = call.actingProfile(call.caller());
        JsonArray answer = new JsonArray();
        for (Profile profile : call.data.profiles.values()) {
            long id = profile.getId();
            if (id != viewer && !call.data.followed(viewer).contains(id) && !blocks(call, viewer, id)) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("id", id);
                suggestion.addProperty("name", profile.getName());
                suggestion.addProperty("avatar", call.link(profile.getAvatar()));
                suggestion.addProperty("profileTypeId", profile.getProfileTypeId());
                suggestion.add("talents", new JsonArray());
                answer.add(suggestion);
            }
        }
        return Reply.json(answer);
    }

    private static boolean shows(Call call, String type, long viewer, Set<Long> related, long actor,
            boolean placed, double itemLat, double itemLng, double lat, double lng) {
        if (blocks(call, viewer, actor)) {
            return false;
        }
        if (type.equals("RELATED_TO_ME")) {
            return actor == viewer || related.contains(actor);
        }
        if (type.equals("NEARBY")) {
            return placed && (itemLat != 0 || itemLng != 0)
                    && MarketEndpoints.distanceKm(lat, lng, itemLat, itemLng) <= NEARBY_KM;
        }
        return true;
    }

    private static boolean blocks(Call call, long viewer, long other) {
        return call.data.blocked(other).contains(viewer) || call.data.blocked(viewer).contains(other);
    }

    private static void add(List<JsonObject> items, List<Long> ids, long id, JsonObject item) {
        items.add(item);
        ids.add(id);
    }

    private static JsonObject item(Call call, int feedTypeId, long id, long ownerId, Date when) {
        JsonObject item = new JsonObject();
        item.addProperty("feedTypeId", feedTypeId);
        item.addProperty("mainPublicationId", id);
        item.add("timestamp", Reply.GSON.toJsonTree(when));
        Profile owner = call.data.profiles.get(ownerId);
        if (owner != null) {
            item.add("ownerProfile", Reply.GSON.toJsonTree(ProfileEndpoints.summary(call, owner)));
        }
        return item;
    }

    private static JsonObject publication(Call call, ServerData.Publication publication, long viewer) {
        JsonObject item = item(call, 1, publication.id, publication.senderId, publication.created);
        item.addProperty("wallPublicationId", publication.id);
        item.addProperty("content", publication.content == null ? "" : publication.content);
        int replies = 0;
        boolean commented = false;
        for (ServerData.Publication reply : call.data.publications.values()) {
            if (reply.groupId != null && reply.groupId == publication.id) {
                replies++;
                commented |= reply.senderId == viewer;
            }
        }
        item.addProperty("commentsSize", replies);
        item.addProperty("commented", commented);
        int notes = 0;
        for (Map<Long, ?> given : call.data.publicationNotes.values()) {
            notes += given.containsKey(publication.id) ? 1 : 0;
        }
        item.addProperty("notesReceived", notes);
        item.addProperty("gaveNote", ServerData.notesOf(call.data.publicationNotes, viewer).containsKey(publication.id));
        ServerData.Media media = publication.media;
        if (media != null) {
            JsonObject data = new JsonObject();
            data.addProperty("image", media.type == MediaType.PHOTO);
            data.addProperty("video", media.type == MediaType.VIDEO);
            data.addProperty("audio", media.type == MediaType.AUDIO);
            data.addProperty("origin", media.origin == null ? null : media.origin.name());
            data.addProperty("picUrl", call.link(media.picUrl));
            data.addProperty("mediaUrl", call.link(media.mediaUrl));
            data.addProperty("title", media.title);
            data.addProperty("content", media.content);
            data.addProperty("length", call.data.lengthOf(media));
            item.add("media", data);
        }
        return item;
    }

    private static JsonObject event(Call call, ServerData.Event event) {
        JsonObject item = item(call, 2, event.id, event.organizerId, new Date());
        JsonObject info = new JsonObject();
        info.addProperty("id", event.id);
        info.addProperty("eventTypeId", event.typeId);
        info.addProperty("name", event.name);
        JsonArray going = new JsonArray();
        for (Long id : event.going) {
            Profile profile = call.data.profiles.get(id);
            if (profile != null) {
                going.add(Reply.GSON.toJsonTree(ProfileEndpoints.summary(call, profile)));
            }
        }
        info.add("going", going);
        info.addProperty("goingAmount", event.going.size());
        item.add("additionalInfo", info);
        return item;
    }

    private static JsonObject position(Call call, ServerData.Position position) {
        JsonObject item = item(call, 3, position.id, position.bandId, new Date());
        JsonObject talent = new JsonObject();
        talent.addProperty("name", position.talentName);
        for (InstrumentJson instrument : call.data.instruments) {
            if (instrument.getInstrumentName().equals(position.talentName)) {
                talent.addProperty("instrumentType", instrument.getInstrumentType().name());
            }
        }
        JsonObject info = new JsonObject();
        info.add("talent", talent);
        item.add("additionalInfo", info);
        return item;
    }

    private static JsonObject newProfile(Call call, Profile profile) {
        JsonObject item = item(call, 999, profile.getId(), profile.getId(), new Date());
        JsonObject media = new JsonObject();
        media.addProperty("image", true);
        media.addProperty("mediaUrl", profile.getAvatar() == null ? "" : call.link(profile.getAvatar()));
        item.add("media", media);
        JsonObject info = new JsonObject();
        info.add("talents", new JsonArray());
        info.add("styles", new JsonArray());
        item.add("additionalInfo", info);
        return item;
    }
}
