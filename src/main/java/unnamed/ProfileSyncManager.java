/*
 * Synchronizes the local profile table with a server. It hashes each stored profile, sends the
 * list of ids and hashes to the profile service, and applies the returned add, update and delete
 * actions through a ContentProviderClient. The constructor gives the service default timeouts and
 * registers this object as its error listener, which only logs. A SyncStatus flag is raised while
 * a sync runs, and setSyncEnabled can turn syncProfiles into a no-op.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.fleeber.api.domain.Profile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.amy.db.provider.DBContentProvider;
import network.amy.rest.profiles.data.ProfileHash;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.web.client.HttpStatusCodeException;

public class ProfileSyncManager implements NetworkErrorHandler.MessageErrorListener {

    /**
     * Created as a ProfileService in the constructor and cast back to that type for client access
     * and for the related-profiles call.
     */
    private final RestClientErrorHandling syncService;
    private final SyncStatus loadingState;
    /**
     * Defaults to true. When false, syncProfiles touches neither the running flag, the database
     * nor the network.
     */
    private boolean syncEnabled = true;

    public ProfileSyncManager(Context context, HeaderInterceptor settings, SyncStatus loadingState) {
        this.loadingState = loadingState;

        syncService = new ProfileService();

        NetworkErrorHandler.applyDefaultTimeouts(((ProfileService) syncService).getClient(), settings);
        NetworkErrorHandler.handleNetworkError(syncService, context, this, false);
    }

    public void syncProfiles(ContentProviderClient providerClient) throws RemoteException {
        if (syncEnabled) {
            loadingState.profileSyncRunning().put(true);
            ArrayList<ProfileHash> profileHashValues = new ArrayList<>();
            Cursor cursor = providerClient.query(DBContentProvider.profilesUri, ProfileContract.PROJECTION, null, null, null);
            // A null cursor adds no hashes, so the service is still called, with an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String avatar = cursor.getString(cursor.getColumnIndex("picture"));
                    // The hash input is the id, name and picture joined as strings. For example,
                    // id 7, name "Ann" and picture "a.png" give "7Anna.png", and a null name or
                    // picture is appended as "null".
                    String hashInput = id + name + avatar;
                    String hash = "";
                    try {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        digest.update(hashInput.getBytes());
                        // The digest is written as lowercase hex, two characters per byte. Masking
                        // with 0xFF stops negative bytes from sign-extending. If MD5 is
                        // unavailable, the hash stays the empty string.
                        byte messageDigest[] = digest.digest();

                        StringBuffer hexString = new StringBuffer();
                        for (byte aMessageDigest : messageDigest)
                            hexString.append(String.format("%02x", 0xFF & aMessageDigest));
                        hash = hexString.toString();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    ProfileHash profileHash = new ProfileHash(id, hash);
                    profileHashValues.add(profileHash);
                }
                cursor.close();
            }
            // A null answer skips all local changes, but the running flag is still cleared
            // afterwards.
            List<Profile> relatedProfiles = ((ProfileService) syncService).getRelatedProfiles(profileHashValues);
            if (relatedProfiles != null) {
                for (Profile relatedProfile : relatedProfiles) {
                    // Dispatch goes by the action's enum ordinal, and ordinals other than 0, 1 and
                    // 2 are ignored. Each case catches and logs its own failure, so one bad
                    // profile does not stop the loop.
                    switch (relatedProfile.getAction().ordinal()) {
                        case 2: // delete
                            try {
                                providerClient.delete(DBContentProvider.profilesUri,
                                        "_id = ?",
                                        new String[]{relatedProfile.getId().toString()});
                            } catch (Exception e) {
                                Log.e(ProfileSyncManager.class.getSimpleName(), e.getMessage());
                            }
                            break;
                        case 0: // add
                            try {
                                // A single added profile is wrapped in a one-element list so it
                                // can go through bulkInsert.
                                providerClient.bulkInsert(DBContentProvider.profilesUri,
                                        ProfileValues.toContentValues(Collections.singletonList(relatedProfile)));
                            } catch (Exception e) {
                                Log.e(ProfileSyncManager.class.getSimpleName(), e.getMessage());
                            }
                            break;
                        case 1: // update
                            try {
                                // An update rewrites only the name and picture of the row whose
                                // _id matches the profile id.
                                ContentValues values = new ContentValues();
                                values.put("name", relatedProfile.getName());
                                values.put("picture", relatedProfile.getAvatar());
                                providerClient.update(DBContentProvider.profilesUri,
                                        values,
                                        "_id = ?",
                                        new String[]{relatedProfile.getId().toString()});
                            } catch (Exception e) {
                                Log.e(ProfileSyncManager.class.getSimpleName(), e.getMessage());
                            }
                            break;
                    }
                }
            }
            loadingState.profileSyncRunning().put(false);
        }
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String detailedMessage) {
        // Errors passed in by the network error handler are logged with their detailed message,
        // and nothing else is done.
        Log.e(ProfileSyncManager.class.getSimpleName(), "Sync Error: " + detailedMessage);
    }
}
