/*
 * Wraps native random, key-making, secret-key, session-key, CRC and AES calls in try wrappers that
 * return null, or 0 for the CRC, when the native call throws. By parameter names, secretKey takes
 * a private and a public key and sessionKey takes a secret key with a random32 value, so callers
 * pass byte arrays from one call into the next.
 */
package com.jd.smart.jdlink;

import com.jd.smart.jdlink.model.EccKeyInfo;

public class JDLinkSoftAp
{
	public static class JDLinkSoftApHolder {
		public static final JDLinkSoftAp instance = new JDLinkSoftAp();
	}

	public JDLinkSoftAp() {
	}

	public native byte[] random32();
	public byte[] tryRandom32() {
		try {
			return random32();
		} catch (Throwable e) {
			return null;
		}
	}

	public native EccKeyInfo uEccMakeKey(EccKeyInfo keyinfo);
	/**
	 * Hands the given key info to the native call and returns its result, or null on failure.
	 */
	public EccKeyInfo tryMakeEccKey(EccKeyInfo keyinfo) {
		try {
			return uEccMakeKey(keyinfo);
		} catch (Throwable e) {
			return null;
		}
	}

	public native byte[] secretKey(byte[] priv_key, byte[] pub_key);
	public byte[] trySecretKey(byte[] priv_key, byte[] pub_key) {
		try {
			return secretKey(priv_key, pub_key);
		} catch (Throwable e) {
			return null;
		}
	}

	public native byte[] sessionKey(byte[] secret_key, byte[] random32);
	public byte[] trySessionKey(byte[] secret_key, byte[] random32) {
		try {
			return sessionKey(secret_key, random32);
		} catch (Throwable e) {
			return null;
		}
	}

	public native short packCRC(byte[] data, int write_offset);
	public short tryPackCrc(byte[] data, int write_offset) {
		try {
			return packCRC(data, write_offset);
		} catch (Throwable e) {
			// A thrown error yields 0, the same as a native CRC of 0, so this return alone cannot
			// signal failure.
			return 0;
		}
	}

	public native byte[] packCRCZoomIN(byte[] data);
	public byte[] tryPackCrcZoomIn(byte[] data) {
		try {
			return packCRCZoomIN(data);
		} catch (Throwable e) {
			return null;
		}
	}

	public native byte[] packCRCZoomOUT(byte[] data);
	public byte[] tryPackCrcZoomOut(byte[] data) {
		try {
			return packCRCZoomOUT(data);
		} catch (Throwable e) {
			return null;
		}
	}


	public native byte[] aesEncode(byte[] input, byte[] sk);
	public byte[] tryAesEncode(byte[] input, byte[] sk) {
		try {
			return aesEncode(input, sk);
		} catch (Throwable e) {
			// Encode and decode failures both come back as null, so results need a null check.
			return null;
		}
	}

	public native byte[] aesDecode(byte[] input, byte[] sk);
	public byte[] tryAesDecode(byte[] input, byte[] sk) {
		try {
			return aesDecode(input, sk);
		} catch (Throwable e) {
			return null;
		}
	}
}
