/*
 * Exposes the friend table through a content provider. A UriMatcher turns the collection URI
 * "friends" and the row URI "friends/<number>" into two codes, and each method switches on that
 * code, narrowing to one row by _id in the second case. Queries pass through a SQLiteQueryBuilder
 * with a fixed column map, and inserts demand all five data columns. Each write calls
 * notifyChange, and query registers its cursor for notification, so observers of the URI see
 * changes. Every method reaches the database through the DatabaseHelper built in onCreate.
 */
package cn.cyvoria.mobilerover.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.cyvoria.mobilerover.database.DatabaseHelper;

import java.util.HashMap;

public class FriendContentProvider extends ContentProvider {
	private static final String TAG = "FriendContentProvider";

	private static final int FRIEND = 1;
	private static final int FRIEND_ID = 2;
	/**
	 * Matches only URIs under the friend authority. Anything else yields NO_MATCH (-1), which
	 * every method rejects with IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Maps each of the six exposed column names to itself. The query builder uses it to translate
	 * the caller's projection, and a null projection selects exactly these columns.
	 */
	private static HashMap<String, String> sFriendsProjectionMap;
	private DatabaseHelper mDatabaseHelper;

	static {
        // The "#" wildcard matches only a numeric segment, so "friends/abc" falls through to
        // NO_MATCH and the id later read from segment 1 is made of digits.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(ProviderMetaData.FriendColumns.AUTHORITY,
                "friends", FRIEND);
        sUriMatcher.addURI(ProviderMetaData.FriendColumns.AUTHORITY,
                "friends/#", FRIEND_ID);

        sFriendsProjectionMap = new HashMap<String, String>();
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.FRIEND_ID,
                ProviderMetaData.FriendColumns.FRIEND_ID);
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.USER_ID,
        		ProviderMetaData.FriendColumns.USER_ID);
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.NICK_NAME,
                ProviderMetaData.FriendColumns.NICK_NAME);
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.PORTRAIT_PATH,
                ProviderMetaData.FriendColumns.PORTRAIT_PATH);
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.PORTRAIT_URL,
                ProviderMetaData.FriendColumns.PORTRAIT_URL);
        sFriendsProjectionMap.put(ProviderMetaData.FriendColumns.COIN,
                ProviderMetaData.FriendColumns.COIN);
    }

	@Override
	public boolean onCreate() {
		// The helper is only constructed here; each request then calls getWritableDatabase on it.
		mDatabaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ProviderMetaData.FriendColumns.TABLE_NAME);
		switch (sUriMatcher.match(uri)) {
			case FRIEND:
				qb.setProjectionMap(sFriendsProjectionMap);
				break;
			case FRIEND_ID:
				qb.setProjectionMap(sFriendsProjectionMap);
				// For "friends/42", getPathSegments() is ["friends", "42"], so index 1 is the id.
				// The builder ANDs "_id=42" with any caller selection.
				qb.appendWhere(ProviderMetaData.FriendColumns.FRIEND_ID + "=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;
		// A null or empty sortOrder falls back to descending _id.
		if (TextUtils.isEmpty(sortOrder))
			orderBy = ProviderMetaData.FriendColumns.DEFAULT_SORT_ORDER;
		else
			orderBy = sortOrder;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registering the request URI lets observers of this cursor hear the notifyChange calls
		// that the write methods make.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Returns the directory MIME type for the collection and the item type for one row.
		// Neither string is specific to the friend table.
		switch (sUriMatcher.match(uri)) {
			case FRIEND:
				type = ProviderMetaData.CONTENT_TYPE;
				break;
			case FRIEND_ID:
				type= ProviderMetaData.CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the collection URI is accepted, so a row URI such as "friends/3" is rejected here
		// as well.
		if (sUriMatcher.match(uri) != FRIEND) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		}
		else {
			// A null argument becomes an empty set, which then fails the first required-column
			// check below.
			values = new ContentValues();
		}
		// Each of the five data columns must be present as a key. containsKey also passes a key
		// mapped to null, so presence is checked, not content. _id is not required.
		if (values.containsKey(ProviderMetaData.FriendColumns.USER_ID) == false){
			Log.e(TAG, "Friend userId is empty, invalid friend to be insert!");
			throw new IllegalArgumentException("Friend uerId is empty, failed to insert row into " + uri);
		}
		if (values.containsKey(ProviderMetaData.FriendColumns.NICK_NAME) == false) {
			Log.e(TAG, "Friend nickName is empty, invalid friend to be insert!");
			throw new IllegalArgumentException("Nickname is empty, failed to insert row into " + uri);
		}
		if (values.containsKey(ProviderMetaData.FriendColumns.PORTRAIT_PATH) == false) {
			Log.e(TAG, "Friend Portrait path is empty, invalid friend to be insert!");
			throw new IllegalArgumentException(" Friend Portrait path is empty, failed to insert row into " + uri);
		}
		if (values.containsKey(ProviderMetaData.FriendColumns.PORTRAIT_URL) == false) {
			Log.e(TAG, "Friend Portrait url is empty, invalid friend to be insert!");
			throw new IllegalArgumentException("Friend Portrait url is empty, failed to insert row into " + uri);
		}
		if (values.containsKey(ProviderMetaData.FriendColumns.COIN) == false){
			Log.e(TAG, "Friend coin is empty, invalid friend to be insert!");
			throw new IllegalArgumentException("Friend coin is empty, failed to insert row into " + uri);
		}
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// insert returns -1 on failure, and any row id that is not positive ends in SQLException.
		long rowId = db.insert(ProviderMetaData.FriendColumns.TABLE_NAME, null, values);
		if (rowId > 0){
			Uri noteUri = ContentUris.withAppendedId(ProviderMetaData.FriendColumns.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)){
			case FRIEND:
				// On the collection URI the caller's where clause is used as is; SQLite deletes
				// every row when it is null.
				count = db.delete(ProviderMetaData.FriendColumns.TABLE_NAME, where, whereArgs);
				break;
			case FRIEND_ID:
				String friendId = uri.getPathSegments().get(1);
				// For "friends/5" with where "coin<10" the clause becomes "_id=5 AND (coin<10)".
				// whereArgs bind only to placeholders in the caller's part, since the id is
				// inlined.
				count = db.delete(ProviderMetaData.FriendColumns.TABLE_NAME,
						ProviderMetaData.FriendColumns.FRIEND_ID + "=" + friendId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case FRIEND:
				count = db.update(ProviderMetaData.FriendColumns.TABLE_NAME, values, where, whereArgs);
				break;
			case FRIEND_ID:
				String friendId = uri.getPathSegments().get(1);
				// The row clause is built as in delete, so the id always applies in addition to
				// any caller where.
				count = db.update(ProviderMetaData.FriendColumns.TABLE_NAME, values,
						ProviderMetaData.FriendColumns.FRIEND_ID + "=" + friendId +
						(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
