/*
 * Device probes: isRooted looks for an su binary in two system paths. getSystemInfo runs getprop
 * and keeps four properties (release version, baseband version, build id and a release branch) in
 * a sorted map. It reads getprop's stdout line by line and extracts the bracketed value with a
 * regex, then reads stderr. Any stderr output makes it return null, while an exception returns
 * whatever was collected up to that point.
 */
package com.letv.tracker.util;

import com.letv.tracker2.log.TrackerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysUtil {

    /**
     * Returns true only when su exists in /system/bin or /system/xbin; if the check throws, it
     * returns false.
     */
    public static boolean isRooted() {
        boolean rooted = false;
        try {
            if (new File("/system/bin/su").exists() ||
                    new File("/system/xbin/su").exists()) {
                rooted = true;
            }
            return rooted;
        } catch (Exception e) {
            return rooted;
        }
    }

    public static Map<String, String> getSystemInfo() {
        // TreeMap returns the keys in sorted order when callers iterate over the result.
        Map<String, String> systemInfo = new TreeMap<String, String>();
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader errorReader = null;
        try {
            process = runtime.exec("getprop");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "utf-8"));
            String line = null;
            //[java.io.tmpdir]: [/tmp]
            Pattern p = Pattern.compile("\\[(.+?)\\]: \\[(.+?)\\]");
            while ((line = bufferedReader.readLine()) != null) {
                Matcher m = null;
                String key;
                String value;
                // The key is matched as a substring anywhere in the line, and the first branch
                // that matches wins. Because the map key is the fixed name, a later line
                // containing the same text replaces the earlier value.
                if (line.indexOf("ro.build.version.release") > -1) {
                    m = p.matcher(line);
                    if (m.find()) {
                        key = "ro.build.version.release";
                        // Group 2 is the value; the lazy match stops at the first closing bracket,
                        // so "[ro.build.id]: [ABC]" yields "ABC".
                        value = m.group(2);
                        systemInfo.put(key, value);
                    } else {
                        // Lines that contain the key but not the bracketed "[name]: [value]" form
                        // add no entry; an empty value such as "[x]: []" fails the regex and is
                        // skipped.
                        continue;
                    }
                } else if (line.indexOf("gsm.version.baseband") > -1) {
                    m = p.matcher(line);
                    if (m.find()) {
                        key = "gsm.version.baseband";
                        value = m.group(2);
                        systemInfo.put(key, value);
                    } else {
                        continue;
                    }
                } else if (line.indexOf("ro.build.id") > -1) {
                    m = p.matcher(line);
                    if (m.find()) {
                        key = "ro.build.id";
                        value = m.group(2);
                        systemInfo.put(key, value);
                    } else {
                        continue;
                    }
                } else if (line.indexOf("ro.letv.release.branch") > -1) {
                    m = p.matcher(line);
                    if (m.find()) {
                        key = "ro.letv.release.branch";
                        value = m.group(2);
                        systemInfo.put(key, value);
                    } else {
                        continue;
                    }
                }
            }
            // stderr is read after stdout has ended, so a full stdout pipe cannot block getprop
            // while this waits for stderr to close.
            String error = errorReader.readLine();
            // A single line on stderr counts as failure and throws away every collected property
            // by returning null.
            if (error != null) {
                //has error
                TrackerLog.error("AgnesTracker_AndroidSysUtil", "", error);
                return null;
            }
        } catch (Exception e) {
            // After an exception the partly filled map is still returned below, so callers can
            // receive fewer than four entries.
            TrackerLog.error("AgnesTracker_AndroidSysUtil", "", "Get System info failed", e);
        } finally {
            // Each close has its own try, so a failure closing one reader, or a reader still null
            // after an early exception, does not stop the other reader from being closed.
            try {
                bufferedReader.close();
            } catch (Exception e1) {
            }
            try {
                errorReader.close();
            } catch (Exception e1) {
            }
        }
        return systemInfo;
    }

}
