package unnamed;

import android.content.Context;

import java.io.File;

import network.amy.db.provider.DBContentProvider;

/**
 * Removes what the signed-in user left on the device: the cached and downloaded files and the
 * local tables of the user's profiles.
 */
public final class DataCleaner {

    private final Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
        context.getContentResolver().delete(DBContentProvider.myProfilesUri, null, null);
        context.getContentResolver().delete(DBContentProvider.profilesUri, null, null);
        context.getContentResolver().delete(DBContentProvider.chatsUri, null, null);
        context.getContentResolver().delete(DBContentProvider.profileFollowUri, null, null);
        context.getContentResolver().delete(DBContentProvider.publicationNoteUri, null, null);
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    private static void deleteContents(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
