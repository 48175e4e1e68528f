/*
 * Stand-in for the host's media store (content://media), which Robolectric lacks: the images and
 * video tables over SQLite, with the columns that the app inserts and queries. Tests register it
 * for MediaStore.AUTHORITY; the app's manifest does not, as a device has its own.
 */
package com.velderix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] TABLES = { "images", "video" };
	private SQLiteDatabase db;

	static {
		// Codes: 2 * table for a table, one more for a row of it.
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media", 2 * i);
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media/#", 2 * i + 1);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " _data TEXT, _display_name TEXT, mime_type TEXT, datetaken INTEGER,"
					+ " orientation INTEGER DEFAULT 0, bucket_id INTEGER)");
		}
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int code = match(uri);
		String where = selection;
		String[] args = selectionArgs;
		if (code % 2 == 1) {
			where = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
			args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = uri.getLastPathSegment();
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
		}
		return db.query(TABLES[code / 2], projection, where, args, null, null, sortOrder,
				uri.getQueryParameter("limit"));
	}

	/**
	 * Adds a row; as on a device, bucket_id is the hash of the lower-cased folder of _data.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		ContentValues row = new ContentValues(values);
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		if (data != null) {
			row.put("bucket_id", new File(data).getParent().toLowerCase().hashCode());
		}
		return ContentUris.withAppendedId(uri, db.insert(TABLES[code / 2], null, row));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not update media");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not delete media");
	}
}
