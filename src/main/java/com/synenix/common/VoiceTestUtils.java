/*
 * Records voice-control test data in a local database. It is active only when a Voice_Test folder
 * exists on external storage at init. One in-progress record at a time is built in a ContentValues
 * cache: createVoiceEntity starts it with the content and start time, the set methods add intent,
 * result and text, and saveVoiceEntity writes it and clears the cache. saveException stores a
 * thrown error, first closing any open record that has no result. Set calls made without an open
 * record only log.
 */
package com.synenix.common;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.synenix.audio.record.LocalAudioDevice;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.LocalDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestUtils {
    private static VoiceTestUtils instance = null;
    private static boolean testEnabled = false;

    private ContentValues voiceEntity = null;   // 保存声控信息的缓存对象
    private LocalDatabaseHelper dbHelper = null;    // 声控测试数据库帮助类

    /** 构造函数 */
    private VoiceTestUtils(Context context) {
        dbHelper = new LocalDatabaseHelper(context, null, 1);
    }

    /** 获取实例 */
    public static VoiceTestUtils getInstance() {
        // Returns null unless init ran and found the test folder, so callers check isTestEnabled
        // or the result first.
        return instance;
    }

    /** 初始化 */
    public static void init(Context context) {
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String testFolderPath = sdCardRoot + File.separator + "Voice_Test";
        File testFolder = new File(testFolderPath);
        // The folder's presence is the only switch. The instance and audio device are created only
        // when it exists, and the flag is logged either way.
        testEnabled = testFolder.exists();

        if (testEnabled) {
            instance = new VoiceTestUtils(context);

            LocalAudioDevice.initLocalAudioDevice(context);
        }
        
        // 必打印日志
        LeleLog.printNecessityLog("VoiceTestUtils", "testEnable:" + testEnabled);
    }

    /** 是否开启了测试功能 */
    public static boolean isTestEnabled() {
        return testEnabled;
    }

    /** 根据开始时间(毫秒)创建声控实体对象 */
    public void createVoiceEntity(long voiceSequence, String voiceContent) {
        // Replaces any unsaved record. voiceSequence is read as epoch milliseconds and formatted
        // in the default time zone.
        voiceEntity = new ContentValues();
        voiceEntity.put("voiceName", voiceContent);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(voiceSequence);
        voiceEntity.put("startTime", dateFormat.format(cal.getTime()));
    }

    /** 保存异常 */
    public void saveException(Throwable e) {
        // 声控结果尚未记录时，以异常作为结果保存
        if (voiceEntity != null
                && TextUtils.isEmpty(voiceEntity.getAsString("result"))) {
            // An open record whose result is null or empty gets the exception text as its result
            // and is saved, which also clears the cache; a record that already has a result stays
            // open.
            setVoiceResultWithException(e);
            saveVoiceEntity();
        }

        ContentValues exception = new ContentValues();

        // 发生时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        exception.put("occurrence_time", format.format(cal.getTime()));

        // 获得信息
        exception.put("message", e.getMessage());

        // 获得堆栈
        StackTraceElement[] stackElements = e.getStackTrace();
        StringBuilder stackInfoBuf = new StringBuilder();
        // Each stack frame goes on its own line in the detail column.
        for (int i = 0; i < stackElements.length; i++) {
            stackInfoBuf.append(stackElements[i].toString()).append('\n');
        }
        exception.put("detail", stackInfoBuf.toString());

        // 存入数据库
        dbHelper.insertExceptionInfo(exception);
    }

    /** 保存声控内容到数据库 */
    public void saveVoiceEntity() {
        if (voiceEntity != null) {
            dbHelper.insertVoiceEntity(voiceEntity);
        }
        // The cache is cleared even when nothing was saved, so setters only log until the next
        // createVoiceEntity.
        voiceEntity = null;
    }

    /** 设置声控识别意图 */
    public void setVoiceIntent(String jsonArrayStr) {
        if (voiceEntity != null) {
            StringBuilder scenesStrBuf = new StringBuilder();

            try {   // 解析场景数组
                JSONArray scenesArr = new JSONArray(jsonArrayStr);

                int scenesCount = scenesArr.length();

                for (int i = 0; i < scenesCount; ++i) {
                    // Each element is read as a string and parsed again as an object; elements
                    // without scene_name are skipped.
                    JSONObject sceneJsonObj = new JSONObject(scenesArr.getString(i));

                    if (sceneJsonObj.has("scene_name")) {
                        scenesStrBuf.append(sceneJsonObj.getString("scene_name"));
                        if (i < scenesCount - 1) {
                            scenesStrBuf.append(",");
                        }
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the names gathered so far are still stored below, which may be
                // an empty string.
                e.printStackTrace();
            }

            String fullSceneStr = scenesStrBuf.toString();

            voiceEntity.put("voiceIntent", fullSceneStr);
        } else {
            LeleLog.printNecessityLog("VoiceTestUtils", "setVoiceIntent, mVoiceEntity is null");
        }
    }

    /** 设置声控结果 */
    public void setVoiceResult(String result) {
        if (voiceEntity != null) {
            voiceEntity.put("result", result);
        } else {
            LeleLog.printNecessityLog("VoiceTestUtils", "setVoiceResult, mVoiceEntity is null");
        }
    }

    /** 设置声控错误信息 */
    public void setVoiceResultError(ErrorCode errorCode) {
        if (voiceEntity != null) {
            // Stores the error code's toString text in the same result field that setVoiceResult
            // uses.
            voiceEntity.put("result", errorCode.toString());
        } else {
            LeleLog.printNecessityLog("VoiceTestUtils", "setVoiceResult, mVoiceEntity is null");
        }
    }

    /** 出现异常设置声控结果 */
    public void setVoiceResultWithException(Throwable e) {
        if (voiceEntity != null) {
            voiceEntity.put("result", e.toString());
        } else {
            LeleLog.printNecessityLog("VoiceTestUtils", "setVoiceResult, mVoiceEntity is null");
        }
    }

    /** 设置声控文本 */
    public void setVoiceText(String text) {
        if (voiceEntity != null) {
            voiceEntity.put("voiceText", text);
        } else {
            LeleLog.printNecessityLog("VoiceTestUtils", "setVoiceResult, mVoiceEntity is null");
        }
    }
}
