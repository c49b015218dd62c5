package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the tables DBContentProvider serves. Each table has an _id key; the columns are the
 * ones the provider and its callers read and write.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fleeber.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The profiles of the logged-in user. profileType holds the type id, as UserHelper reads
        // it.
        db.execSQL("CREATE TABLE my_profiles (_id INTEGER PRIMARY KEY, name TEXT, picture TEXT,"
                + " profileType INTEGER)");
        // Profiles related to the active one, kept in step by the profile sync.
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY, name TEXT, picture TEXT,"
                + " profileType INTEGER)");
        db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE chat_participant (_id INTEGER PRIMARY KEY, id_chat INTEGER)");
        db.execSQL("CREATE TABLE chat_message (_id INTEGER PRIMARY KEY, id_chat INTEGER)");
        db.execSQL("CREATE TABLE user_search (_id INTEGER PRIMARY KEY, id_user INTEGER)");
        // sync is 1 while a note change still has to be sent to the server. created holds the
        // text of ProfileValues.DATE_FORMAT.
        db.execSQL("CREATE TABLE publication_note (_id INTEGER PRIMARY KEY, has_note INTEGER,"
                + " id_publication INTEGER, created TEXT, sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE profile_note (_id INTEGER PRIMARY KEY, has_note INTEGER,"
                + " id_profile INTEGER, created TEXT, sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE profile_follow (_id INTEGER PRIMARY KEY, id_profile INTEGER,"
                + " has_follow INTEGER, created TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is a cache of server data, so an upgrade starts again from empty tables.
        db.execSQL("DROP TABLE IF EXISTS my_profiles");
        db.execSQL("DROP TABLE IF EXISTS profiles");
        db.execSQL("DROP TABLE IF EXISTS chat");
        db.execSQL("DROP TABLE IF EXISTS chat_participant");
        db.execSQL("DROP TABLE IF EXISTS chat_message");
        db.execSQL("DROP TABLE IF EXISTS user_search");
        db.execSQL("DROP TABLE IF EXISTS publication_note");
        db.execSQL("DROP TABLE IF EXISTS profile_note");
        db.execSQL("DROP TABLE IF EXISTS profile_follow");
        onCreate(db);
    }
}
