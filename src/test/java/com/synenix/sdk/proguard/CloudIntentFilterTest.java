/*
 * Feeds CloudRecogTask.filterOrderActions a JSON array of scored scene candidates and checks which
 * survive, in what order and how the kept entries are reshaped. It also checks that text which is
 * not JSON gives an empty string.
 */
package com.synenix.sdk.proguard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CloudIntentFilterTest {
	@Test
	public void keepsOnlyTheValidCandidatesWithTheBestScore() throws Exception {
		// The two 0.9 candidates tie for the best score among the valid ones, the 0.4 music
		// candidate falls below it and the 0.95 weather candidate is dropped, so two remain.
		JSONArray candidates = new JSONArray()
				.put(new JSONObject().put("scene_name", "<music_play>").put("score", 0.4)
						.put("intent", new JSONObject().put("song", "unspecified")))
				.put(new JSONObject().put("scene_name", "<euiot_control>").put("score", 0.9)
						.put("intent", new JSONObject().put("device", "灯").put("action", "打开"))
						.put("euiot_result", new JSONObject().put("houseId", "house-1")))
				.put(new JSONObject().put("scene_name", "<euiot_scene>").put("score", 0.9)
						.put("intent", new JSONObject().put("scene", "回家")))
				// a slot the server could not fill makes the candidate invalid, whatever its score
				.put(new JSONObject().put("scene_name", "<weather>").put("score", 0.95)
						.put("intent", new JSONObject().put("city", "error")));

		JSONArray kept = new JSONArray(new CloudRecogTask().filterOrderActions("打开灯", candidates.toString()));

		assertEquals(2, kept.length());
		assertEquals("<euiot_control>", kept.getJSONObject(0).getString("scene_name"));
		// The kept candidates keep their input order.
		assertEquals("<euiot_scene>", kept.getJSONObject(1).getString("scene_name"));
		// the command text joins the intent slots, and the device reply travels as text
		assertEquals("打开灯", kept.getJSONObject(0).getJSONObject("intent").getString("text"));
		assertEquals("house-1", new JSONObject(kept.getJSONObject(0).getString("euiot_result")).getString("houseId"));
		// Unparsable input is expected to give an empty string instead of an exception.
		assertEquals("", new CloudRecogTask().filterOrderActions("打开灯", "not json"));
	}
}
