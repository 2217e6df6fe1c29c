/*
 * Serves the user_devices table of the shared remote_control database, which holds each device's
 * name, type, brand, model, codeset and ids. Rows are reached as the whole table, by row id, or by
 * sort_id through the devices/sort/# form. insert only accepts the table Uri and fills in defaults
 * for name and type_index before writing. Unsorted queries return rows ordered by sort_id. Every
 * change notifies the caller's Uri, and query registers the returned cursor on that Uri so it sees
 * later changes.
 */
package com.talrirex.smarthome.remotecontrol.db;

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

import com.talrirex.smarthome.remotecontrol.db.DbContract.DeviceContract;

import java.util.HashMap;

public class DeviceDataProvider extends ContentProvider {

	private RemoteControlDbHelper dbHelper;
	/**
	 * An identity map of the user_devices columns; a projection naming any other column is
	 * rejected by the query builder.
	 */
	private static HashMap<String, String> projectionMap;
	private static final String[] columns = { DeviceContract._ID, "name", 
											  "type_index", "sort_id", 
											  "codeset_index", "brand",
											  "model", "real_id",
											  "remote_id", "type" };

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.letv.android.RemoteControl.Device", "devices", 1);
		uriMatcher.addURI("com.letv.android.RemoteControl.Device", "devices/#", 2);
		// Code 3 selects rows by their sort_id, for example devices/sort/2 selects sort_id=2. The
		// row id is not used for this form.
		uriMatcher.addURI("com.letv.android.RemoteControl.Device", "devices/sort/#", 3);
	    
		projectionMap = new HashMap<String, String>();
		for (int i = 0; i < columns.length; i++) {
			projectionMap.put(columns[i], columns[i]);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("user_devices", selection, selectionArgs);
			break;
		case 2:
			// devices/4 turns into the clause _id=4. A caller selection is ANDed after it in
			// parentheses, so the id test always applies.
			String _id = DeviceContract._ID + "="
					+ uri.getPathSegments().get(1);
			if (selection != null) {
				_id = _id + " AND (" + selection + ')';
			}
			count = db.delete("user_devices", _id, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// The notification is sent even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table Uri is accepted; a row Uri or a sort Uri throws here.
		if (uriMatcher.match(uri) != 1) { 
            throw new IllegalArgumentException("Unknown URI " + uri); 
        }
		
		ContentValues v;
		// Copying leaves the caller's values unchanged, and a null input becomes an empty row.
		if (values != null) 
            v = new ContentValues(values); 
        else 
        	v = new ContentValues();
		
		// name defaults to an empty string and type_index to 0, so a null or empty input still
		// stores a row with these two columns set.
		if(v.containsKey("name") == false){
			v.put("name", "");
		}
		if(v.containsKey("type_index") == false){
			v.put("type_index", 0);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("user_devices", null, v);
		
		if (rowId > 0) { 
            Uri _uri = ContentUris.withAppendedId(DeviceContract.contentUriDir, rowId); 
            getContext().getContentResolver().notifyChange(uri, null); 
            return _uri; 
        }
		
		// A failed insert throws instead of returning null.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RemoteControlDbHelper(getContext(),"remote_control",
				null,2);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("user_devices");
		sqLiteQueryBuilder.setProjectionMap(projectionMap);
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		case 2:
			sqLiteQueryBuilder.appendWhere(DeviceContract._ID + "=" + uri.getPathSegments().get(1));
			break;
		case 3:
			// devices/sort/#: the number is the third path segment
			sqLiteQueryBuilder.appendWhere("sort_id" + "=" + uri.getPathSegments().get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (TextUtils.isEmpty(sortOrder)){
			// Listings follow sort_id unless the caller asks for another order.
			sortOrder = "sort_id";
		}
		// Queries only need read access, so the readable database is used.
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		Cursor c = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder); 
        c.setNotificationUri(getContext().getContentResolver(), uri); 
        return c; 
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("user_devices", values, selection, selectionArgs);
			break;
		case 2:
			// This mirrors delete: the id from segment 1, optionally ANDed with the caller's
			// parenthesised selection.
			String _id = DeviceContract._ID + "=" + uri.getPathSegments().get(1);
			if (selection != null) {
				_id = _id + " AND (" + selection + ')';
			}
			count = db.update("user_devices", values, _id, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	
}
