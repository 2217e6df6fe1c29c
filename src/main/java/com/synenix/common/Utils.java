/*
 * Static helpers used across the SDK: string and URL checks, PCM validation and volume, joining
 * chunk lists into one array, GBK conversion, request signing, and reading bytes from assets, raw
 * resources or files. Failures are logged through LeleLog and mostly reported as null, false or an
 * empty string rather than thrown.
 */
package com.synenix.common;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 公共工具方法：字符串、PCM数据、资源读取与JNI库加载
 */
public class Utils {
	private static final String TAG = "Utils";

	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * An optional minus sign followed by digits, e.g. "12" or "-3".
	 */
	public static boolean isNumberString(String s) {
		// matches must fit the whole string, so "1a" and a lone "-" both fail.
		return !isEmptyString(s) && s.matches("-?\\d+");
	}

	public static boolean containsText(String text, String part) {
		return text != null && part != null && text.contains(part);
	}

	public static boolean StringIsURL(String s) {
		if (isEmptyString(s)) {
			return false;
		}
		try {
			URL url = new URL(s);
			return !isEmptyString(url.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static void SleepCatchException(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt is only logged: the sleep ends early and the thread's interrupted flag
			// stays cleared.
			LeleLog.printException(TAG, e);
		}
	}

	/**
	 * Loads lib<name>.so; a missing or broken library is logged and reported as false.
	 */
	public static boolean LoadJniLibraryCatchException(String name) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable e) {
			LeleLog.e(TAG, "load jni library " + name + " failed: " + e);
			return false;
		}
	}

	/**
	 * 16-bit PCM: null counts as an (empty) valid chunk, otherwise the length must be even.
	 */
	public static boolean IsValidPcm(byte[] data) {
		return data == null || data.length % 2 == 0;
	}

	/**
	 * Volume of 16-bit little-endian PCM as the mean energy in dB (0 for silence or no data).
	 */
	public static int GetWavVolume(byte[] data) {
		if (data == null || data.length < 2) {
			return 0;
		}
		double sum = 0;
		int samples = data.length / 2;
		for (int i = 0; i < samples; i++) {
			// The low byte is taken unsigned and the high byte signed, which gives the signed
			// sample; e.g. bytes 0x00, 0x80 give -32768. An odd trailing byte is ignored.
			short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		double mean = sum / samples;
		// Example: samples 100 and -100 give a mean of 10000, so 10*log10 gives 40 dB. A mean of
		// at most 1 returns 0, which also keeps the result non-negative.
		if (mean <= 1) {
			return 0;
		}
		return (int) (10 * Math.log10(mean));
	}

	public static byte[] combineByteArrayList(ArrayList<byte[]> list) {
		return combineBytes(list);
	}

	public static byte[] combineByteLinkedList(LinkedList<byte[]> list) {
		byte[] result = combineBytes(list);
		// The chunks are consumed: the caller queues what it keeps again.
		list.clear();
		return result;
	}

	private static byte[] combineBytes(List<byte[]> list) {
		// A null or empty list gives null, not an empty array. Null chunks are skipped, and the
		// total is summed first so only one array is allocated.
		if (list == null || list.isEmpty()) {
			return null;
		}
		int size = 0;
		for (byte[] item : list) {
			if (item != null) {
				size += item.length;
			}
		}
		byte[] result = new byte[size];
		int pos = 0;
		for (byte[] item : list) {
			if (item != null) {
				System.arraycopy(item, 0, result, pos, item.length);
				pos += item.length;
			}
		}
		return result;
	}

	public static float[] combineFloatArrayList(ArrayList<float[]> list) {
		// Same rules as combineBytes, applied to float chunks.
		if (list == null || list.isEmpty()) {
			return null;
		}
		int size = 0;
		for (float[] item : list) {
			if (item != null) {
				size += item.length;
			}
		}
		float[] result = new float[size];
		int pos = 0;
		for (float[] item : list) {
			if (item != null) {
				System.arraycopy(item, 0, result, pos, item.length);
				pos += item.length;
			}
		}
		return result;
	}

	public static byte[] getGbkArrayFromString(String s) {
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			LeleLog.printException(TAG, e);
			return null;
		}
	}

	public static String getUtf8StringFromGbkArray(byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "GBK");
		} catch (UnsupportedEncodingException e) {
			LeleLog.printException(TAG, e);
			return "";
		}
	}

	/**
	 * A positive id for one recognition session.
	 */
	public static long getUniqueId() {
		// Masking with Long.MAX_VALUE clears the sign bit of the random UUID's upper 64 bits.
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}

	/**
	 * Signs the request: "key=value" pairs in key order joined with '&', followed by the secret,
	 * as a lower-case MD5 hex string.
	 */
	public static String jsonToSignByKeySortString(JSONObject json, String secret) {
		List<String> keys = new ArrayList<String>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Values are appended as text; e.g. {b:2, a:"x"} with secret "s" signs "a=x&b=2s".
			builder.append(key).append('=').append(json.opt(key));
		}
		builder.append(secret);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(builder.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			LeleLog.printException(TAG, e);
			// An empty signature is returned if MD5 or UTF-8 is unavailable.
			return "";
		}
	}

	/**
	 * True when called from a JUnit test's own thread; dispatchers then deliver at once instead of
	 * posting to the main looper.
	 */
	public static boolean isRunWithJunit() {
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			// Only the calling thread's stack is checked, so a thread that a test starts itself is
			// not detected.
			if (element.getClassName().startsWith("org.junit.")) {
				return true;
			}
		}
		return false;
	}

	public static byte[] getFromAssets(Context context, String path) {
		try {
			return readAll(context.getAssets().open(path));
		} catch (IOException e) {
			LeleLog.printException(TAG, e);
			return null;
		}
	}

	/**
	 * The raw resource is looked up by its file name without extension.
	 */
	public static byte[] getFromResRaw(Context context, String fileName) {
		String name = fileName;
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole; e.g. "wake.bin" is looked up as
		// "wake".
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		// getIdentifier returns 0 when no raw resource has that name.
		if (id == 0) {
			LeleLog.e(TAG, "raw resource not found: " + fileName);
			return null;
		}
		try {
			return readAll(context.getResources().openRawResource(id));
		} catch (IOException e) {
			LeleLog.printException(TAG, e);
			return null;
		}
	}

	public static byte[] getFromSD(Context context, String path) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it is logged and
			// gives null.
			return readAll(new FileInputStream(new File(path)));
		} catch (IOException e) {
			LeleLog.printException(TAG, e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reading stops at the first count that is not positive. The finally block closes the
			// stream even when a read throws.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
