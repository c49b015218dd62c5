// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Profile pages as the acting profile sees them (bands, musicians, a profile's media), the search
 * for mentions and blocks.
 */
final class ProfileEndpoints {

    private static final int SEARCH_LIMIT = 20;

    private ProfileEndpoints() {
    }

    /**
     * GET profiles/band/{profile}: the band with this nickname or id; its cover is its latest
     * picture.
     */
    static Reply band(Call call) {
        long viewer = call.viewer();
        Profile band = find(call, call.path("profile"));
        if (band == null || band.getProfileTypeId() != ProfileTypeBase.BAND_ARTIST.getId()) {
            throw new Reply.Refused(404, "No band " + call.path("profile"));
        }
        JsonObject answer = page(call, band, viewer);
        answer.addProperty("verified", band.isVerified());
        List<ServerData.Media> media = mediaOf(call.data, band.getId());
        for (ServerData.Media item : media) {
            if (item.type == MediaType.PHOTO) {
                answer.add("coverMedia", media(call, item));
                break;
            }
        }
        return Reply.json(answer);
    }

    /**
     * GET profiles/musician/{profile}: the user with this nickname or id, with the media on their
     * stage.
     */
    static Reply musician(Call call) {
        long viewer = call.viewer();
        Profile user = find(call, call.path("profile"));
        ProfileTypeBase type = user == null ? null : ProfileTypeBase.findById(user.getProfileTypeId());
        if (type == null || !type.isUserMusician()) {
            throw new Reply.Refused(404, "No musician " + call.path("profile"));
        }
        JsonObject answer = page(call, user, viewer);
        answer.addProperty("musician", type == ProfileTypeBase.USER_MUSICIAN);
        answer.addProperty("available", !call.data.unavailable.contains(user.getId()));
        JsonArray stage = new JsonArray();
        for (ServerData.Media item : mediaOf(call.data, user.getId())) {
            stage.add(media(call, item));
        }
        answer.add("mediaStage", stage);
        return Reply.json(answer);
    }

    /**
     * GET profiles/provider/{profile}: the provider with this nickname or id, its type, whether it
     * has a client area, and its latest picture as the cover.
     */
    static Reply provider(Call call) {
        long viewer = call.viewer();
        Profile provider = find(call, call.path("profile"));
        if (provider == null || !ProfileTypeBase.findById(provider.getProfileTypeId()).isProvider()) {
            throw new Reply.Refused(404, "No provider " + call.path("profile"));
        }
        JsonObject answer = page(call, provider, viewer);
        answer.addProperty("profileTypeId", provider.getProfileTypeId());
        boolean clientArea = false;
        for (ServerData.Area area : call.data.areas.values()) {
            clientArea |= area.providerProfileId == provider.getId();
        }
        answer.addProperty("clientArea", clientArea);
        for (ServerData.Media item : mediaOf(call.data, provider.getId())) {
            if (item.type == MediaType.PHOTO) {
                JsonArray stage = new JsonArray();
                stage.add(media(call, item));
                answer.add("coverMedia", media(call, item));
                answer.add("mediaStageData", stage);
                break;
            }
        }
        return Reply.json(answer);
    }

    /**
     * GET profiles/{profileId}/media: what the profile published, newest first.
     */
    static Reply media(Call call) {
        call.caller();
        long profileId = call.id(call.path("profileId"), "profileId");
        if (!call.data.profiles.containsKey(profileId)) {
            throw new Reply.Refused(404, "No profile " + profileId);
        }
        JsonArray answer = new JsonArray();
        for (ServerData.Media item : mediaOf(call.data, profileId)) {
            answer.add(media(call, item));
        }
        return Reply.json(answer);
    }

    /**
     * GET profiles/search?query: profiles whose name or nickname holds the text, ignoring case,
     * leaving out those that block the acting profile.
     */
    static Reply search(Call call) {
        long viewer = call.actingProfile(call.caller());
        String text = call.required("query").trim().toLowerCase();
        List<Profile> found = new ArrayList<>();
        for (Profile profile : call.data.profiles.values()) {
            if (found.size() == SEARCH_LIMIT) {
                break;
            }
            boolean matches = profile.getName().toLowerCase().contains(text)
                    || (profile.getNickname() != null && profile.getNickname().toLowerCase().contains(text));
            if (matches && !call.data.blocked(profile.getId()).contains(viewer)) {
                found.add(summary(call, profile));
            }
        }
        return Reply.json(found);
    }

    /**
     * POST profiles/toggleBlock?targetProfileId: the acting profile blocks or unblocks the target;
     * a block also ends the follows between the two. The answer is whether it blocks it now.
     */
    static Reply toggleBlock(Call call) {
        long source = call.actingProfile(call.caller());
        long target = call.id(call.required("targetProfileId"), "targetProfileId");
        if (!call.data.profiles.containsKey(target)) {
            throw new Reply.Refused(404, "No profile " + target);
        }
        if (source == target) {
            throw new Reply.Refused(400, "A profile can't block itself");
        }
        Set<Long> blocked = call.data.blocked(source);
        boolean blocking = !blocked.remove(target);
        if (blocking) {
            blocked.add(target);
            call.data.followed(source).remove(target);
            call.data.followed(target).remove(source);
        }
        return Reply.json(blocking);
    }

    /**
     * The profile with this id when the text is a number, else with this nickname.
     */
    static Profile find(Call call, String text) {
        if (text.matches("\\d+")) {
            return call.data.profiles.get(Long.parseLong(text));
        }
        for (Profile profile : call.data.profiles.values()) {
            if (text.equalsIgnoreCase(profile.getNickname())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The profile as lists show it, its picture at an address the caller can open.
     */
    static Profile summary(Call call, Profile profile) {
        Profile copy = MemberEndpoints.copy(profile, null);
        copy.setAvatar(call.link(profile.getAvatar()));
        return copy;
    }

    /**
     * What band and musician pages share: names, picture, followers, the owner's last place and
     * whether the viewer follows or blocks the profile.
     */
    private static JsonObject page(Call call, Profile profile, long viewer) {
        long id = profile.getId();
        int followers = 0;
        for (Set<Long> followed : call.data.follows.values()) {
            followers += followed.contains(id) ? 1 : 0;
        }
        JsonObject page = new JsonObject();
        page.addProperty("profileId", id);
        page.addProperty("nickname", profile.getNickname());
        page.addProperty("name", profile.getName());
        page.addProperty("profilePic", call.link(profile.getAvatar()));
        page.addProperty("followers", followers);
        ServerData.Account owner = call.data.accounts.get(call.data.owners.get(id));
        if (owner != null && (owner.lat != 0 || owner.lng != 0)) {
            page.addProperty("lat", owner.lat);
            page.addProperty("lng", owner.lng);
        }
        page.addProperty("followed", call.data.followed(viewer).contains(id));
        page.addProperty("blocked", call.data.blocked(viewer).contains(id));
        return page;
    }

    /**
     * The profile's published media, newest first.
     */
    static List<ServerData.Media> mediaOf(ServerData data, long profileId) {
        List<ServerData.Media> found = new ArrayList<>();
        for (ServerData.Media item : data.media.values()) {
            if (item.profileId == profileId) {
                found.add(item);
            }
        }
        Collections.reverse(found);
        return found;
    }

    /**
     * One media as MediaData reads it.
     */
    static JsonObject media(Call call, ServerData.Media item) {
        JsonObject media = new JsonObject();
        media.addProperty("image", item.type == MediaType.PHOTO);
        media.addProperty("video", item.type == MediaType.VIDEO);
        media.addProperty("audio", item.type == MediaType.AUDIO);
        media.addProperty("origin", item.origin == null ? null : item.origin.name());
        media.addProperty("picUrl", call.link(item.picUrl));
        media.addProperty("mediaUrl", call.link(item.mediaUrl));
        media.addProperty("title", item.title);
        media.addProperty("content", item.content);
        media.addProperty("length", call.data.lengthOf(item));
        return media;
    }
}
