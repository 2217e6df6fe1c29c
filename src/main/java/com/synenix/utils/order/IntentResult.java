/*
 * Parses one routing result from JSON into a scene name, score, child flag, intent slots and text
 * outputs, and toJson writes them back out. The constructor fills defaults and copies the keys
 * that are present. It then derives sceneType from the name, scans the slots to set filledSlots
 * and valid, and stores the input text under the intent's text key.
 */
package com.synenix.utils.order;

import com.synenix.common.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentResult {

	private int isChild; // 是否为子路由的结果，默认为0(false)
	private int filledSlots; // 槽中填入的内容(非unspecified)的个数
	private boolean valid; // 该路由的结果是否有效，若是无效，说明槽中的某个域填写有问题
	private double score; // 该路由的置信度
	private String sceneName;// 路由名称
	private String sceneType;// 路由类别
	private String inputText; // 该路由对应的输入文本
	private JSONObject intent;
	private String nlgResult;
	private String fakeMultidialog;
	private String euiotResult;
	private int mtype;

	public IntentResult(String inputText, JSONObject resultJSON) {
		isChild = 0;
		filledSlots = 0;
		score = 0.0;
		valid = true;
		sceneName = "";
		sceneType = "";
		intent = new JSONObject();
		nlgResult = "";
		fakeMultidialog = "";
		euiotResult = "";
		mtype = 0;

		this.inputText = inputText;
		// A JSONException from any step ends the constructor early, so fields keep what was set so
		// far and text may not be added to intent.
		try {
			if (resultJSON != null) {
				if (resultJSON.has("scene_name")) {
					sceneName = resultJSON.getString("scene_name");
				}
				if (resultJSON.has("score")) {
					score = resultJSON.getDouble("score");
				}
				if (resultJSON.has("isChild")) {
					isChild = resultJSON.getInt("isChild");
				}
				if (resultJSON.has("mtype")) {
					mtype = resultJSON.getInt("mtype");
				}
				if (resultJSON.has("intent")) {
					intent = resultJSON.getJSONObject("intent");
				}
				if (resultJSON.has("nlg_result")) {
					nlgResult = resultJSON.getString("nlg_result");
				}
				if (resultJSON.has("euiot_result")) {
					euiotResult = resultJSON.getString("euiot_result");
				}
				if (resultJSON.has("fake_multidialog")) {
					fakeMultidialog = resultJSON.getString("fake_multidialog");
				}
			} else {
				// A null JSON gives <Unkown_Define>, which parseSceneType turns into the type
				// Unkown.
				sceneName = "<Unkown_Define>";
				score = 0.0;
			}

			parseSceneType();
			// 计算有效槽个数
			Iterator ite = intent.keys();
			// The text key is skipped. The first empty or error slot sets valid to false and stops
			// the count, and unspecified slots are not counted. For example, {city: beijing, date:
			// unspecified} gives filledSlots 1.
			while (ite.hasNext()) {
				String slotNm = (String) ite.next();
				if (slotNm.equals("text")) {
					continue;
				}
				String slotVal = intent.getString(slotNm);
				if (isEmptyOrError(slotVal)) {
					valid = false;
					break;
				} else if (isUnspecified(slotVal) == false) {
					filledSlots += 1;
				}
			}

			intent.put("text", inputText);
		} catch (JSONException e) {
		}
	}

	/**
	 * 判断当前字符串是否为空，或者表示服务器无效的内容
	 */
	public static boolean isEmptyOrError(final String strVal) {
		if (Utils.isEmptyString(strVal)) {
			return true;
		} else if (strVal.equalsIgnoreCase("error")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前槽是否为未填写(unspecified)
	 */
	public static boolean isUnspecified(final String strVal) {
		if (Utils.isEmptyString(strVal)) {
			return false;
		} else if (strVal.equalsIgnoreCase("unspecified")) {
			return true;
		} else {
			return false;
		}
	}

	private void parseSceneType() {
		if (Utils.isEmptyString(sceneName)) {
			return;
		}

		// Only names starting with < get a type. It is the text between < and the first
		// underscore, so <music_play> gives music. With no underscore it is the name without its
		// brackets, so <weather> gives weather.
		if (sceneName.startsWith("<")) {
			final int underlineIndex = sceneName.indexOf("_");
			sceneType = underlineIndex == -1 ? sceneName.substring(1).replace(
					">", "") : sceneName.substring(1, underlineIndex);
		}
	}

	public double getScore() {
		return score;
	}

	public boolean hasSameScore(IntentResult result) {
		// Uses exact double equality, the same test ScoreComparator uses for ties.
		return this.score == result.score;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isChild() {
		return isChild == 1 ? true : false;
	}

	// 转换为JSON对象
	public JSONObject toJson() {
		JSONObject resultJSON = new JSONObject();
		try {
			resultJSON.put("scene_name", sceneName);
			resultJSON.put("score", score);
			// isChild is written only when it equals 1, so any other value is left out of the
			// output.
			if (isChild()) {
				resultJSON.put("isChild", isChild);
			}
			resultJSON.put("intent", intent);

			resultJSON.put("nlg_result", nlgResult);
			resultJSON.put("fake_multidialog", fakeMultidialog);
			resultJSON.put("euiot_result", euiotResult);
			resultJSON.put("mtype", mtype);
		} catch (JSONException e) {
			// org.json rejects NaN or infinite doubles, so such a score makes this return null.
			return null;
		}
		return resultJSON;
	}
}
