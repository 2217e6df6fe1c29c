/*
 * Turns remote-control commands into JSON envelopes of the form {"Action": ..., "Value": ...} and
 * sends them through Jninterface.LeSendMessage to the peer named by sn, returning its int result,
 * or -1 if building or sending throws. The mirror and remote-control helpers send first and start
 * or stop the local ServiceCtrl side only when that result is 0. pushMedia nests the file URL and
 * media info inside Value, and the Bundle overload of sendControlAction derives Value and the
 * real-time flag from the action name.
 */
package com.pritelor.source.smartlink.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.pritelor.common.utils.FileUtils;
import com.pritelor.common.utils.LetvLog;
import com.pritelor.common.utils.SwitchUtf8String;
import com.pritelor.source.rvc.protocol.ServiceCtrl;
import com.pritelor.source.smartlink.jni.Jninterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdapter {
    public static final String TAG = "ServiceAdapter";

    /**
     * Only sends startRvc, non-real-time with an empty value; unlike the other three helpers it
     * starts nothing locally, so the send result is returned as is.
     */
    public static int StarRvc(String sn, Context context, String url) {
        int ret = -1;
        ret = sendControlAction(sn, "startRvc", "", false);
        LetvLog.d(TAG, "StarRvc ret="+ret);
        return ret;
    }

    public static int StartMirror(String sn,Context context,  String host) {
        int ret = -1;
        ret = sendControlAction(sn, "startMirror", "", false);
        // The two-second pause runs whatever ret is; an interrupt is swallowed and the wait simply
        // ends early.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        if (ret == 0) {
            ServiceCtrl.startScreenMirror(context, host);
        }
        LetvLog.d(TAG, "StartMirror ret="+ret + "host="+host);
        return ret;
    }

    public static int StopMirror(String sn, Context context) {
        int ret = -1;
        ret = sendControlAction(sn, "stopMirror", "", false);
        // Local mirroring is stopped only when the remote stop reports 0; otherwise ServiceCtrl is
        // left untouched.
        if (ret == 0) {
            ServiceCtrl.stopScreenMirror(context);
        }
        LetvLog.d(TAG, "StopMirror ret="+ret);

        return ret;
    }

    public static int StopRvc(String sn, Context context) {
        int ret = -1;
        ret = sendControlAction(sn, "stopRvc", "", false);
        if (ret == 0) {
            ServiceCtrl.stopScreenCtrl(context);
        }
        LetvLog.d(TAG, "StopRvc ret="+ret);
        return ret;

    }

    public static int pushMedia(Context context, String sn, Uri uri,
            String mediaInfo) {

        // Rejects a null or empty uri with -1 before anything is parsed.
        if(uri !=null && uri.toString() != null && uri.toString().length() > 0){
            LetvLog.d(TAG, "pushMedia uri =" + uri + "mediaInfo=" + mediaInfo);
            String mediaType = "no media";
            // mediaInfo must be a JSON object with a mediaType key; null, unparseable or keyless
            // input leaves the "no media" marker and returns -1, as does a mediaType that is
            // literally "no media".
            if (mediaInfo != null) {
                try {
                    JSONObject mediaData = new JSONObject(mediaInfo);

                    if (mediaData.has("mediaType"))
                        mediaType = mediaData.getString("mediaType");
                } catch (JSONException e) {
                    LetvLog.d(TAG, "JSONException" + e);
                }
            }
            if (!mediaType.equals("no media")) {
                String filePath = FileUtils.getPath(context, uri);
                LetvLog.d(TAG, "pushMedia filePath =" + filePath);
                String str = SwitchUtf8String.getUtf8Str(context, filePath,
                        true);
                LetvLog.d(TAG, "pushMedia str =" + str);
                int ret = -1;
                try {
                    JSONObject jsonObjectData = new JSONObject();

                    // Value carries the inner object as a string, so it is escaped again inside
                    // the outer JSON, and MediaData is the raw mediaInfo text rather than a nested
                    // object; the send is non-real-time.
                    jsonObjectData.put("Url", str);
                    jsonObjectData.put("MediaData", mediaInfo);

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("Action", "PushMedia");
                    jsonObject.put("Value", jsonObjectData.toString());

                    ret = Jninterface.LeSendMessage(sn, jsonObject.toString(),
                            false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            } else {
                LetvLog.d(TAG, "mediaType is not in mediaData");
                return -1;
            }
        }else{
            LetvLog.d(TAG, "pushMedia uri = null, return -1");
            return -1;
        }


    }

    public static int sendControlAction(String sn, String action, Bundle params) {
        String value = "";

        // move_cursor and playhistory read params without a null check, so params is required for
        // them; for other actions a null params leaves Value empty.
        if (action.equals("move_cursor")) {
            String xposition = params.getString("x");
            String yposition = params.getString("y");
            try {
                JSONObject jsonObjectData = new JSONObject();

                jsonObjectData.put("XPosition", xposition);
                jsonObjectData.put("YPosition", yposition);

                value = jsonObjectData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (action.equals("play_seek") && params != null) {
            value = params.getString("seek");
        } else if (action.equals("set_volume") && params != null) {
            value = params.getString("volume");
        } else if (action.equals("playhistory")) {
            value = params.getString("playid");
        } else {
            if (params != null) {
                value = params.getString("value");
            }
        }

        boolean isRealTime;

        // Matching is by substring, so any action containing one of these five names is sent
        // non-real-time; everything else, e.g. move_cursor, is real-time.
        isRealTime = !(action.contains("play_start")
                || action.contains("play_pause") || action
                    .contains("play_stop")
                || action.contains("play_seek")
                || action.contains("set_volume"));

        int ret = -1;
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Action", action);
            jsonObject.put("Value", value);

            ret = Jninterface.LeSendMessage(sn, jsonObject.toString(),
                    isRealTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Sends the given value verbatim with the caller's real-time flag; -1 also comes back when
     * serialising or the native call throws.
     */
    public static int sendControlAction(String sn, String action,
            String value, boolean isRealTime) {
        int ret = -1;
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Action", action);
            jsonObject.put("Value", value);

            ret = Jninterface.LeSendMessage(sn, jsonObject.toString(),
                    isRealTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

}
