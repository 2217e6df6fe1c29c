/*
 * Holds one relay message (an integer type, a text payload and a version string) and serialises it
 * as a JSON object with the keys type, msg and version. It yields an empty string if serialisation
 * fails.
 */
package com.synenix.speech.session;

import org.json.JSONException;
import org.json.JSONObject;

class ProtocolMessage {
	private int type = -1;
	private String message = "";
	private String version = "";

	public void setType(int type) {
		this.type = type;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("msg", message);
			json.put("version", version);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
