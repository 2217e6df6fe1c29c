/*
 * Opens the SQLite file test.db and creates a voice_entity table and an exception_info table when
 * the database is first created. The two insert methods add ContentValues rows to either table.
 * onUpgrade does nothing, so a version change leaves the existing tables as they are.
 */
package com.synenix.sdk.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库辅助类
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper {

    private final String dropTableSql = "drop table if exists voice_entity"; // 删除语音实体表
    //语音实体表
    private final String createVoiceTableSql = "create table voice_entity(id integer primary key autoincrement, "//主键自增
            + "startTime text, voiceName text, voiceText text, " //语音开始时间，语音名，语音文本，
            + "voiceIntent text, result text)";               //  语音意图，结果，
    //异常表
    private final String createExceptionTableSql = "create table exception_info(id integer primary key autoincrement, "
            + "occurrence_time text, message text, detail text)";//出现时间  消息  详情
    private SQLiteDatabase database = null; // 数据库

    public LocalDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "test.db", factory, version);
    }

    public void insertVoiceEntity(ContentValues values) {
        // getWritableDatabase opens the file, running onCreate first if the database does not
        // exist yet.
        SQLiteDatabase database = getWritableDatabase();
        database.insert("voice_entity", null, values);
    }

    public void insertExceptionInfo(ContentValues values) {
        SQLiteDatabase database = getWritableDatabase();
        database.insert("exception_info", null, values);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This field keeps only the handle that onCreate received; the insert methods use their
        // own.
        database = sqLiteDatabase;
        //创建表
        database.execSQL(createVoiceTableSql);
        database.execSQL(createExceptionTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVesrion, int newVersion) {

    }
}
