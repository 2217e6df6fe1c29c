/*
 * Holds a province name array and a map from string keys to string arrays; both are replaceable
 * through setters and returned as live references.
 */
package com.zenromex.login.network.bean;

import java.util.HashMap;

public class AreaBean implements LetvBaseBean{
	private String[] province = null;
	/**
	 * Starts empty, but setmAreaMap can replace it with any map, including null.
	 */
	private HashMap<String, String[]> mAreaMap = new HashMap<String, String[]>();

	public String[] getProvince() {
		return province;
	}

	public HashMap<String, String[]> getmAreaMap() {
		return mAreaMap;
	}

	public void setProvince(String[] province) {
		this.province = province;
	}

	public void setmAreaMap(HashMap<String, String[]> mAreaMap) {
		this.mAreaMap = mAreaMap;
	}

}
