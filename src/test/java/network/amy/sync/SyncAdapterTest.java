package network.amy.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.amy.SignIn;
import network.amy.db.provider.DBContentProvider;
import network.amy.util.helpers.AppChatNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import server.LocalServer;
import server.ServerData;
import unnamed.ProfileValues;
import unnamed.ServerUrls;
import unnamed.SyncSettings;

/**
 * The sync: the login asks for it, and the adapter that the manifest's sync service
 * gives runs it against the server stand-in, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void startServer() throws Exception {
        // The sync helper and the chat notifier are one per process; a test before this one made
        // them for its own application.
        resetSyncSingletons();
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void theProfilesTableFollowsTheServersChanges() throws Exception {
        Profile ana = server.data().profiles.get(server.data().accountByEmail("ana@fleeber.example").profileId);
        Profile band = server.data().addProfile(server.data().accountByEmail("ana@fleeber.example"), "Owls Two", ProfileTypeBase.BAND_ARTIST);
        server.data().followed(demo.profileId).add(band.getId());
        // what an earlier session left in the table
        Profile gone = new Profile(424242L, "Gone", null, "", 1);
        Profile oldAna = new Profile(ana.getId(), "Ana Old Name", ana.getAvatar(), "", ana.getProfileTypeId());
        app.getContentResolver().bulkInsert(DBContentProvider.profilesUri,
                ProfileValues.toContentValues(java.util.Arrays.asList(oldAna, gone)));

        SignIn.demo();
        runRequestedSync(app);

        Map<Long, String> names = rows(DBContentProvider.profilesUri, "_id", "name");
        assertEquals(ana.getName(), names.get(ana.getId()));
        assertEquals("Owls Two", names.get(band.getId()));
        assertFalse(names.containsKey(424242L));
        assertEquals(3, names.size());
    }

    @Test
    public void notesGoUpAndComeDown() throws Exception {
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        long publication = server.data().publications.keySet().iterator().next();
        ServerData.notesOf(server.data().publicationNotes, demo.profileId).put(publication, new Date());
        SignIn.demo();
        // a note on Ana's profile given offline, waiting in its table to go up
        assertEquals("profile_note", offlineNote(ana).getPathSegments().get(0));

        runRequestedSync(app);

        assertTrue(ServerData.notesOf(server.data().profileNotes, demo.profileId).containsKey(ana));
        assertEquals("0", rows(DBContentProvider.profileNoteUri, "id_profile", "sync").get(ana));
        assertEquals("1", rows(DBContentProvider.publicationNoteUri, "id_publication", "has_note").get(publication));
    }

    @Test
    public void aNoteThatCouldNotGoUpWaitsForTheNextSync() throws Exception {
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        SignIn.demo();
        offlineNote(ana);
        // the server can't be reached when the sync runs
        server.stop();

        runRequestedSync(app);

        assertEquals("1", rows(DBContentProvider.profileNoteUri, "id_profile", "sync").get(ana));
    }

    /**
     * A note on the profile given offline: its row waits in the table to go up. Gives the row's address.
     */
    private Uri offlineNote(long profile) {
        ContentValues offline = new ContentValues();
        offline.put("id_profile", profile);
        offline.put("has_note", 1);
        offline.put("created", ProfileValues.DATE_FORMAT.format(new Date()));
        offline.put("sync", 1);
        return app.getContentResolver().insert(DBContentProvider.profileNoteUri, offline);
    }

    /**
     * The sync helper and the chat notifier keep the application they were first made for.
     */
    public static void resetSyncSingletons() throws ReflectiveOperationException {
        java.lang.reflect.Field helper = SyncHelperSingleton.class.getDeclaredField("INSTANCE");
        helper.setAccessible(true);
        helper.set(null, null);
        java.lang.reflect.Field notifier = AppChatNotifier.class.getDeclaredField("instance");
        notifier.setAccessible(true);
        notifier.set(null, null);
    }

    /**
     * Does the system's part once the app has asked for a sync of its provider: runs it, for the
     * device's account of the app, with the adapter of the service that the manifest declares.
     */
    public static void runRequestedSync(Application app) throws Exception {
        Account account = AccountManager.get(app).getAccountsByType("com.fleeber.account.main")[0];
        ShadowContentResolver.Status requests = ShadowContentResolver.getStatus(account, "com.fleeber.provider", true);
        long end = System.currentTimeMillis() + 15000;
        while (requests.syncRequests == 0) {
            assertTrue("no sync asked for", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        requests.syncRequests = 0;

        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        SyncService service = (SyncService) Robolectric.buildService(
                Class.forName(services.get(0).serviceInfo.name).asSubclass(SyncService.class)).create().get();
        try (ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient("com.fleeber.provider")) {
            service.syncAdapter.onPerformSync(account, requests.syncExtras, "com.fleeber.provider", provider, new SyncResult());
        }
        assertFalse(new SyncSettings(app).allSyncPending().get());
    }

    private Map<Long, String> rows(Uri uri, String key, String value) {
        Map<Long, String> rows = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getLong(cursor.getColumnIndex(key)), cursor.getString(cursor.getColumnIndex(value)));
            }
        }
        return rows;
    }
}
