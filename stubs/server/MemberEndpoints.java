// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.rest.profiles.data.ProfileHash;

/**
 * Calls of a signed-in user (the UserID and ApiToken headers): client areas, push devices and
 * profiles.
 */
final class MemberEndpoints {

    private MemberEndpoints() {
    }

    /**
     * GET client/areas: the client areas the acting profile is subscribed to.
     */
    static Reply areas(Call call) {
        long profileId = call.actingProfile(call.caller());
        List<ServerData.Area> subscribed = new ArrayList<>();
        for (ServerData.Area area : call.data.areas.values()) {
            if (area.subscribers.contains(profileId)) {
                subscribed.add(area);
            }
        }
        return Reply.json(subscribed);
    }

    /**
     * POST client/subscribe/{targetProviderProfileId}: subscribes the acting profile to the
     * provider's client area.
     */
    static Reply subscribe(Call call) {
        long profileId = call.actingProfile(call.caller());
        long providerId = call.id(call.path("targetProviderProfileId"), "targetProviderProfileId");
        for (ServerData.Area area : call.data.areas.values()) {
            if (area.providerProfileId == providerId) {
                area.subscribers.add(profileId);
                return Reply.json(area);
            }
        }
        throw new Reply.Refused(404, "Profile " + providerId + " has no client area");
    }

    /**
     * GET push/v1/registerDevice?deviceToken: the device gets this user's pushes, and keeps the
     * app headers it came with.
     */
    static Reply registerDevice(Call call) {
        ServerData.Account caller = call.caller();
        String token = call.query("deviceToken");
        if (token == null || token.isEmpty()) {
            return Reply.json(false);
        }
        ServerData.Device device = new ServerData.Device();
        device.token = token;
        device.userId = caller.userId;
        device.profileId = call.header("profileId");
        device.platform = call.header("platform");
        device.userAgent = call.header("User-Agent");
        device.appVersion = call.header("appVersion");
        device.active = true;
        call.data.devices.put(token, device);
        return Reply.json(true);
    }

    /**
     * GET push/inactivateDevice?deviceToken: the user's device gets no more pushes.
     */
    static Reply inactivateDevice(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Device device = call.data.devices.get(call.query("deviceToken"));
        if (device == null || device.userId != caller.userId || !device.active) {
            return Reply.json(false);
        }
        device.active = false;
        return Reply.json(true);
    }

    /**
     * POST profiles/relatedProfiles: given the hashes of the profiles the app keeps, the related
     * profiles it lacks (ADD), whose name or picture changed (UPDATE) and those it should drop
     * (DELETE). Related are the profiles the acting profile follows and the user's other
     * profiles.
     */
    static Reply relatedProfiles(Call call) {
        ServerData.Account caller = call.caller();
        long profileId = call.actingProfile(caller);
        Map<Long, String> kept = new HashMap<>();
        for (ProfileHash hash : call.json(ProfileHash[].class)) {
            kept.put(hash.getId(), hash.getHash());
        }
        Set<Long> related = new LinkedHashSet<>(call.data.followed(profileId));
        for (Map.Entry<Long, Long> owner : call.data.owners.entrySet()) {
            if (owner.getValue() == caller.userId && owner.getKey() != profileId) {
                related.add(owner.getKey());
            }
        }
        List<Profile> changes = new ArrayList<>();
        for (Long id : related) {
            Profile profile = call.data.profiles.get(id);
            if (profile == null) {
                continue;
            }
            if (!kept.containsKey(id)) {
                changes.add(copy(profile, Profile.Action.ADD));
            } else if (!hash(profile).equals(kept.get(id))) {
                changes.add(copy(profile, Profile.Action.UPDATE));
            }
        }
        for (Long id : kept.keySet()) {
            if (!related.contains(id) || !call.data.profiles.containsKey(id)) {
                Profile gone = new Profile();
                gone.setId(id);
                gone.setAction(Profile.Action.DELETE);
                changes.add(gone);
            }
        }
        return Reply.json(changes);
    }

    /**
     * MD5 of id, name and picture, as the app hashes the profiles it keeps.
     */
    static String hash(Profile profile) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((profile.getId() + profile.getName() + profile.getAvatar())
                    .getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Profile copy(Profile profile, Profile.Action action) {
        Profile copy = new Profile(profile.getId(), profile.getName(), profile.getAvatar(),
                ProfileTypeBase.findById(profile.getProfileTypeId()).name(), profile.getProfileTypeId());
        copy.setNickname(profile.getNickname());
        copy.setVerified(profile.isVerified());
        copy.setAction(action);
        return copy;
    }

    /**
     * GET profiles/v1/changeLocale?locale: the language of the user's pushes and e-mails.
     */
    static Reply changeLocale(Call call) {
        ServerData.Account caller = call.caller();
        String locale = call.query("locale");
        if (locale == null || !locale.matches("[a-z]{2,3}(_[A-Z]{2})?")) {
            return Reply.json(false);
        }
        caller.locale = locale;
        return Reply.json(true);
    }

    /**
     * GET profiles/v2/contactInfo/{profileId}: how to reach the profile's owner.
     */
    static Reply contactInfo(Call call) {
        call.caller();
        long profileId = call.id(call.path("profileId"), "profileId");
        Profile profile = call.data.profiles.get(profileId);
        if (profile == null) {
            throw new Reply.Refused(404, "No profile " + profileId);
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("profileId", profileId);
        contact.addProperty("name", profile.getName());
        contact.addProperty("email", call.data.accounts.get(call.data.owners.get(profileId)).email);
        return Reply.json(contact);
    }

    /**
     * GET profiles/v1/toggleFollow?targetProfileId&sourceProfileId: follows or unfollows; the
     * response is whether the source follows the target now.
     */
    static Reply toggleFollow(Call call) {
        ServerData.Account caller = call.caller();
        long source = call.id(call.required("sourceProfileId"), "sourceProfileId");
        long target = call.id(call.required("targetProfileId"), "targetProfileId");
        if (!call.data.ownsProfile(caller, source)) {
            throw new Reply.Refused(403, "Profile " + source + " is not yours");
        }
        ApiResponseWithException answer = new ApiResponseWithException();
        Profile targetProfile = call.data.profiles.get(target);
        if (targetProfile == null) {
            answer.setMessage("This profile no longer exists.");
        } else if (source == target) {
            answer.setMessage("A profile can't follow itself.");
        } else {
            Set<Long> followed = call.data.followed(source);
            boolean following = !followed.remove(target);
            if (following) {
                followed.add(target);
            }
            answer.setResponse(following);
            answer.setMessage(following ? "You now follow " + targetProfile.getName() + "."
                    : "You no longer follow " + targetProfile.getName() + ".");
        }
        return Reply.json(answer);
    }
}
