/*
 * Static helpers for the login screens: the current country area, reading the SIM number without
 * its dialing prefix, a user-agent string, an installed-app check, input validators, clearing
 * input-method references and masking contact details. The public, mutable countryCode is shared
 * by getCurrentCountryArea, isUsCountry and isCnCountry, so changing it changes what all three
 * report. Country data comes from LoginPrefs and LoginApi. Dialing prefixes come from the asset
 * nativePhoneRegion.txt.
 */
package com.letv.loginsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.prefs.LoginPrefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneUtils {

    private static Intent pendingIntent;
    /**
     * Short country code, "CN" by default. It is compared case-sensitively against the stored area
     * and against the US and CN constants.
     */
    public static String countryCode = "CN";
    private static String usCode = "US";
    private static String cnCode = "CN";

    /**
     * When the stored area short name differs from countryCode, a lookup is started through
     * LoginApi. Either way, the returned bean is built from whatever LoginPrefs holds when the
     * next lines run.
     */
    public static CountryAreaBeanList.CountryAreaBean getCurrentCountryArea() {
        CountryAreaBeanList.CountryAreaBean currentAreaBean = new CountryAreaBeanList.CountryAreaBean();
        if (!countryCode.equals(LoginPrefs.getInstance().getCurrentAreaShortName())) {
            Logger.log("KLM", "Letvutils getCurrentDomainName");
            LoginApi.getInstance().getCurrentCountry(countryCode);
        }
        currentAreaBean.setCountryAreaId(LoginPrefs.getInstance().getCurrentAreaCode());
        currentAreaBean.setCountryAreaImage(LoginPrefs.getInstance().getCurrentAreaImageUrl());
        return currentAreaBean;
    }
    /**
     * 绑定手机去除国家的前缀
     *
     * @param context
     * @return
     */
    public static String stripCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = telephonyManager.getLine1Number();
        if (!TextUtils.isEmpty(line1Number) && line1Number.contains("+")) {
            String currentAreaCode = LoginPrefs.getInstance().getCurrentAreaCode();
            // For example, an area code of "0086" gives "86". If the code has no 0, lastIndexOf
            // returns -1 and the whole code is kept.
            String phonePreCode = currentAreaCode.substring(currentAreaCode.lastIndexOf("0") + 1);
            try {
                AssetManager am = context.getResources().getAssets();
                // Lines are joined with no separator and then split on commas, so entries must be
                // comma-separated. A line break alone does not separate two entries.
                InputStream is = am.open("nativePhoneRegion.txt");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bfr = new BufferedReader(isr);

                String line = "";
                String lines = "";
                while ((line = bfr.readLine()) != null)
                    lines += line;
                Logger.log("KLM", "assets text:==" + lines);
                String[] strArray = lines.split(",");
                for (int i = 0; i < strArray.length; i++) {
                    Logger.log("KLM", "strArray[i]:==" + strArray[i]);
                    // Compares each entry with the digits right after the first character. For
                    // example, "+8613812345678" with entry "86" matches substring(1, 3) and
                    // becomes "13812345678". The first match wins, so entry order matters. An
                    // entry longer than the number throws, and the catch below returns the number
                    // still holding its prefix.
                    if (strArray[i].equals(line1Number.substring(1, strArray[i].length() + 1))) {
                        line1Number = line1Number.substring(strArray[i].length() + 1);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.log("KLM", "exception:" + e);
            }
        }
        // Numbers that are null, empty or without a '+' come back unchanged.
        return line1Number;
    }


    /**
     * 构造 User-Agent
     */
    public static String buildUserAgent(String oldUserAgent, Context context) {
        // An empty or null agent is replaced by a fixed mobile browser string. The SDK marker is
        // then always appended, so the result never comes back empty.
        oldUserAgent = TextUtils.isEmpty(oldUserAgent)
                ? "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1"
                : oldUserAgent;
        // 追加第三方的User-Agent
        oldUserAgent += " letv.loginsdk.android";
        return oldUserAgent;
    }

    /**
     * Linear scan of the package names of installed applications. Returns false if the platform
     * gives back a null list.
     */
    public static boolean isAppInstalled(final Context context, final String packegeName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        if (packages == null) {
            return false;
        }
        for (int i = 0, N = packages.size(); i < N; i++) {
            ApplicationInfo packageTmp = packages.get(i);
            if (packegeName.equals(packageTmp.packageName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        } else {
            boolean isValid = email.matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
            return isValid;
        }
    }

    /**
     * Pattern.matches needs the whole input to match, not just part of it.
     */
    public static final boolean matchesRegex(String regex, String input) {
        return Pattern.matches(regex, input);
    }

    /**
     * Uses reflection to null the input-method manager's private view fields when they hold a view
     * from this context. The loop stops at the first field holding a view from another context. A
     * missing or inaccessible field is printed, and the loop moves on to the next name.
     */
    public static void clearInputMethodViews(final Context context) {
        if (context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String fieldNames[] = {"mCurRootView", "mServedView", "mNextServedView"};
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            try {
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj_get = field.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v = (View) obj_get;
                    if (v.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static boolean isUsCountry() {
        return usCode.equals(countryCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPasswordValid(String password) {
        if (password == null) {
            return false;
        } else {
            // Needs 6 to 16 characters from the class. For example, "abc123" passes, while "abc12"
            // (five characters) and any CJK character fail.
            if (Pattern.compile("^[a-zA-Z0-9!`_~!@#$%^&*()+-=|{}':;',//[//].<>/?]{6,16}$").matcher(password).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }


    public static boolean isCnCountry() {
        return cnCode.equals(countryCode);
    }

    public static boolean isUsernameValid(String userName) {
        if (userName == null) {
            return false;
        } else {
            // 4 to 32 characters made of underscore, ASCII letters and digits, or the CJK range
            // U+4E00–U+9FA5. "ab_中文" passes, and "abc" fails.
            if (Pattern.compile("[_0-9a-zA-Z\u4E00-\u9FA5]{4,32}$").matcher(userName).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        } else {
            // 1 to 50 ASCII digits. An empty string and a 51-digit string both return false.
            if (Pattern.compile("[0-9]{1,50}$").matcher(str).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike isNumeric, an empty string returns true and any Unicode digit is accepted. A null
     * input throws NullPointerException at length().
     */
    public static boolean isAllDigits(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String maskEmail(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
           return str.replaceAll("(\\w{2})(\\w+)(\\w{2})(@\\w+\\.[a-z]+(\\.[a-z]+)?)","$1****$3$4");
    }

    public static String maskPhone(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Example: "13812345678" becomes "138****5678". A run of fewer than eight digits does not
        // match and is left as is.
        return str.replaceAll("(\\d{3})(\\d+)(\\d{4})","$1****$3");
    }
}
