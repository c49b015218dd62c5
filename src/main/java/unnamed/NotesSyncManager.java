package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.fleeber.api.domain.notes.ProfileNote;
import com.fleeber.api.domain.notes.PublicationNote;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.amy.db.provider.DBContentProvider;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Two-way sync of profile and publication notes. It uploads local rows flagged sync = 1, then
 * fetches the remote lists and inserts notes missing locally. Existing local rows are never
 * updated or removed from the remote lists.
 */
public class NotesSyncManager implements NetworkErrorHandler.MessageErrorListener {

    private final RestClientErrorHandling notesStore;
    private final SyncStatus syncStatus;
    /**
     * Checked at the start and before each remote step. Clearing it mid-sync skips the remaining
     * uploads and downloads, but local queries still run and the syncing flag is still reset at
     * the end.
     */
    private boolean enabled = true;

    /**
     * Network errors from the store are reported to this object, which only logs them.
     */
    public NotesSyncManager(Context context, ActivityPresenter userPreferences, HeaderInterceptor interceptor,
                            SyncStatus syncStatus) {
        this.syncStatus = syncStatus;

        // Init the api store
        notesStore = new NotesApiStore();

        // Configure the store's client
        NetworkErrorHandler.applyDefaultTimeouts(((NotesApiStore) notesStore).getClient(), interceptor);

        // Add the network error handler
        NetworkErrorHandler.handleNetworkError(notesStore, context, this, false);
    }

    public void syncNotes(ContentProviderClient provider) throws RemoteException {
        if(!enabled){
            return;
        }

        // Set before any work and paired with the FALSE written at the end.
        syncStatus.notesSyncRunning().put(Boolean.TRUE);

        Log.d("NotesSyncManager", "Sending profile notes");

        // Update profile notes
        ArrayList<ProfileNote> profileNotes = new ArrayList<>();
        // A value of "1" marks a row changed locally and not yet uploaded.
        String[] syncPending = new String[] {"1"};

        Cursor cursor = provider.query(DBContentProvider.profileNoteUri, SyncFields.COLUMNS, "sync = ?", syncPending, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Retrieve columns
                int profileID_col = cursor.getColumnIndex("id_profile");
                int created_col = cursor.getColumnIndex("created");
                int note_col = cursor.getColumnIndex("has_note");

                // Create the note
                ProfileNote entry = new ProfileNote();
                entry.setHasNote(cursor.getInt(note_col) > 0);
                entry.setProfileID(cursor.getLong(profileID_col));

                // A created value that fails to parse only leaves the date unset. The upload sends
                // just the ID and has_note, so the note is still sent.
                String d = cursor.getString(created_col);
                try {
                    Date formattedDate = ProfileValues.DATE_FORMAT.parse(d);
                    entry.setCreated(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Add the profile note
                profileNotes.add(entry);
            }

            cursor.close();
        }

        // Continue sync?
        if (enabled) {
            // Update remote profile notes
            ArrayList<ProfileNote> sent = new ArrayList<>();
            if (profileNotes.size() > 0) {
                for (ProfileNote entry : profileNotes) {
                    // A note whose upload failed (no answer) stays flagged for the next sync.
                    if (((NotesApiStore) notesStore).setProfileNote(entry.getProfileID(), entry.isHasNote()) != null)
                        sent.add(entry);
                }
            }

            // Mark the rows in the database as synchronized
            ContentValues cv = new ContentValues();
            // Clears only the rows uploaded above, as they were read; a row flagged or changed
            // since the query keeps its flag.
            cv.put("sync", 0);
            for (ProfileNote entry : sent)
                provider.update(DBContentProvider.profileNoteUri, cv, "sync = ? and id_profile = ? and has_note = ?",
                        new String[]{"1", String.valueOf(entry.getProfileID()), entry.isHasNote() ? "1" : "0"});
        }

        Log.d("NotesSyncManager", "Sending publication notes");

        // Update publication notes
        ArrayList<PublicationNote> pubNotes = new ArrayList<>();

        cursor = provider.query(DBContentProvider.publicationNoteUri, PublicationSyncFields.COLUMNS, "sync = ?", syncPending, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Retrieve columns
                int publicationID_col = cursor.getColumnIndex("id_publication");
                int created_col = cursor.getColumnIndex("created");
                int note_col = cursor.getColumnIndex("has_note");

                // Create the note
                PublicationNote entry = new PublicationNote();
                entry.setHasNote(cursor.getInt(note_col) > 0);
                entry.setPublicationID(cursor.getLong(publicationID_col));

                String d = cursor.getString(created_col);
                try {
                    Date formattedDate = ProfileValues.DATE_FORMAT.parse(d);
                    entry.setCreated(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Add the publication note
                pubNotes.add(entry);
            }

            cursor.close();
        }

        // Continue sync?
        if (enabled) {
            // Update remote publication notes
            ArrayList<PublicationNote> sent = new ArrayList<>();
            if (pubNotes.size() > 0) {
                for (PublicationNote entry : pubNotes) {
                    if (((NotesApiStore) notesStore).setPublicationNote(entry.getPublicationID(), entry.isHasNote()) != null)
                        sent.add(entry);
                }
            }

            // Mark the rows in the database as synchronized
            ContentValues cv = new ContentValues();
            cv.put("sync", 0);
            for (PublicationNote entry : sent)
                provider.update(DBContentProvider.publicationNoteUri, cv, "sync = ? and id_publication = ? and has_note = ?",
                        new String[]{"1", String.valueOf(entry.getPublicationID()), entry.isHasNote() ? "1" : "0"});
        }

        Log.d("NotesSyncManager", "Fetching profile notes");

        // Existing profile IDs
        ArrayList<Long> existingProfiles = new ArrayList<>();

        // Collect the IDs of the locally stored profile notes
        cursor = provider.query(DBContentProvider.profileNoteUri, new String[]{"id_profile"}, null,
                null, null);
        // Collects every local ID, including rows with has_note 0, so a remote note for those
        // profiles is not inserted again.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Retrieve columns
                int profileID_col = cursor.getColumnIndex("id_profile");
                // Kept as a list, so each remote entry is checked with a linear scan.
                existingProfiles.add(cursor.getLong(profileID_col));
            }
            cursor.close();
        }

        // Continue?
        if (enabled) {
            // Obtain the whole list of the profiles with notes
            List<ProfileNote> notes = ((NotesApiStore) notesStore).getProfileNotes();

            // Update local store
            if (notes != null) {

                // Profiles to add
                ArrayList<ProfileNote> add = new ArrayList<>();

                // Check differences
                for (ProfileNote entry : notes) {

                    // Has a note and is not in the local db?
                    if (entry.isHasNote() && !existingProfiles.contains(entry.getProfileID()))
                        add.add(entry);
                }

                // Insert all missing items
                ArrayList<ContentValues> rows = new ArrayList<>(add.size());
                // Only remote entries with has_note true and no local row reach here. created is
                // written with the same DATE_FORMAT used when it is read back.
                for (ProfileNote entry : add) {
                    ContentValues row = new ContentValues();
                    row.put("has_note", Boolean.valueOf(entry.isHasNote()));
                    row.put("created", ProfileValues.DATE_FORMAT.format(entry.getCreated()));
                    row.put("id_profile", entry.getProfileID());
                    rows.add(row);
                }
                // Runs even when nothing is missing, with an empty array.
                provider.bulkInsert(DBContentProvider.profileNoteUri, rows.toArray(new ContentValues[rows.size()]));
            }
        }

        Log.d("NotesSyncManager", "Fetching publication notes");

        // Existing publication IDs
        ArrayList<Long> existingPublications = new ArrayList<>();

        // Collect the IDs of the locally stored publication notes
        cursor = provider.query(DBContentProvider.publicationNoteUri, new String[]{"id_publication"}, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Retrieve columns
                int publicationID_col = cursor.getColumnIndex("id_publication");
                existingPublications.add(cursor.getLong(publicationID_col));
            }
            cursor.close();
        }

        // Continue?
        if (enabled) {
            // Obtain the whole list of the publications with notes
            List<PublicationNote> publicationNotes = ((NotesApiStore) notesStore).getPublicationNotes();

            // Update local store
            ArrayList<PublicationNote> addPublications = new ArrayList<>();
            // A null list skips the local insert for this table.
            if (publicationNotes != null) {

                // Check differences
                for (PublicationNote entry : publicationNotes) {

                    // Has a note and is not in the local db?
                    if (entry.isHasNote() && !existingPublications.contains(entry.getPublicationID()))
                        addPublications.add(entry);
                }

                // Insert all missing items
                ArrayList<ContentValues> rows = new ArrayList<>(addPublications.size());
                for (PublicationNote entry : addPublications) {
                    ContentValues row = new ContentValues();
                    row.put("has_note", Boolean.valueOf(entry.isHasNote()));
                    row.put("created", ProfileValues.DATE_FORMAT.format(entry.getCreated()));
                    row.put("id_publication", entry.getPublicationID());
                    rows.add(row);
                }
                provider.bulkInsert(DBContentProvider.publicationNoteUri, rows.toArray(new ContentValues[rows.size()]));
            }
        }

        // Finished all
        syncStatus.notesSyncRunning().put(Boolean.FALSE);
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        // Errors are only logged; the sync continues with whatever the store returned, and a
        // note that failed to go up stays flagged.
        Log.e("NotesSyncManager", "Sync Error: " + message);
    }

    /**
     * Takes effect at the next enabled check, including inside a sync already running.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
