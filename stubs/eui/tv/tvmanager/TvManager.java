package eui.tv.tvmanager;

/**
 * Stand-in for the TV system API eui.tv.tvmanager.TvManager (a TV firmware service, not served
 * anywhere). Used by com.synenix.common.LeleDevice on TV devices for the device MAC and serial
 * number. Not being on a TV, it has neither: both come back null and LeleDevice falls back to
 * the Wi-Fi MAC and ANDROID_ID.
 */
public class TvManager {
	public static String getMac() {
		return null;
	}

	public static String getSn() {
		return null;
	}
}
