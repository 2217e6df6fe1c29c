/*
 * Serves the custom_button table of the shared remote_control database, one row per button with
 * its layout position, up to five functions and their learned flags. Rows can be reached as the
 * whole table, by row id, or by button_id through the custombuttons/sort/# form. insert only
 * accepts the table Uri, fills in a default button_text, and throws when the row cannot be
 * written. bulkInsert runs repeated insert calls inside a single transaction, so a batch is stored
 * either completely or not at all. Every change notifies the caller's Uri, and query registers the
 * returned cursor on that Uri.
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

import com.talrirex.smarthome.remotecontrol.db.DbContract.ButtonContract;

import java.util.HashMap;

public class ButtonFuncProvider extends ContentProvider {

	private RemoteControlDbHelper dbHelper;
	/**
	 * An identity map of the allowed column names; a null projection expands to all of them.
	 */
	private static HashMap<String, String> projectionMap;
	private static final String[] columns = {ButtonContract._ID, "device_id", "button_id",
		"type_index", "button_text", "function_1", "function_2",
		"function_3", "function_4", "function_5",
		"is_learned_1", "is_learned_2", "is_learned_3",
		"is_learned_4", "is_learned_5", "column_start", "column_size",
		"row_start", "row_size"};
	
	
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.letv.android.RemoteControl.Button", "custombuttons", 1);
		uriMatcher.addURI("com.letv.android.RemoteControl.Button", "custombuttons/#", 2);
		// Code 3 filters on button_id, not on the row id. These three patterns have different
		// segment counts, so they never match the same Uri.
		uriMatcher.addURI("com.letv.android.RemoteControl.Button", "custombuttons/sort/#", 3);
	    
		projectionMap = new HashMap<String, String>();
		for (int i = 0; i < columns.length; i++) {
			projectionMap.put(columns[i], columns[i]);
		}
	}

	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Because the helper hands out one cached database, each insert call joins the transaction
		// opened here. The result is either values.length or 0.
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		db.beginTransaction(); 
		try { 				
			// A null array or any failing row throws here. The catch then skips
			// setTransactionSuccessful, so endTransaction rolls back every row in the batch.
			for(ContentValues v : values){ 
				// Each inserted row sends its own change notification, even though the transaction
				// has not been committed yet.
				insert(uri, v);
			} 				
			db.setTransactionSuccessful();
			count = values.length;
		}catch (Exception e) {
			// a failed insert rolls the batch back and reports nothing inserted
		}finally { 
			db.endTransaction(); 
		}
		return count;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("custom_button", selection, selectionArgs);
			break;
		case 2:
			// custombuttons/12 becomes the clause _id=12, and any caller selection is ANDed after
			// it in parentheses.
			String _id = "_id=" + uri.getPathSegments().get(1);
			if (selection != null) {
				_id = _id + " AND (" + selection + ')';
			}
			count = db.delete("custom_button", _id, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// Observers are notified whatever the deleted count is, including 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table Uri is accepted, so custombuttons/3 is rejected.
		if (uriMatcher.match(uri) != 1) { 
            throw new IllegalArgumentException("Unknown URI " + uri); 
        }
		ContentValues v;
		// Copying leaves the caller's ContentValues unchanged, and a null input is treated as an
		// empty row.
		if (values != null) 
            v = new ContentValues(values); 
        else 
        	v = new ContentValues();
		// Setting button_text guarantees at least one column, so even a null or empty input
		// produces a valid INSERT that yields a row with empty text.
		if(v.containsKey("button_text") == false){
			v.put("button_text", "");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("custom_button", null, v);
		
		if (rowId > 0) { 
            Uri _uri = ContentUris.withAppendedId(ButtonContract.contentUriDir, rowId); 
            getContext().getContentResolver().notifyChange(uri, null); 
            return _uri; 
        }
		
		// Unlike the bound-device provider, a failed insert here throws SQLException, which is
		// what lets bulkInsert roll back.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RemoteControlDbHelper(getContext(),"remote_control",null,2);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("custom_button");
		sqLiteQueryBuilder.setProjectionMap(projectionMap);
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		case 2:
			sqLiteQueryBuilder.appendWhere(ButtonContract._ID + "=" + uri.getPathSegments().get(1));
			break;
		case 3:
			// custombuttons/sort/#: the number is the third path segment
			sqLiteQueryBuilder.appendWhere("button_id" + "=" + uri.getPathSegments().get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Without a requested order, rows are sorted by _id.
		if (TextUtils.isEmpty(sortOrder)){
			sortOrder = ButtonContract._ID;
		}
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
			count = db.update("custom_button", values, selection, selectionArgs);
			break;
		case 2:
			// The id comes from path segment 1. A caller selection narrows the match further
			// without replacing the id test.
			String _id = ButtonContract._ID + "=" + uri.getPathSegments().get(1);
			if (selection != null) {
				_id = _id + " AND (" + selection + ')';
			}
			count = db.update("custom_button", values, _id, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	
}
