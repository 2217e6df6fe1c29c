/*
 * Creates the remote_control SQLite schema shared by the three providers, which each construct
 * this helper under the same name. onCreate builds five tables. onUpgrade drops four of them and
 * then calls onCreate to build the schema again, so upgrading discards the stored devices,
 * buttons, records and bindings.
 */
package com.talrirex.smarthome.remotecontrol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RemoteControlDbHelper extends SQLiteOpenHelper {

	// the version argument is ignored; the schema version is always 2
	public RemoteControlDbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These columns match the projection map of DeviceDataProvider; a new column must be added
		// both here and there before queries can select it.
		db.execSQL("CREATE TABLE " + "user_devices" + " ("
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ "sort_id" + " INTEGER,"
				+ "real_id" + " TEXT,"
				+ "remote_id" + " TEXT,"
				+ "name" + " TEXT,"
				+ "type_index" + " INTEGER,"
				+ "type" + " TEXT,"
				+ "brand" + " TEXT,"
				+ "model" + " TEXT,"
				+ "codeset_index" + " INTEGER" 
				+ ");");

		// custom_button stores a grid placement (column and row start and size) and five function
		// slots, each paired with an is_learned flag.
		db.execSQL("CREATE TABLE " + "custom_button" + " ("
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ "button_id" + " INTEGER,"
				+ "button_text" + " TEXT,"
				+ "device_id" + " INTEGER,"
				+ "type_index" + " INTEGER,"
				+ "column_size" + " INTEGER,"
				+ "column_start" + " INTEGER,"
				+ "row_size" + " INTEGER,"
				+ "row_start" + " INTEGER,"
				+ "function_1" + " INTEGER,"
				+ "function_2" + " INTEGER," 
				+ "function_3" + " INTEGER,"
				+ "function_4" + " INTEGER,"
				+ "function_5" + " INTEGER,"
				+ "is_learned_1" + " INTEGER,"
				+ "is_learned_2" + " INTEGER,"
				+ "is_learned_3" + " INTEGER,"
				+ "is_learned_4" + " INTEGER,"
				+ "is_learned_5" + " INTEGER"
				+ ");");

		// device_record keeps a device id and name together with two time values.
		db.execSQL("CREATE TABLE " + "device_record"  + " ("
				+ "_id" + " INTEGER PRIMARY KEY," 
				+ "device_id" + " TEXT,"
				+ "device_name" + " TEXT," 
				+ "last_time" + " LONG," 
				+ "record_time" + " INTEGER"
				+ ");");

		// AUTOINCREMENT keeps ids of deleted bindings from being reused. The space before
		// device_name is ignored by SQL, so the column is still named device_name.
		db.execSQL("CREATE TABLE " + "bind_device" + " ("
				+ "_id" + " INTEGER primary key autoincrement," 
				+ " device_name" + " TEXT," 
				+ "device_uuid" + " TEXT," 
				+ "device_type" + " TEXT," 
				+ "device_time" + " LONG," 
				+ "device_status" + " INTEGER"  
				+ ");");

		// video_history holds a single text key per row.
		db.execSQL(" CREATE TABLE " + "video_history" + " ("
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ "key" + " TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "user_devices");
		db.execSQL("DROP TABLE IF EXISTS " + "custom_button");
		db.execSQL("DROP TABLE IF EXISTS " + "device_record");
		db.execSQL("DROP TABLE IF EXISTS " + "bind_device");
		// The tables are rebuilt through the same onCreate used for a fresh install, so the new
		// and upgraded schemas stay identical.
		onCreate(db);
	}
}
