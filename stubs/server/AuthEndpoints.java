// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.VersionCheck;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.login.AuthorizationUserData;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import network.amy.rest.login.data.AuthRequestObject;

/**
 * Sign-in: e-mail login, account confirmation, password reset, the version check and the OAuth
 * token exchange.
 */
final class AuthEndpoints {

    private AuthEndpoints() {
    }

    /**
     * POST login/{loginType}: a multipart form with the authorizationData JSON, a picture file
     * and its extension. An e-mail login must give the account's password; one for an unknown
     * e-mail that carries a name creates the account.
     */
    static Reply login(Call call) {
        LoginType type;
        try {
            type = LoginType.valueOf(call.path("loginType"));
        } catch (IllegalArgumentException e) {
            throw new Reply.Refused(404, "No login type " + call.path("loginType"));
        }
        Map<String, Call.Part> form = call.form();
        Call.Part data = form.get("authorizationData");
        if (data == null) {
            throw new Reply.Refused(400, "Missing authorizationData");
        }
        AuthorizationUserData user = Reply.GSON.fromJson(data.text(), AuthorizationUserData.class);
        if (type != LoginType.EMAIL) {
            // Facebook and Google tokens can only be checked by their servers, which aren't here.
            throw new Reply.Refused(403, "A " + type + " sign-in can't be verified by this server");
        }
        ServerData.Account account = call.data.accountByEmail(user.getEmail());
        boolean newUser = false;
        if (account == null && user.getName() != null && !user.getName().isEmpty()
                && user.getPassword() != null && !user.getPassword().isEmpty()) {
            // an unknown e-mail with a name asks for an account, which waits for its confirmation link
            account = call.data.addAccount(user.getEmail(), user.getPassword(), user.getName(), ProfileTypeBase.USER_MUSICIAN);
            account.confirmed = false;
            newUser = true;
        }
        if (account == null || !account.password.equals(user.getPassword())) {
            throw new Reply.Refused(403, "Wrong e-mail or password");
        }
        LoginReturnData answer = new LoginReturnData();
        answer.setUserId(account.userId);
        answer.setEmail(account.email);
        answer.setNewUser(newUser);
        answer.setAccountConfirmed(account.confirmed);
        if (!account.confirmed) {
            // the app shows the name of an unconfirmed login as the message
            answer.setName("Please confirm your e-mail address first: we sent a link to " + account.email + ".");
            return Reply.json(answer);
        }
        account.lat = user.getLat();
        account.lng = user.getLng();
        account.apiToken = ServerData.newToken();
        Profile profile = call.data.profiles.get(account.profileId);
        answer.setApiToken(account.apiToken);
        answer.setProfileId(account.profileId);
        answer.setName(profile.getName());
        answer.setProfilename(profile.getName());
        answer.setUserNickname(account.nickname);
        answer.setProfilePicUrl(profile.getAvatar());
        answer.setProfileTypeBase(ProfileTypeBase.findById(profile.getProfileTypeId()));
        answer.setLocale(account.locale);
        List<Profile> mine = new ArrayList<>();
        for (Map.Entry<Long, Long> owner : call.data.owners.entrySet()) {
            if (owner.getValue() == account.userId) {
                mine.add(call.data.profiles.get(owner.getKey()));
            }
        }
        answer.setProfiles(mine);
        boolean premium = account.premiumUntil != null && account.premiumUntil.after(new Date());
        answer.setPremium(premium);
        answer.setValidUntil(account.premiumUntil == null ? null : account.premiumUntil.getTime());
        answer.setPremiumToken(account.premiumCode);
        return Reply.json(answer);
    }

    /**
     * GET version?lat&lng: the newest version, and whether the app's version (its appVersion
     * header) is older than the oldest that may be used. The place must be given.
     */
    static Reply version(Call call) {
        call.number(call.required("lat"), "lat");
        call.number(call.required("lng"), "lng");
        String appVersion = call.header("appVersion");
        VersionCheck answer = new VersionCheck();
        answer.setLatestVersion(call.data.latestAppVersion);
        answer.setUpdateRequired(appVersion == null || (int) call.number(appVersion, "appVersion") < call.data.minimumAppVersion);
        return Reply.json(answer);
    }

    /**
     * POST password/change/{hash}: the body is the new password, plain or as {"password": ...}.
     */
    static Reply changePassword(Call call) {
        Long userId = call.data.resets.get(call.path("hash"));
        if (userId == null) {
            return Reply.json(false);
        }
        String password = call.text().trim();
        if (password.startsWith("{")) {
            JsonElement field = JsonParser.parseString(password).getAsJsonObject().get("password");
            password = field == null ? "" : field.getAsString();
        }
        if (password.length() < 6) {
            return Reply.json(false);
        }
        call.data.resets.remove(call.path("hash"));
        call.data.accounts.get(userId).password = password;
        return Reply.json(true);
    }

    /**
     * GET account/{hash}/{email}: the link of the confirmation e-mail.
     */
    static Reply confirmAccount(Call call) {
        ServerData.Account account = call.data.accountByEmail(call.path("email"));
        if (account == null || !call.path("hash").equals(account.confirmationHash)) {
            return Reply.json(false);
        }
        account.confirmed = true;
        return Reply.json(true);
    }

    /**
     * GET password/forgot/{userId}: starts a reset; the hash would go out by e-mail.
     */
    static Reply forgotPassword(Call call) {
        ServerData.Account account = call.data.accounts.get(call.id(call.path("userId"), "userId"));
        if (account == null) {
            throw new Reply.Refused(404, "No user " + call.path("userId"));
        }
        call.data.resets.put(ServerData.newToken(), account.userId);
        String email = account.email;
        return Reply.text("A link to choose a new password was sent to "
                + email.charAt(0) + "***" + email.substring(email.indexOf('@')) + ".");
    }

    /**
     * POST oauth/token: exchanges the user id, profile id and API token for an access token.
     */
    static Reply token(Call call) {
        AuthRequestObject request = call.json(AuthRequestObject.class);
        ServerData.Account account = request.getUserId() == null ? null : call.data.accounts.get(request.getUserId());
        if (account == null || account.apiToken == null || !account.apiToken.equals(request.getApiToken())
                || request.getProfileId() == null || !call.data.ownsProfile(account, request.getProfileId())) {
            throw new Reply.Refused(401, "invalid_client");
        }
        account.accessToken = ServerData.newToken();
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", account.accessToken);
        answer.addProperty("token_type", "bearer");
        return Reply.json(answer);
    }
}
