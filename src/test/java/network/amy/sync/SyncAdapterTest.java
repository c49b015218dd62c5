package network.amy.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.amy.db.provider.DBContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ProfileValues;
import unnamed.ServerUrls;
import unnamed.SyncSettings;

/**
 * The sync of issue 14: SyncHelper requests it, and the adapter that the manifest's sync service
 * gives runs it against the server stand-in, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    private final Account account = new Account("dana", "com.fleeber.account.main");
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void signIn() throws java.io.IOException {
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // as the login leaves it
        demo.apiToken = ServerData.newToken();
        prefs.edit().userId().put(demo.userId).profileId().put(demo.profileId).apiToken().put(demo.apiToken)
                .accountName().put(account.name).loggedIn().put(true).apply();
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
        Profile gone = new Profile(424242L, "Gone", null, "", 1);
        Profile oldAna = new Profile(ana.getId(), "Ana Old Name", ana.getAvatar(), "", ana.getProfileTypeId());
        app.getContentResolver().bulkInsert(DBContentProvider.profilesUri,
                ProfileValues.toContentValues(java.util.Arrays.asList(oldAna, gone)));

        requestAndRunSync();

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
        ContentValues offline = new ContentValues();
        offline.put("id_profile", ana);
        offline.put("has_note", 1);
        offline.put("created", ProfileValues.DATE_FORMAT.format(new Date()));
        offline.put("sync", 1);
        app.getContentResolver().insert(DBContentProvider.profileNoteUri, offline);
        ServerData.notesOf(server.data().publicationNotes, demo.profileId).put(publication, new Date());

        requestAndRunSync();

        assertTrue(ServerData.notesOf(server.data().profileNotes, demo.profileId).containsKey(ana));
        assertEquals("0", rows(DBContentProvider.profileNoteUri, "id_profile", "sync").get(ana));
        assertEquals("1", rows(DBContentProvider.publicationNoteUri, "id_publication", "has_note").get(publication));
    }

    /**
     * Flags a full sync, as SyncHelper does before it asks the system for one, and does the
     * system's part with the adapter of the service that the manifest declares.
     */
    private void requestAndRunSync() throws Exception {
        new SyncSettings(app).allSyncPending().put(true);

        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        SyncService service = (SyncService) Robolectric.buildService(
                Class.forName(services.get(0).serviceInfo.name).asSubclass(SyncService.class)).create().get();
        try (ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient("com.fleeber.provider")) {
            service.syncAdapter.onPerformSync(account, new Bundle(), "com.fleeber.provider", provider, new SyncResult());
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
