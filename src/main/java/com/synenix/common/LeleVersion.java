/*
 * Supplies the fixed SDK version string sent as vnum in LeleApp's common payload.
 */
package com.synenix.common;

/**
 * 提供版本号信息。
 */
public class LeleVersion {

	/**
	 * 获取版本号
	 */
	public static String getVersion() {
		return "1.0.9.1";
	}
}
