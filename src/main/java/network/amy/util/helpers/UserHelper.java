/*
 * Signs the user in through Facebook, Google or supplied credentials, makes sure a position is
 * stored before the server login, saves what the server returns, and later switches profiles or
 * signs out. initialize has to run first: it configures the REST clients, creates the account
 * manager and location client, and registers the Facebook callback. Each login entry point stores
 * the caller's activity or fragment and the credentials in fields, so the location steps can
 * replay loginWithCredentials with the same values. Background tasks are built with this object
 * cast to ActivityHost, so an instance must be of that type.
 */
package network.amy.util.helpers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.fleeber.R;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.login.AuthorizationUserData;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import network.amy.AmyApplication;
import network.amy.db.provider.DBContentProvider;
import network.amy.rest.login.data.AuthRequestObject;
import network.amy.sync.SyncHelper;

import unnamed.ActivityPresenter;
import unnamed.AuthClient;
import unnamed.AuthenticationApi;
import unnamed.AvatarImage;
import unnamed.DataCleaner;
import unnamed.HeaderInterceptor;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.MarketApiClient;
import unnamed.NetworkErrorHandler;
import unnamed.PreferenceStore;
import unnamed.ProfileValues;
import unnamed.PushDeviceRepository;
import unnamed.SocialProviderImpl;
import unnamed.SyncStatus;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

/**
 * Manages authentication operations with the remote server and local accounts
 */
public class UserHelper implements NetworkErrorHandler.MessageErrorListener {
    /**
     * Receives the Facebook login activity results that handleActivityResult forwards; the
     * callback registered on it in initialize turns them into a login.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    AmyApplication app;
    AuthenticationApi authApi;
    HeaderInterceptor headerInterceptor;
    AuthClient sessionApi;
    /**
     * Declared with the error-handling interface but cast to MarketApiClient in initialize and
     * loadStoredLocation, so it must be that class; socialProvider below is likewise cast to
     * SocialProviderImpl.
     */
    RestClientErrorHandling locationStore;
    RestClientErrorHandling socialProvider;
    ActivityPresenter preferences;
    Context context;
    PushDeviceRepository pushRegistrar;
    PreferenceStore subscriptionStore;
    SyncStatus syncStatus;
    LoginType loginType;
    /**
     * Whichever of activity and fragment is set provides the UI; most methods use activity and
     * fall back to fragment.getActivity() when activity is null.
     */
    Activity activity;
    androidx.fragment.app.Fragment fragment;
    BaseTokenHelper tokenHelper;
    SyncHelper syncManager;
    private FusedLocationProviderClient locationClient;
    private String authTokenType;
    private AccountManager accountManager;
    /**
     * These fields, down to avatarImage, hold the pending login's arguments as
     * loginWithCredentials last wrote them, so permission and location callbacks can replay it
     * unchanged.
     */
    private String socialNetworkId;
    private String accessToken;
    private String displayName;
    private String email;
    private String profilePicUrl;
    private AvatarImage avatarImage;

    /**
     * Set true once a location lookup has started, either the device lookup with permission or the
     * server lookup; from then on a stored latitude of 0 sends loginWithCredentials to
     * loadStoredLocation instead of scheduling another device lookup.
     */
    private boolean locationRequested = false;

    /**
     * Uses fragment's activity when no activity was given, so at least one of the two must
     * be non-null. With coarse permission, the position is stored and the pending login is
     * replayed. Without it, both location permissions are requested with code 101.
     */
    void requestLocation() {
        Activity a = activity == null ? fragment.getActivity() : activity;
        if (ContextCompat.checkSelfPermission(a, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Set before the lookup: if the device reports a latitude of exactly 0.0,
            // doubleToLongBits gives 0, so the replayed login still sees no location and, with
            // this flag set, goes to loadStoredLocation.
            locationRequested = true;
            Task<Location> t = locationClient.getLastLocation();
            t.addOnSuccessListener(new OnSuccessListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(Object o) {
                    Location location = (Location) o;
                    if (location != null) {
                        // Degrees are stored as the raw bits of the double in a long preference;
                        // loginWithCredentials turns them back with longBitsToDouble.
                        preferences.latitude().put(Double.doubleToLongBits(location.getLatitude()));
                        preferences.longitude().put(Double.doubleToLongBits(location.getLongitude()));
                        loginWithCredentials(socialNetworkId, accessToken, loginType, activity, fragment, displayName, email, profilePicUrl, avatarImage);
                    } else {
                        // A successful task can still carry no last known position; the
                        // server-side location is used then.
                        loadStoredLocation();
                    }
                }
            });
            t.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    loadStoredLocation();
                }
            });
        } else {
            // The answer is handled by onRequestPermissionsResult, which reads only the first
            // result, the coarse permission listed first here.
            if (activity == null) {
                fragment.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 101);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 101);
            }
        }
    }

    /**
     * Must run before logging in, logging out or requesting a location, because accountManager,
     * locationClient and the Facebook callback that those methods use are only created here. Each
     * REST client gets the default timeouts with the shared header interceptor, and this object as
     * its message error listener.
     */
    void initialize() {
        NetworkErrorHandler.applyDefaultTimeouts(authApi.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(authApi, context, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(sessionApi.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(sessionApi, context, this, true);
        NetworkErrorHandler.applyDefaultTimeouts(((SocialProviderImpl) socialProvider).getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(socialProvider, context, this, true);
        NetworkErrorHandler.applyDefaultTimeouts(((MarketApiClient) locationStore).getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(locationStore, context, this, true);
        NetworkErrorHandler.applyDefaultTimeouts(pushRegistrar.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(pushRegistrar, context, this, true);
        accountManager = AccountManager.get(context);
        // Falls back to this token type only when setAuthTokenType was not called beforehand;
        // saveLoginData reads the field when it stores the auth token.
        if (authTokenType == null)
            authTokenType = "Full access";
        locationClient = new FusedLocationProviderClient(context);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Cancel and error both send the same loginCancelled broadcast, so receivers
                    // cannot tell them apart.
                    @Override
                    public void onCancel() {
                        Intent loginIntent = new Intent("loginChanged");
                        Bundle loginBundle = new Bundle();
                        loginBundle.putBoolean("loginCancelled", true);
                        loginIntent.putExtras(loginBundle);
                        context.sendBroadcast(loginIntent);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Intent loginIntent = new Intent("loginChanged");
                        Bundle loginBundle = new Bundle();
                        loginBundle.putBoolean("loginCancelled", true);
                        loginIntent.putExtras(loginBundle);
                        context.sendBroadcast(loginIntent);
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Graph "me" request fetches the profile. Its callback then logs in
                        // with the Facebook user id as social id and the access token as
                        // credential, passing no avatar image.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // Missing values fall back: the name to "Unknown", the
                                        // picture and email to an empty string; picture is not
                                        // among the fields requested below, so it takes the empty
                                        // default when the response leaves it out.
                                        displayName = object.optString("name", "Unknown");
                                        profilePicUrl = (object.optString("picture", ""));
                                        email = object.optString("email", "");
                                        loginWithCredentials(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), LoginType.FACEBOOK, activity, fragment, displayName, email, profilePicUrl, null);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                });
    }

    /**
     * Both the account name and the session token must be stored; saveLoginData writes both and
     * logout removes both.
     */
    public boolean isLoggedIn() {
        return preferences.accountName().exists() && preferences.sessionToken().exists();
    }

    /**
     * Sync for the main account is switched off and cancelled on every call. While any sync flag
     * is still set, the method calls itself again at once, without waiting, up to five times. With
     * flags that stay set, calls one to five raise retryCount from 0 to 5, and the sixth call
     * proceeds and resets it. The cached chat, follow, note and profile rows are then deleted, the
     * new profile is stored and announced, a full sync starts and the React side is updated.
     */
    public void changeActiveProfile(Profile profile) {
        Log.i("UserHelper", "Changing active profile to " + profile.getNickname());
        ContentResolver.setIsSyncable(getMainAccount(),
                "com.fleeber.provider", 0);
        ContentResolver.cancelSync(getMainAccount(),
                "com.fleeber.provider");
        if (retryCount < 5 && (syncStatus.mainSyncRunning().get() ||
                syncStatus.profileSyncRunning().get()
                || syncStatus.chatSyncRunning().get() || syncStatus.feedSyncRunning().get())) {
            retryCount++;
            changeActiveProfile(profile);
        } else {
            retryCount = 0;
            // The rows of the previous profile are removed before the new profile id is stored, so
            // syncAll below starts from emptied tables.
            context.getContentResolver().delete(DBContentProvider.chatsUri, null, null);
            context.getContentResolver().delete(DBContentProvider.profileFollowUri, null, null);
            context.getContentResolver().delete(DBContentProvider.publicationNoteUri, null, null);
            context.getContentResolver().delete(DBContentProvider.profilesUri, null, null);
            preferences.edit()
                    .profileName().put(profile.getName())
                    .profilePicture().put(profile.getAvatar())
                    .profileTypeId().put(profile.getProfileTypeId())
                    .profileId().put(profile.getId())
                    .apply();
            Intent profileIntent = new Intent("profileInfoChanged");
            context.sendBroadcast(profileIntent);
            Intent publishIntent = new Intent("publicationSent");
            publishIntent.putExtra("success", true);
            context.sendBroadcast(publishIntent);
            syncManager.syncAll();

            // The map for the React module carries the id through intValue, so an id above the int
            // range would be truncated.
            WritableMap userInfo = Arguments.createMap();
            userInfo.putInt("id", profile.getId().intValue());
            userInfo.putString("name", profile.getName());
            userInfo.putString("avatar", profile.getAvatar());
            userInfo.putString("nickname", profile.getNickname());
            userInfo.putInt("profileTypeId", profile.getProfileTypeId());
            userInfo.putBoolean("verified", profile.isVerified());
            reloadUserInfo(userInfo);
        }
    }

    /**
     * Retries every 100 ms through a Handler on the calling thread's looper, with no limit, until
     * updateUserInfo and sendEvent both run without an exception; a failure in sendEvent repeats
     * updateUserInfo on the next try.
     */
    private void reloadUserInfo(ReadableMap userInfo) {
        try {
            ((AmyApplication) context.getApplicationContext()).reactModules.profileModule.updateUserInfo(userInfo);
            ((AmyApplication) context.getApplicationContext()).reactModules.profileModule.sendEvent("reload_profiles", null);
        } catch (Exception ignored) {
            // React context may not be ready yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadUserInfo(userInfo);
                }
            }, 100L);
        }
    }

    /**
     * Counts the immediate re-calls of changeActiveProfile while syncs run; it is reset to 0 once
     * that method proceeds.
     */
    private int retryCount = 0;


    /**
     * Scans every row of my profiles for the id; profileId is unboxed for the comparison, so it
     * must not be null. The cursor is closed on both the match path and the no-match path.
     */
    public boolean containsProfile(Long profileId) {

        Cursor c = context.getContentResolver().query(DBContentProvider.myProfilesUri,
                new String[]{BaseColumns._ID},
                "",
                null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int idx = c.getColumnIndex(BaseColumns._ID);
                if (profileId == c.getLong(idx)) {
                    c.close();
                    return true;
                }
            }
            c.close();
        }
        return false;
    }

    /**
     * The Facebook result comes back through handleActivityResult to callbackManager and then to
     * the callback from initialize, which reads the activity and fragment stored here.
     */
    public void loginWithFacebook(Activity a, androidx.fragment.app.Fragment fm) {
        activity = a;
        fragment = fm;
        if (a == null) {
            LoginManager.getInstance().logInWithReadPermissions(fm,
                    Arrays.asList("public_profile", "email"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(a,
                    Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Adds the display name, API token and user id to the intent that loginWithCredentials
     * broadcasts afterwards, schedules the ActivityHost background task, and tags crash reports
     * with the stored user id.
     */
    public void finishLogin(
            Intent loginIntent, String apiToken, Long userId) {
        Log.d("fleeber", "UserHelper> finishLogin");
        if (loginIntent != null) {
            loginIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME,
                    displayName);
            loginIntent.putExtra(AccountManager.KEY_AUTHTOKEN, apiToken);
            loginIntent.putExtra("USER_PASS", userId);
        }
        TaskScheduler.execute(new ActivityHost.BackgroundTask((ActivityHost) this, "", 0L, "", null));
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(preferences.userId().get()));
    }

    /**
     * Builds the main account from the stored account name, which saveLoginData sets to the user's
     * nickname; returns null when no name or an empty one is stored.
     */
    public Account getMainAccount() {
        if (preferences.accountName().exists()
                && !preferences.accountName().get().equals("")) {
            return new Account(preferences.accountName().get(), "com.fleeber.account.main");
        } else {
            return null;
        }
    }

    /**
     * Reads every row of my profiles and keeps those whose type id equals the band artist type.
     */
    public List<Profile> getBandArtistProfiles() {
        ArrayList<Profile> bandArtists = new ArrayList<>();
        Cursor c = context.getContentResolver().query(DBContentProvider.myProfilesUri,
                null,
                "",
                null, null);
        if (c != null) {

            while (c.moveToNext()) {
                int idIndex = c.getColumnIndex("_id");
                int nameIndex = c.getColumnIndex("name");
                int pictureIndex = c.getColumnIndex("picture");
                int typeIndex = c.getColumnIndex("profileType");
                // Both indexes point at the profileType column, so the type text and the type id
                // are read from the same column.
                int typeTextIndex = c.getColumnIndex("profileType");
                // The id is read with getInt and widened to Long, so ids above the int range would
                // not survive.
                Profile me = new Profile(Long.valueOf(c.getInt(idIndex)), c.getString(nameIndex),
                        c.getString(pictureIndex), c.getString(typeTextIndex), c.getInt(typeIndex));
                if (me.getProfileTypeId() == ProfileTypeBase.BAND_ARTIST.getId()) {
                    bandArtists.add(me);
                }
            }
            c.close();
        }
        return bandArtists;
    }

    /**
     * Asks the server, synchronously, for a location derived from the device's IP. When the reply
     * has location data with a latitude, both coordinates are stored and the pending login is
     * replayed; otherwise nothing further happens and no broadcast is sent. The values must be
     * Double, and longitude must be present whenever latitude is.
     */
    public void loadStoredLocation() {
        final HashMap subs = ((MarketApiClient) locationStore).getLocationFromIp();
        locationRequested = true;

        if (subs != null && subs.containsKey("location")) {
            Map locationData = (Map) subs.get("location");
            if (locationData.containsKey("latitude")) {
                preferences.latitude()
                        .put(Double.doubleToLongBits((Double) locationData.get("latitude")));
                preferences.longitude()
                        .put(Double.doubleToLongBits((Double) locationData.get("longitude")));
                loginWithCredentials(socialNetworkId, accessToken, loginType, activity, fragment, displayName, email, profilePicUrl, avatarImage);

            }
        }
    }

    /**
     * Google login passes no social id. The account's ID token is the credential, and a
     * missing photo becomes an empty picture URL.
     */
    public void loginWithGoogle(androidx.fragment.app.Fragment fm,
                                Activity a, GoogleSignInAccount account) {
        activity = a;
        fragment = fm;
        displayName = account.getDisplayName();
        email = account.getEmail();
        if (account.getPhotoUrl() != null)
            profilePicUrl = account.getPhotoUrl().toString();
        else
            profilePicUrl = "";

        // No avatar image is passed, so the login sends an empty file part.
        loginWithCredentials(null, account.getIdToken(), LoginType.GOOGLE, a, fm, displayName, email, profilePicUrl, null);
    }


    /**
     * Stores every argument in the pending-login fields first, then either defers to the location
     * steps or sends the login. The credential goes into the request both as API token and as
     * password, beside the stored coordinates, email, name and picture URL. A null reply sends
     * loginCancelled. An unconfirmed account shows a dialog that carries a loginCancelled and
     * needsConfirmation intent. A confirmed one stores the login, refreshes the push token and
     * broadcasts loginSuccessful with newUser and locale.
     */
    public void loginWithCredentials(String socialId, String credential,
                                     LoginType type, Activity a, androidx.fragment.app.Fragment fm, String name,
                                     String mail, String picUrl, AvatarImage img) {
        activity = a;
        fragment = fm;
        socialNetworkId = socialId;
        accessToken = credential;
        loginType = type;
        avatarImage = img;
        email = mail;
        profilePicUrl = picUrl;
        displayName = name;
        new DataCleaner(context);

        // A stored latitude of exactly 0 means no location is known. The first call schedules a
        // location lookup and returns, and the lookup replays this method. A later call that still
        // has no latitude asks the server where the device is.
        if (preferences.latitude().get() == 0 && !locationRequested) {
            TaskScheduler.execute(new LocationRequestTask((ActivityHost) this, "", 0L, ""));
            return;
        } else if (preferences.latitude().get() == 0 && locationRequested) {
            loadStoredLocation();
            return;
        }
        AuthorizationUserData userData = new AuthorizationUserData();
        userData.setLat(Double.longBitsToDouble(preferences.latitude().get()));
        userData.setLng(Double.longBitsToDouble(preferences.longitude().get()));
        userData.setApiToken(credential);
        userData.setSocialNetworkID(socialId);
        userData.setEmail(mail);
        userData.setName(name);
        userData.setPic(picUrl);
        userData.setPassword(credential);

        MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
        data.add("authorizationData", new Gson().toJson(userData));
        // Without an avatar the file part is still sent, as an empty byte array with an empty
        // extension; with one, its bytes go out tagged as jpg.
        if (img == null) {
            data.add("file", new byte[0]);
            data.add("fileExtension", "");
        } else {
            data.add("file", img.getBytes());
            data.add("fileExtension", "jpg");
        }
        // A null reply is treated as a failed login and ends in the loginCancelled broadcast at
        // the end of this method.
        LoginReturnData loginReturnData = authApi.login(type, data);
        if (loginReturnData != null) {
            if (!loginReturnData.isAccountConfirmed()) {
                // Account still needs confirmation
                final Intent loginIntent = new Intent("loginChanged");
                Bundle loginBundle = new Bundle();
                loginBundle.putBoolean("loginCancelled", true);
                loginBundle.putBoolean("needsConfirmation", true);
                loginIntent.putExtras(loginBundle);
                // The reply's name field becomes the dialog text, with its HTML markup removed.
                String message = Html.fromHtml(loginReturnData.getName()).toString();
                ThreadRunner.runTask("", new ShowDialogTask((ActivityHost) this, message, loginIntent), 0L);
                return;
            } else {
                // LoginSuccessTask is scheduled here; ActivityHost.finishLogin waits for it, so the
                // broadcast below follows the stored login.
                TaskScheduler.execute(new LoginSuccessTask((ActivityHost) this, "", 0L, "", loginReturnData));
                // After logout the stored token is an empty string, which passes this null check;
                // TokenHelper.applyToken skips empty tokens, so nothing is registered then.
                if (preferences.pushToken().get() != null) {
                    tokenHelper.updateToken(preferences.pushToken().get());
                }
            }
            Intent loginIntent = new Intent("loginChanged");
            Bundle loginBundle = new Bundle();
            if (activity == null) {
                loginReturnData.getUserNickname();
                fragment.getActivity();
                finishLogin(loginIntent,
                        loginReturnData.getApiToken(),
                        loginReturnData.getUserId());
            } else {
                loginReturnData.getUserNickname();
                finishLogin(loginIntent,
                        loginReturnData.getApiToken(),
                        loginReturnData.getUserId());
            }
            FirebaseAnalytics.getInstance(app).setUserId(preferences.userId().get().toString());
            loginBundle.putBoolean("loginSuccessful", true);
            loginBundle.putBoolean("newUser", loginReturnData.isNewUser());
            // An empty or missing server locale falls back to the device default, for example
            // en_US.
            if( loginReturnData.getLocale() != null && !loginReturnData.getLocale().equals(""))
                loginBundle.putString("locale", loginReturnData.getLocale());
            else
                loginBundle.putString("locale", Locale.getDefault().toString());
            loginIntent.putExtras(loginBundle);
            context.sendBroadcast(loginIntent);
        } else {
            Intent loginIntent = new Intent("loginChanged");
            Bundle loginBundle = new Bundle();
            loginBundle.putBoolean("loginCancelled", true);
            loginIntent.putExtras(loginBundle);
            context.sendBroadcast(loginIntent);
        }
    }
    /**
     * Store user account details
     *
     * @param loginReturnData
     */
    public void saveLoginData(LoginReturnData loginReturnData) {
        // Stores the user, premium and profile data, replaces the my-profiles rows, sets the
        // support identity, creates or updates the main sync account and finally fetches an access
        // token. The profile name falls back to the user name when absent, and the profile type id
        // falls back to 0 when the reply has no type.
        preferences.edit()
                .userId().put(loginReturnData.getUserId())
                .apiToken().put(loginReturnData.getApiToken())
                // The account is named by the nickname, as the main account added below.
                .accountName().put(loginReturnData.getUserNickname())
                .sessionToken().put(loginReturnData.getApiToken())
                .userName().put(loginReturnData.getName())
                .userPicture().put(loginReturnData.getProfilePicUrl())
                .profileName().put(loginReturnData.getProfilename() != null
                        ? loginReturnData.getProfilename() : loginReturnData.getName())
                .nickname()
                .put(loginReturnData.getUserNickname())
                .profilePicture().put(loginReturnData.getProfilePicUrl())
                .email().put(loginReturnData.getEmail())
                .profileTypeId().put(loginReturnData
                        .getProfileTypeBase() != null? loginReturnData
                        .getProfileTypeBase().getId(): 0)
                .loggedIn()
                .put(true)
                .apply();
        subscriptionStore.edit().premiumValidUntil()
                .put(loginReturnData.getValidUntil())
                .premiumActive().put(loginReturnData.isPremium())
                .premiumCode().put(loginReturnData.getPremiumToken())
                .apply();
        // Overwritten only when the reply has a profile id; otherwise the previously stored id is
        // kept and is used by the token request below.
        if (loginReturnData.getProfileId() != null) {
            preferences.profileId().put(loginReturnData.getProfileId());
        }
        // Every profile of the user, as the login gives them, is a row of my profiles.
        context.getContentResolver().delete(DBContentProvider.myProfilesUri, null, null);
        context.getContentResolver().bulkInsert(DBContentProvider.myProfilesUri, ProfileValues.toContentValues(loginReturnData.getProfiles()));
        // The support identity is built from the name and email stored just above.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(preferences.userName().get())
                .withEmailIdentifier(preferences.email().get())
                .build();
        Zendesk.INSTANCE.setIdentity(identity);
        final Account account =
                new Account(loginReturnData.getUserNickname(),
                        "com.fleeber");
        // Removes the account of the other type built here under the same nickname; from API 22
        // the overload that takes an activity is used, and a SecurityException from removal is
        // ignored so the login goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, activity, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        } catch (SecurityException e) {
        }
        final Account mainAccount =
                new Account(loginReturnData.getUserNickname(),
                        "com.fleeber.account.main");
        // The main account is matched by name and type among the existing accounts of that type.
        boolean exist = false;
        for (Account cachedAccount : accountManager
                .getAccountsByType("com.fleeber.account.main")) {
            if (cachedAccount.name.equals(mainAccount.name) &&
                    cachedAccount.type.equals(mainAccount.type)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            Log.d("UserHelper", "> login internal > addAccountExplicitly");
            // A new account gets the user id as password and the API token under authTokenType,
            // and is made syncable; an existing one only has its password reset, so its stored
            // auth token is left as it was.
            accountManager.addAccountExplicitly(mainAccount, loginReturnData.getUserId().toString(), null);
            accountManager.setAuthToken(mainAccount, authTokenType, loginReturnData.getApiToken());
            ContentResolver.setIsSyncable(mainAccount,
                    "com.fleeber.provider", 1);
        } else {
            Log.d("UserHelper", "> login internal > setPassword");
            accountManager.setPassword(mainAccount, loginReturnData.getUserId().toString());
        }
        // Uses the account name stored in preferences above, the nickname of mainAccount.
        ContentResolver.setSyncAutomatically(getMainAccount(),
                "com.fleeber.provider", true);
        JsonParser parser = new JsonParser();

        // Requests the access token with the stored user id, profile id and API token. A non-null
        // reply must be a JSON object with an access_token member; for example, a reply with
        // access_token set to x stores x. A null reply leaves the previous access token in place.
        String tokenResponse = sessionApi.requestToken(new AuthRequestObject(
                preferences.userId().get(),
                preferences.profileId().get(),
                preferences.apiToken().get()));
        if (tokenResponse != null) {
            JsonElement mainToken = parser.parse(tokenResponse);
            JsonObject tokenJson = mainToken.getAsJsonObject();
            String mainTokenString = tokenJson.get("access_token").getAsString();
            preferences.accessToken().put(mainTokenString);
        }
    }

    /**
     * Every result is first handed to the Facebook callbackManager; only request code 1, the
     * Google sign-in started by startGoogleSignIn, is handled further. The sign-in result is
     * rebuilt from the intent's status and account extras and turned into a Task, so success and
     * failure share the ApiException path.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity a, androidx.fragment.app.Fragment fm) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        fragment = fm;
        activity = a;
        if (requestCode == 1) {
            GoogleSignInResult result;
            // No data means an internal error; data without an account carries its own status, or
            // an internal error when that is missing too. For example, an intent with a failure
            // status and no account ends in the ApiException branch with that status code and a
            // loginCancelled broadcast.
            if (data == null) {
                result = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
            } else {
                Status status = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount signedInAccount = data.getParcelableExtra("googleSignInAccount");
                if (signedInAccount == null) {
                    result = new GoogleSignInResult(null,
                            status == null ? Status.RESULT_INTERNAL_ERROR : status);
                } else {
                    result = new GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS);
                }
            }
            GoogleSignInAccount googleAccount = result.getSignInAccount();
            Task<GoogleSignInAccount> task;
            if (result.getStatus().isSuccess() && googleAccount != null) {
                task = Tasks.forResult(googleAccount);
            } else {
                task = Tasks.forException(ApiExceptionUtil.fromStatus(result.getStatus()));
            }
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The login itself runs in the background through GoogleSignInTask, with the same
                // fragment, activity and account.
                TaskScheduler.execute(new GoogleSignInTask((ActivityHost) this, "", 0L, "", fm, a, account));

            } catch (ApiException e) {
                Log.w("UserHelper", "signInResult:failed code=" + e.getStatusCode());
                Intent loginIntent = new Intent("loginChanged");
                Bundle loginBundle = new Bundle();
                loginBundle.putBoolean("loginCancelled", true);
                loginIntent.putExtras(loginBundle);
                context.sendBroadcast(loginIntent);
            }
        }
    }


    /**
     * Handles the code-101 request from requestLocation and looks only at the first result, the
     * coarse permission. On a grant the pending login is replayed. locationRequested is set only
     * in requestLocation's granted branch, so it is still false after a fresh request, and the
     * replay schedules the location task again.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loginWithCredentials(socialNetworkId, accessToken, loginType, activity, fragment, displayName, email, profilePicUrl, avatarImage);
            } else {
                // When denied, a false rationale answer falls back to the server-side location, and
                // a true result shows an explanation dialog.
                boolean showRationale = activity == null ?
                        ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        : ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (!showRationale) {
                    loadStoredLocation();
                } else {
                    AlertDialog.Builder alertBuilder;
                    Activity currentActivity;
                    if(activity == null) {
                        alertBuilder = new AlertDialog.Builder(fragment.getActivity());
                        currentActivity = fragment.getActivity();
                    } else {
                        alertBuilder = new AlertDialog.Builder(activity);
                        currentActivity = activity;
                    }
                    alertBuilder
                            .setMessage(
                                    currentActivity.getResources().getString(
                                            R.string.location_permission));
                    alertBuilder.setPositiveButton(R.string.accept, new AcceptClickListener(this));
                    alertBuilder.setNegativeButton(
                            currentActivity.getResources().getString(R.string.no),
                            new DialogClickListener(this));
                    alertBuilder.show();
                }
            }
        }
    }

    /**
     * The type is read by saveLoginData when it stores the API token; set after initialize, it
     * still replaces the default.
     */
    public void setAuthTokenType(String authTokenType) {
        this.authTokenType = authTokenType;
    }


    /**
     * The result returns with request code 1 to handleActivityResult. The activity is preferred,
     * and fragment is used when it is null.
     */
    public void startGoogleSignIn(Activity activity, androidx.fragment.app.Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(context.getString(R.string.google_server_credential));

        GoogleSignInOptions gso = builder.build();
        this.activity = activity;
        this.fragment = fragment;
        if (activity != null) {
            Intent signInIntent = GoogleSignIn
                    .getClient(activity, gso)
                    .getSignInIntent();
            activity.startActivityForResult(signInIntent, 1);
        } else {
            Intent signInIntent = GoogleSignIn
                    .getClient(fragment.getActivity(), gso)
                    .getSignInIntent();
            fragment.startActivityForResult(signInIntent, 1);
        }
    }

    /**
     * Signs out locally: clears the logged-in flag, logs out of Facebook, removes the main
     * account, deactivates the push device, cancels notifications, removes the session
     * preferences, wipes Realm and runs DataCleaner.clear. Email, nickname, coordinates and the
     * premium data are not removed, so the next loginWithCredentials finds the earlier latitude
     * and skips the location step.
     */
    public void logout(Activity a) {
        preferences.loggedIn().put(false);

        // Delete all information
        LoginManager.getInstance().logOut();

        // The account is removed only when a non-empty account name is stored, the same rule
        // getMainAccount uses.
        if (preferences.accountName().exists() && !preferences.accountName().get().equals("")) {
            final Account account = new Account(preferences.accountName().get(),"com.fleeber.account.main");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, a, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }
        // Runs before the push token is overwritten below, because the token to deactivate is read
        // from that stored value.
        pushRegistrar.inactivateDevice(preferences.pushToken().get());

        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        preferences.userId().remove();
        preferences.accountName().remove();
        preferences.userName().remove();
        preferences.profileId().remove();
        preferences.sessionToken().remove();
        preferences.apiToken().remove();
        preferences.profileName().remove();
        preferences.profilePicture().remove();
        preferences.profileTypeId().remove();
        preferences.userPicture().remove();
        // Set to an empty string rather than removed: TokenHelper skips empty tokens, and any real
        // token later differs from it, so the next update registers again.
        preferences.pushToken()
                .put("");
        NetworkErrorHandler.applyDefaultTimeouts(authApi.getClient(), headerInterceptor);
        NetworkErrorHandler.applyDefaultTimeouts(sessionApi.getClient(), headerInterceptor);
        NetworkErrorHandler.applyDefaultTimeouts(((SocialProviderImpl)socialProvider).getClient(), headerInterceptor);
        // Every Realm object of the default instance is deleted in a single transaction.
        io.realm.Realm.getDefaultInstance().executeTransaction(new io.realm.Realm.Transaction() {
            @Override
            public void execute(io.realm.Realm realm) {
                realm.deleteAll();
            }
        });
        DataCleaner cleaner = new DataCleaner(context);
        cleaner.clear();
    }


    public void switchProfile(Long profileId) {
        throw null;
    }

    /**
     * Errors of the login clients are only logged: a refused login ends in a loginChanged
     * broadcast with loginCancelled, which the screens report.
     */
    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        Log.w("UserHelper", message, error);
    }

}
