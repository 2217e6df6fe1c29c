/*
 * Wraps native key, encode, decode and shared-secret calls; each wrapper catches any Throwable and
 * gives null, 0 or no effect instead.
 */
package com.jd.smart.jdlink;

public class JDLinkBle
{
	public static class JDLinkBleHolder {
		public static final JDLinkBle instance = new JDLinkBle();
	}

	public JDLinkBle() {
	}

	public native void setLocalKey(String key);
	public void trySetLocalKey(String key) {
		try {
			setLocalKey(key);
		} catch (Throwable e) {
		}
	}

	public native void initKey(String pubKey, String privateKey);
	public void tryInitKey(String pubKey, String privateKey) {
		try {
			initKey(pubKey, privateKey);
		} catch (Throwable e) {
		}
	}

	public native byte[] getPublicKey();
	public byte[] tryGetPublicKey() {
		try {
			return getPublicKey();
		} catch (Throwable e) {
			// null marks failure, so callers check for it before using the bytes.
			return null;
		}
	}

	public native byte[] decodeForJdJoylink2Ble(byte[] data);
	public byte[] tryDecode(byte[] data) {
		try {
			return decodeForJdJoylink2Ble(data);
		} catch (Throwable e) {
			return null;
		}
	}

	public native byte[] encodeForJdJoylink2Ble(byte[] data);
	public byte[] tryEncode(byte[] data) {
		try {
			return encodeForJdJoylink2Ble(data);
		} catch (Throwable e) {
			return null;
		}
	}

	public native int sharedSecret(byte[] key);
	public int trySharedSecret(byte[] key) {
		try {
			return sharedSecret(key);
		} catch (Throwable e) {
			// Failure returns 0, which cannot be told apart from a native result of 0.
			return 0;
		}
	}

}
