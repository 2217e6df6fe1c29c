/*
 * Process-wide singleton holding a scene array parsed from bytes. loadScene replaces the stored
 * array, or clears it and returns a format error when the JSON is invalid. getScenes builds a
 * fresh array of scene id and weight pairs, and unloadScene clears the stored array.
 */
package com.synenix.common;

import com.synenix.sdk.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneWeight {
    private static SceneWeight instance = null;
	private JSONArray scenes;

    private SceneWeight() {
    	scenes = null;
    }

    public static synchronized SceneWeight getInstance() {
        if (instance == null) {
            instance = new SceneWeight();
        }
        return instance;
    }

    public JSONArray getScenes() {
    	JSONArray name_weight = new JSONArray();
    	if (null == scenes || 0 == scenes.length())
    	{
    		return name_weight;
    	}
    	for (int i = 0; i < scenes.length(); i++)
    	{
    		try {
    			JSONObject jsono = new JSONObject();
    			// An element without an int id or weight throws and is skipped, so the result may
    			// be shorter than the stored array.
    			jsono.put("scene", scenes.getJSONObject(i).getInt("id"));
    			jsono.put("weight", scenes.getJSONObject(i).getInt("weight"));
    			name_weight.put(jsono);
    		}catch (JSONException e){
    		}
    	}
        return name_weight;
    }

    public ErrorCode loadScene(byte[] sceneInfo) {
        // Bytes are decoded with the platform default charset.
        String jsonStr = new String(sceneInfo);
        try {
        	scenes = new JSONArray(jsonStr);
        } catch (JSONException e2) {
        	LeleLog.e("SceneWeight", "loadScene not valid json:" + jsonStr);
        	scenes = null;
            return ErrorCode.LOCAL_ENGINE_INIT_RES_FORMAT_ERROR;
        }
        return ErrorCode.NONE;
    }

    public void unloadScene() {
    	scenes = null;
    }
}
