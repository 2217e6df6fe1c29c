/*
 * Serves the bind_device table of the shared remote_control database to other components through
 * the content resolver. onCreate must run first to create the database helper that every other
 * method uses. insert adds a row and returns a Uri made from the contract's directory Uri plus the
 * new row id. query and update work on either the whole table or a single row named by the Uri.
 * Each change notifies observers of the Uri the caller passed, and every returned cursor is
 * registered on that same Uri so it can react to those notifications.
 */
package com.talrirex.smarthome.remotecontrol.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.talrirex.smarthome.remotecontrol.db.DbContract.BindDeviceContract;

import java.util.HashMap;

public class BindDeviceProvider extends ContentProvider {

	private RemoteControlDbHelper dbHelper;
	/**
	 * Maps each allowed column name to itself, so the query builder only accepts these names in a
	 * projection and a null projection selects all of them.
	 */
	private static HashMap<String, String> projectionMap = new HashMap<String, String>();
	private static final String[] columns = { "_id",
			"device_name", "device_uuid", "device_type", "device_time",
			"device_status" };

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 matches the whole table. Code 2 matches one row whose numeric id is the last path
		// segment, for example bind_device/7.
		uriMatcher.addURI("com.letv.android.RemoteControl.BindDevice",
				"bind_device", 1);
		uriMatcher.addURI("com.letv.android.RemoteControl.BindDevice",
				"bind_device/#", 2);
		for (int i = 0; i < columns.length; i++) {
			projectionMap.put(columns[i], columns[i]);
		}
	}

	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.letv.android.remotecontrol/vnd.letv.android.bind_device";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (values == null)
			return null;

		// SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as success.
		long rowId = db.insert("bind_device", null, values);
		if (rowId > 0) {
			// A new row with id 5 yields a Uri ending in bind_device/5; the trailing slash in the
			// directory Uri keeps the path well formed.
			Uri _uri = ContentUris.withAppendedId(
					BindDeviceContract.contentUriDir, rowId);
			// Observers of the caller's Uri are notified, not observers of the new row's Uri.
			getContext().getContentResolver().notifyChange(uri, null);
			return _uri;
		}
		// A failed insert reports null here instead of throwing.
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RemoteControlDbHelper(getContext(),
				"remote_control", null, 2);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("bind_device");
		sqLiteQueryBuilder.setProjectionMap(projectionMap);
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		case 2:
			// bind_device/7 has the path segments [bind_device, 7], so segment 1 gives the clause
			// _id=7, which the builder ANDs with any caller selection.
			sqLiteQueryBuilder.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// When no order is given, rows come back in ascending _id order, which is insertion order.
		if (sortOrder == null || sortOrder.isEmpty()) {
			sortOrder = "_id";
		}
		Cursor c = sqLiteQueryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Registering the cursor lets it be told when a later insert or update notifies this Uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("bind_device", values,
					selection, selectionArgs);
			break;
		case 2:
			// The id clause has no placeholders, so selectionArgs still bind only to the caller's
			// own selection, which is wrapped in parentheses so its ORs cannot escape the id test.
			String _id = "_id=" + uri.getPathSegments().get(1);
			if (selection != null) {
				_id = _id + " AND (" + selection + ')';
			}
			count = db.update("bind_device", values, _id,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// The notification is sent even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	
}
