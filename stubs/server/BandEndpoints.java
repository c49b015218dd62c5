// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Bands: their open positions, the applications to them, which the band's owner answers, and the
 * invites to join, which the invited profile answers. A position is filled by the accepted
 * applicant.
 */
final class BandEndpoints {

    private BandEndpoints() {
    }

    /**
     * GET positions/band/{bandId}: the band's open positions.
     */
    static Reply openPositions(Call call) {
        call.caller();
        long bandId = call.id(call.path("bandId"), "bandId");
        Profile band = call.data.profiles.get(bandId);
        if (band == null || band.getProfileTypeId() != ProfileTypeBase.BAND_ARTIST.getId()) {
            throw new Reply.Refused(404, "No band " + bandId);
        }
        List<JsonObject> positions = new ArrayList<>();
        for (ServerData.Position position : call.data.positions.values()) {
            if (position.bandId == bandId) {
                JsonObject item = new JsonObject();
                item.addProperty("positionId", position.id);
                item.addProperty("talentName", position.talentName);
                positions.add(item);
            }
        }
        return Reply.json(positions);
    }

    /**
     * GET positions/{positionId}/applications: the applications still pending, which only the
     * band's owner sees.
     */
    static Reply applications(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Position position = call.data.positions.get(call.id(call.path("positionId"), "positionId"));
        if (position == null) {
            throw new Reply.Refused(404, "No position " + call.path("positionId"));
        }
        ownBand(call, caller, position.bandId);
        List<JsonObject> pending = new ArrayList<>();
        for (ServerData.Application application : call.data.applications.values()) {
            if (application.positionId == position.id && application.accepted == null) {
                JsonObject item = new JsonObject();
                item.addProperty("applicationId", application.id);
                item.add("profile", Reply.GSON.toJsonTree(ProfileEndpoints.summary(call, call.data.profiles.get(application.profileId))));
                pending.add(item);
            }
        }
        return Reply.json(pending);
    }

    /**
     * POST positions/{positionId}/remove: the band's owner closes the position; its pending
     * applications are declined.
     */
    static Reply removePosition(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Position position = call.data.positions.get(call.id(call.path("positionId"), "positionId"));
        if (position == null) {
            return Reply.json(false);
        }
        ownBand(call, caller, position.bandId);
        close(call, position);
        return Reply.json(true);
    }

    /**
     * POST positions/applications/{applicationId}/accept: the applicant joins the band and fills
     * the position. True when the application was pending.
     */
    static Reply acceptApplication(Call call) {
        return answerApplication(call, true);
    }

    static Reply declineApplication(Call call) {
        return answerApplication(call, false);
    }

    /**
     * POST positions/invites/{inviteId}?accepted: the invited profile joins the band or not. True
     * when the invite was pending; its notification is read after.
     */
    static Reply answerInvite(Call call) {
        ServerData.Account caller = call.caller();
        String accepted = call.required("accepted");
        if (!accepted.equals("true") && !accepted.equals("false")) {
            throw new Reply.Refused(400, "accepted must be true or false");
        }
        ServerData.Invite invite = call.data.invites.get(call.id(call.path("inviteId"), "inviteId"));
        if (invite == null || invite.accepted != null) {
            return Reply.json(false);
        }
        if (!call.data.ownsProfile(caller, invite.profileId)) {
            throw new Reply.Refused(403, "The invite is not yours");
        }
        invite.accepted = accepted.equals("true");
        if (invite.accepted) {
            call.data.members(invite.bandId).add(invite.profileId);
        }
        for (ServerData.Notification notification : call.data.notifications.values()) {
            if (notification.type == NotificationType.BAND_INVITE && notification.itemId == invite.id) {
                notification.read = true;
            }
        }
        return Reply.json(true);
    }

    private static Reply answerApplication(Call call, boolean accepted) {
        ServerData.Account caller = call.caller();
        ServerData.Application application = call.data.applications.get(
                call.id(call.path("applicationId"), "applicationId"));
        ServerData.Position position = application == null ? null : call.data.positions.get(application.positionId);
        if (position == null || application.accepted != null) {
            return Reply.json(false);
        }
        ownBand(call, caller, position.bandId);
        application.accepted = accepted;
        if (accepted) {
            call.data.members(position.bandId).add(application.profileId);
            call.data.notify(application.profileId, NotificationType.BAND_NEWS, position.bandId, position.bandId);
            close(call, position);
        }
        return Reply.json(true);
    }

    private static void ownBand(Call call, ServerData.Account caller, long bandId) {
        if (!call.data.ownsProfile(caller, bandId)) {
            throw new Reply.Refused(403, "Band " + bandId + " is not yours");
        }
    }

    /**
     * Removes the position and declines what is still pending on it.
     */
    private static void close(Call call, ServerData.Position position) {
        call.data.positions.remove(position.id);
        for (ServerData.Application application : call.data.applications.values()) {
            if (application.positionId == position.id && application.accepted == null) {
                application.accepted = false;
            }
        }
    }
}
