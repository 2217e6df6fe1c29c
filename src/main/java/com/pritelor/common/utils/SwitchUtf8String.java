/*
 * Decodes and re-encodes the path segments of HTTP URLs so that a path ends up UTF-8 encoded once.
 * getUtf8Str builds a URL for a local path from the device IP and Jninterface.LeGetHttpServerPort,
 * then optionally runs decodeUrl followed by utfURL, so already-encoded segments are not encoded
 * twice. Each split treats the first ten characters as fixed and looks for the first "/" after
 * them, so the scheme, host and port are copied unchanged. Empty segments are skipped, so "//"
 * collapses and a trailing "/" is dropped.
 */
package com.pritelor.common.utils;

import android.content.Context;

import com.pritelor.source.smartlink.jni.Jninterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SwitchUtf8String {
    public static final String TAG = SwitchUtf8String.class.getSimpleName();
    public String decodeUrl(String url) {
        String decodeUrl = null;
        if (url.startsWith("http:")){
            String urlTemp = url.substring(10);
            int startIndex = urlTemp.indexOf("/");
            if(startIndex != -1) {
                urlTemp = urlTemp.substring(startIndex);
                String urlTemp2 = url.substring(0,startIndex + 10);
                String[] segmentName = urlTemp.split("/");
                for(int i = 0; i < segmentName.length; i++) {
                    String strSeg = segmentName[i];
                    if(strSeg.length() > 0) {
                        try {
                            urlTemp2 += "/" + URLDecoder.decode(strSeg, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            // a literal '%' stays as it is; utfURL then escapes it
                            urlTemp2 += "/" + strSeg;
                        }
                    }
                }
                decodeUrl = urlTemp2;
            } else {
                // Null is also returned for any url that does not start with "http:".
                decodeUrl = null;
            }
        }
        return decodeUrl;
    }

    /**
     * Works like decodeUrl without the scheme check, so url needs at least ten characters; a
     * segment that fails to decode, such as "100%", is left out of the result.
     */
    public String decodeLocalUrl(String url) {
        String decodeUrl = null;
        String urlTemp = url.substring(10);
        int startIndex = urlTemp.indexOf("/");
        if(startIndex != -1) {
            urlTemp = urlTemp.substring(startIndex);
            String urlTemp2 = url.substring(0,startIndex + 10);
            String[] segmentName = urlTemp.split("/");
            for(int i = 0; i < segmentName.length; i++) {
                String strSeg = segmentName[i];
                if(strSeg.length() > 0) {
                    try {
                        urlTemp2 += "/" + URLDecoder.decode(strSeg, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            decodeUrl = urlTemp2;
        } else {
            decodeUrl = null;
        }
        return decodeUrl;
    }

    /**
     * Works like utfURL's http branch without the scheme check; with no "/" after the tenth
     * character, url is returned unchanged.
     */
    public String utfLocalURL(String url) throws UnsupportedEncodingException
    {
        String utf8Url = null;
            String urlTemp = url.substring(10);
            int startIndex = urlTemp.indexOf("/");
            if(startIndex != -1) {
                urlTemp = urlTemp.substring(startIndex);
                String urlTemp2 = url.substring(0,startIndex + 10);
                String[] segmentName = urlTemp.split("/");
                for(int i = 0; i < segmentName.length; i++) {
                    String strSeg = segmentName[i];
                    if(strSeg.length() > 0) {
                        urlTemp2 += "/" + URLEncoder.encode(strSeg, "utf-8");
                    }
                }
                utf8Url = urlTemp2;
            } else {
                utf8Url = url;
            }
        return utf8Url;
    }

    public String utfURL(String url) throws UnsupportedEncodingException
    {
        String utf8Url = null;
        if (url.startsWith("http:"))
        {
            String urlTemp = url.substring(10);
            int startIndex = urlTemp.indexOf("/");
            if(startIndex != -1) {
                urlTemp = urlTemp.substring(startIndex);
                String urlTemp2 = url.substring(0,startIndex + 10);
                String[] segmentName = urlTemp.split("/");
                for(int i = 0; i < segmentName.length; i++) {
                    String strSeg = segmentName[i];
                    if(strSeg.length() > 0) {
                        // URLEncoder uses form encoding, so "a b" becomes "a+b" and "é" becomes
                        // "%C3%A9"; "/" never reaches it, because segments are split on it.
                        urlTemp2 += "/" + URLEncoder.encode(strSeg, "utf-8");
                    }
                }
                utf8Url = urlTemp2;
            } else {
                utf8Url = url;
            }
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            int len = url.length();
            for (int i = 0; i < len; i++)
            {
                char c = url.charAt(i);

                // Non-http text keeps every ASCII character, spaces included, and encodes each
                // character above 127 separately, so "/é.mp3" becomes "/%C3%A9.mp3".
                if (c > 127) {
                    sb.append(URLEncoder.encode(String.valueOf(c), "utf-8"));
                } else {
                    sb.append(c);
                }
            }
            utf8Url = sb.toString();
        }
        return utf8Url;
    }

	/**
	 * Returns "" for a null context; with flag false, returns the built URL; with flag true,
	 * returns the decoded then re-encoded URL, or null when decodeUrl gives null or encoding
	 * throws.
	 */
	public static String getUtf8Str(Context ctx, String filePath, boolean flag) {
		
		if (ctx == null) {
			return "";
		}

		String strPath = "";
		if(!filePath.contains("http://"))
			strPath = "http://" + LetvUtils.getIpAddress(ctx) + ":" + Jninterface.LeGetHttpServerPort() + filePath;
		else {
			strPath = filePath;
		}
		
		if (!flag) {
			return strPath;
		} else {
			String urlEncoded = null;

			try {
                LetvLog.d(TAG,"getUtf8Str filePath =" + strPath);
                String decodeUrl = new SwitchUtf8String().decodeUrl(strPath);
                LetvLog.d(TAG,"getUtf8Str decodeUrl =" + decodeUrl);
				if(decodeUrl != null){
					urlEncoded = new SwitchUtf8String().utfURL(decodeUrl);
                    LetvLog.d(TAG,"getUtf8Str encodeUrl =" + urlEncoded);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return urlEncoded;
		}
	}
}
