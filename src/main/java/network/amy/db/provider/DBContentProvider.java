/*
 * Exposes a SQLite database through Android's content provider interface, mapping content URIs
 * under one authority to tables. A static UriMatcher turns each incoming URI into an integer code,
 * and query, insert, bulkInsert, update and delete each switch on that code to pick a table. For
 * URIs ending in a numeric segment, that segment also becomes an extra WHERE term. Every operation
 * gets its database from the DbHelper built in onCreate, so onCreate must run first. When a write
 * method completes it notifies the resolver for the URI it wrote, and query registers its cursor
 * on the URI it was given, so observers of that URI hear of later writes.
 */
package network.amy.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import unnamed.DbHelper;
import unnamed.Strings;

public class DBContentProvider extends ContentProvider {

	/**
	 * Public URIs that callers can pass to the resolver; each path matches a collection pattern
	 * registered in the static block.
	 */
	public static final Uri myProfilesUri = Uri.parse("content://com.fleeber.provider/my_profiles");
	public static final Uri profilesUri = Uri.parse("content://com.fleeber.provider/profiles");
	public static final Uri chatsUri = Uri.parse("content://com.fleeber.provider/chats");
	/**
	 * Assigned in the static block rather than inline; they address the collection paths
	 * publication_note, profile_note and profile_follow.
	 */
	public static final Uri publicationNoteUri;
	public static final Uri profileNoteUri;
	public static final Uri profileFollowUri;

	/**
	 * Codes returned by uriMatcher. Each method accepts only the codes in its own switch and
	 * throws IllegalArgumentException for the rest, so declaring a code here does not mean every
	 * operation supports it; for example, USER_SEARCH works in insert and query but throws in
	 * bulkInsert.
	 */
	private static final int MY_PROFILES = 5;
	private static final int PROFILES = 10;
	private static final int SINGLE_PROFILE = 20;
	private static final int CHATS = 30;
	private static final int SINGLE_CHAT = 40;
	private static final int CHAT_PARTICIPANTS = 50;
	private static final int SINGLE_CHAT_PARTICIPANT = 60;
	private static final int SINGLE_CHAT_MESSAGE = 70;
	private static final int CHAT_MESSAGES = 80;
	private static final int USER_SEARCH = 110;
	private static final int SINGLE_USER_SEARCH = 120;
	private static final int PROFILE_NOTES = 130;
	private static final int PUBLICATION_NOTES = 140;
	private static final int PROFILE_FOLLOW = 150;

	/**
	 * Maps authority plus path to a code. A '#' pattern matches exactly one numeric segment, so
	 * chats/7 gives SINGLE_CHAT while chats gives CHATS.
	 */
	private static final UriMatcher uriMatcher;

	static {
		Uri.parse("content://com.fleeber.provider/chat_messages");
		Uri.parse("content://com.fleeber.provider/chat_participants");
		Uri.parse("content://com.fleeber.provider/user_search");
		publicationNoteUri = Uri.parse("content://com.fleeber.provider/publication_note");
		profileNoteUri = Uri.parse("content://com.fleeber.provider/profile_note");
		profileFollowUri = Uri.parse("content://com.fleeber.provider/profile_follow");
		// With NO_MATCH as the root code, a URI that fits no registered pattern yields -1, which
		// lands in every method's default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.fleeber.provider", "my_profiles", MY_PROFILES);
		uriMatcher.addURI("com.fleeber.provider", "profiles", PROFILES);
		uriMatcher.addURI("com.fleeber.provider", "profiles/#", SINGLE_PROFILE);
		uriMatcher.addURI("com.fleeber.provider", "chats", CHATS);
		uriMatcher.addURI("com.fleeber.provider", "chats/#", SINGLE_CHAT);
		uriMatcher.addURI("com.fleeber.provider", "chat_participants", CHAT_PARTICIPANTS);
		uriMatcher.addURI("com.fleeber.provider", "chat_participants/#", SINGLE_CHAT_PARTICIPANT);
		uriMatcher.addURI("com.fleeber.provider", "chat_messages", CHAT_MESSAGES);
		uriMatcher.addURI("com.fleeber.provider", "chat_messages/#", SINGLE_CHAT_MESSAGE);
		uriMatcher.addURI("com.fleeber.provider", "user_search", USER_SEARCH);
		uriMatcher.addURI("com.fleeber.provider", "user_search/#", SINGLE_USER_SEARCH);
		uriMatcher.addURI("com.fleeber.provider", "publication_note", PUBLICATION_NOTES);
		uriMatcher.addURI("com.fleeber.provider", "profile_note", PROFILE_NOTES);
		uriMatcher.addURI("com.fleeber.provider", "profile_follow", PROFILE_FOLLOW);
	}

	/**
	 * Set in onCreate and shared by all operations; each call asks it for the writable database.
	 */
	private DbHelper dbHelper;

	/**
	 * Inserts each ContentValues into the URI's table inside one transaction. A row whose
	 * insertOrThrow raises SQLException is skipped and not counted, while the others still commit,
	 * so 5 values where 2 hit a constraint return 3. Here the chat_messages/# pattern, not
	 * chat_messages, is the one that inserts into chat_message.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int changes = 0;
		final int uriType = uriMatcher.match(uri);
		try {
			db.beginTransaction();
			switch (uriType) {
			case MY_PROFILES:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("my_profiles", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case PROFILES:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("profiles", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case CHATS:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("chat", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case CHAT_PARTICIPANTS:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("chat_participant", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case SINGLE_CHAT_MESSAGE:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("chat_message", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case PUBLICATION_NOTES:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("publication_note", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case PROFILE_NOTES:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("profile_note", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			case PROFILE_FOLLOW:
				for (ContentValues value : values) {
					try {
						db.insertOrThrow("profile_follow", null, value);
						changes++;
					}
					catch (SQLException e) {
					}
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// Reached only when the switch did not throw; without it, endTransaction would roll
			// back every insert in the batch.
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		// Sent after the transaction ends, even when no row was inserted.
		getContext().getContentResolver().notifyChange(uri, null);
		return changes;
	}

	/**
	 * Deletes rows from the URI's table and returns the count. The profiles collection passes the
	 * caller's selection through, while chats, publication_note and profile_follow ignore it and
	 * clear their whole table. For a single-item URI, the id from the last segment is ANDed with
	 * any selection: profiles/7 with selection "name=?" becomes "_id=7 and name=?", with
	 * selectionArgs bound to the placeholder.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsAffected = 0;
		switch (uriType) {
		case MY_PROFILES:
			// This collection URI deletes every row of the table; selection and selectionArgs are not
			// used here.
			rowsAffected = sqlDB.delete("my_profiles", null, null);
			break;
		case PROFILES:
			rowsAffected = sqlDB.delete("profiles", selection, selectionArgs);
			break;
		case SINGLE_PROFILE:
			String idProfile = uri.getLastPathSegment();
			// An empty or null selection would leave a dangling " and ", so the id term is used
			// alone and selectionArgs is dropped.
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.delete("profiles", "_id=" + idProfile, null);
			}
			else {
				rowsAffected = sqlDB.delete("profiles", "_id=" + idProfile + " and "
					+ selection, selectionArgs);
			}
			break;
		case CHATS:
			rowsAffected = sqlDB.delete("chat", null, null);
			break;
		case SINGLE_CHAT:
			String idChat = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.delete("chat", "_id=" + idChat, null);
			}
			else {
				rowsAffected = sqlDB.delete("chat", "_id=" + idChat + " and "
					+ selection, selectionArgs);
			}
			break;
		case PUBLICATION_NOTES:
			rowsAffected = sqlDB.delete("publication_note", null, null);
			break;
		case PROFILE_FOLLOW:
			rowsAffected = sqlDB.delete("profile_follow", null, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts one row for chats, user_search, profile_note or profile_follow inside a transaction.
	 * If insertOrThrow fails, the message is logged and id stays -1. The transaction is still
	 * marked successful, and the returned Uri ends in -1, e.g. chats/-1. Any other URI throws
	 * before an insert is tried.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = -1;
		final int uriType = uriMatcher.match(uri);
		try {
			db.beginTransaction();
			switch (uriType) {
			case CHATS:
				try {
					id = db.insertOrThrow("chat", null, values);
				}
				catch (SQLException e) {
					Log.e("fleeber", e.getMessage());
				}
				db.setTransactionSuccessful();
				break;
			case USER_SEARCH:
				try {
					id = db.insertOrThrow("user_search", null, values);
				}
				catch (SQLException e) {
					Log.e("fleeber", e.getMessage());
				}
				db.setTransactionSuccessful();
				break;
			case PROFILE_NOTES:
				try {
					id = db.insertOrThrow("profile_note", null, values);
				}
				catch (SQLException e) {
					Log.e("fleeber", e.getMessage());
				}
				db.setTransactionSuccessful();
				break;
			case PROFILE_FOLLOW:
				try {
					id = db.insertOrThrow("profile_follow", null, values);
				}
				catch (SQLException e) {
					Log.e("fleeber", e.getMessage());
				}
				db.setTransactionSuccessful();
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		finally {
			db.endTransaction();
		}
		// Fires whether or not the insert produced a row.
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned Uri is the inserted address with the new row id appended.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	/**
	 * Only constructs the helper; no table is read or written here, and the other methods request
	 * the database on each call.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return false;
	}

	/**
	 * Picks the table and, for single-item URIs, a WHERE term, then lets SQLiteQueryBuilder
	 * combine that term with the caller's selection. The numeric segment does not always filter on
	 * _id: chat_participants/# and chat_messages/# filter on id_chat, and user_search/# on
	 * id_user. So chat_messages/3 returns every message row whose id_chat is 3.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case MY_PROFILES:
			queryBuilder.setTables("my_profiles");
			break;
		case PROFILES:
			queryBuilder.setTables("profiles");
			break;
		case SINGLE_PROFILE:
			queryBuilder.setTables("profiles");
			// The builder ANDs text from appendWhere with the selection passed to query, so a
			// caller's selection narrows the single-item filter rather than replacing it.
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case CHATS:
			queryBuilder.setTables("chat");
			break;
		case SINGLE_CHAT:
			queryBuilder.setTables("chat");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case CHAT_PARTICIPANTS:
			queryBuilder.setTables("chat_participant");
			break;
		case SINGLE_CHAT_PARTICIPANT:
			queryBuilder.setTables("chat_participant");
			queryBuilder.appendWhere("id_chat=" + uri.getLastPathSegment());
			break;
		case CHAT_MESSAGES:
			queryBuilder.setTables("chat_message");
			break;
		case SINGLE_CHAT_MESSAGE:
			queryBuilder.setTables("chat_message");
			queryBuilder.appendWhere("id_chat=" + uri.getLastPathSegment());
			break;
		case USER_SEARCH:
			queryBuilder.setTables("user_search");
			break;
		case SINGLE_USER_SEARCH:
			queryBuilder.setTables("user_search");
			queryBuilder.appendWhere("id_user=" + uri.getLastPathSegment());
			break;
		case PUBLICATION_NOTES:
			queryBuilder.setTables("publication_note");
			break;
		case PROFILE_NOTES:
			queryBuilder.setTables("profile_note");
			break;
		case PROFILE_FOLLOW:
			queryBuilder.setTables("profile_follow");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The writable handle serves reads too; the query runs with no GROUP BY or HAVING.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on the same URI the write methods notify, so a later insert, update
		// or delete on that URI marks the cursor as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Updates rows in the URI's table with values and returns the count. Collection URIs pass
	 * selection and selectionArgs through unchanged. Single-item URIs build an _id term from the
	 * last segment, used alone when selection is empty and ANDed with it otherwise. Unlike query,
	 * chat_messages/# here matches on _id, not id_chat, so chat_messages/3 updates the message
	 * whose _id is 3. my_profiles, chat_participants/# and both user_search URIs throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsAffected = 0;
		switch (uriType) {
		case PROFILES:
			rowsAffected = sqlDB.update("profiles", values, selection, selectionArgs);
			break;
		case SINGLE_PROFILE:
			String idProfile = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.update("profiles", values, Strings.concat("_id=", idProfile),
					null);
			}
			else {
				rowsAffected = sqlDB.update("profiles", values, "_id=" + idProfile
					+ " and " + selection, selectionArgs);
			}
			break;
		case CHATS:
			rowsAffected = sqlDB.update("chat", values, selection, selectionArgs);
			break;
		case SINGLE_CHAT:
			String idChat = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.update("chat", values, Strings.concat("_id=", idChat), null);
			}
			else {
				rowsAffected = sqlDB.update("chat", values, "_id=" + idChat + " and "
					+ selection, selectionArgs);
			}
			break;
		case CHAT_PARTICIPANTS:
			rowsAffected = sqlDB.update("chat_participant", values, selection, selectionArgs);
			break;
		case SINGLE_CHAT_MESSAGE:
			String idChatMessage = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.update("chat_message", values,
					Strings.concat("_id=", idChatMessage), null);
			}
			else {
				rowsAffected = sqlDB.update("chat_message", values, "_id="
					+ idChatMessage + " and " + selection, selectionArgs);
			}
			break;
		case CHAT_MESSAGES:
			rowsAffected = sqlDB.update("chat_message", values, selection, selectionArgs);
			break;
		case PUBLICATION_NOTES:
			rowsAffected = sqlDB.update("publication_note", values, selection, selectionArgs);
			break;
		case PROFILE_NOTES:
			rowsAffected = sqlDB.update("profile_note", values, selection, selectionArgs);
			break;
		case PROFILE_FOLLOW:
			rowsAffected = sqlDB.update("profile_follow", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies even when rowsAffected is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

}
