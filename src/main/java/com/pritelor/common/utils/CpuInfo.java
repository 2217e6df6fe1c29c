/*
 * Answers CPU questions. checkIfCPUx86 reads the ABI system property through reflection on
 * android.os.SystemProperties, and getArchType returns the fixed "32" string. The private helpers
 * test for 64-bit in two ways: by scanning the first line of /proc/cpuinfo, and by reading the
 * 16-byte ELF identification of libc.so and checking its class byte. Errors are logged through
 * LetvLog and become false or null results instead of exceptions.
 */
package com.pritelor.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class CpuInfo {

    public static final String CPU_ARCHITECTURE_TYPE_32 = "32";
    public static final String CPU_ARCHITECTURE_TYPE_64 = "64";
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
    private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
    private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";
    /**
     * In the ELF identification, byte 4 is the file class, and ELFCLASS64 (2) there marks a 64-bit
     * object.
     */
    private static final int EI_CLASS = 4;
    private static final int ELFCLASS64 = 2;

    public static boolean checkIfCPUx86() {
        // A substring test, so both "x86" and "x86_64" count as x86.
        String abi = getSystemProperty("ro.product.cpu.abi", "arm");
        return abi.contains("x86");
    }

    public static String getArchType() {
        return "32";
    }

    private static String getSystemProperty(String str, String def) {
        String sta = def;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getInt = classType.getMethod("get", new Class[]{String.class, String.class});
            // The default handed to SystemProperties.get is the empty string, so def is returned
            // only when the reflective call throws, and an unset key yields "".
            sta = (String)getInt.invoke(classType, new Object[]{str, ""});
        } catch (Exception e) {
            LetvLog.d("getSystemProperty", "key = " + str + ", error = " + e.getMessage());
        }

        LetvLog.d("getSystemProperty", str + " = " + sta);
        return sta;
    }

    private static boolean isCPUInfo64() {
        boolean b64bit = false;
        File cpuInfoFile = new File("/proc/cpuinfo");
        if(cpuInfoFile.exists()) {
            FileInputStream is = null;
            BufferedReader br = null;

            try {
                is = new FileInputStream(cpuInfoFile);
                br = new BufferedReader(new InputStreamReader(is), 512);
                String line = br.readLine();
                // Only the first line is examined, lower-cased with Locale.US; for example
                // "Processor : AArch64 Processor" becomes "processor : aarch64 processor", which
                // contains "arch64".
                if(line != null && line.length() > 0 && line.toLowerCase(Locale.US).contains("arch64")) {
                    b64bit = true;
                    LetvLog.d("###############isCPUInfo64()", "/proc/cpuinfo contains is arch64");
                } else {
                    LetvLog.d("###############isCPUInfo64()", "/proc/cpuinfo is not arch64");
                }
            } catch (Throwable t) {
                LetvLog.d("###############isCPUInfo64()", "read /proc/cpuinfo error = " + t.toString());
            } finally {
                // The reader is closed before the underlying stream, and each close has its own
                // catch so one failure does not skip the other.
                if(br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return b64bit;
    }

    private static boolean isLibc64() {
        File libc = new File("/system/lib/libc.so");
        String path = "";
        boolean b64Bit;

        byte[] e_indent;
        // The 32-bit library path is tried first, and it counts as 64-bit only if its class byte
        // is 2. Otherwise the lib64 copy is checked the same way.
        if(libc.exists() && (e_indent = readELFHeadrIndentArray(libc)) != null && e_indent[4] == 2) {
            path = "/system/lib/libc.so";
            b64Bit = true;
        } else {
            libc = new File("/system/lib64/libc.so");
            if(libc.exists()) {
                e_indent = readELFHeadrIndentArray(libc);
                // Returns early, so no log line is written for the negative case.
                if(e_indent == null || e_indent[4] != 2) {
                    b64Bit = false;
                    return b64Bit;
                }

                b64Bit = true;
                path = "/system/lib64/libc.so";
            } else {
                b64Bit = false;
            }
        }

        if(b64Bit) {
            LetvLog.d("###############isLibc64()", path + " is 64bit");
        }

        return b64Bit;
    }

    private static byte[] readELFHeadrIndentArray(File file) {
        if(file == null || !file.exists()) {
            return null;
        }

        FileInputStream is = null;

        byte[] result;
        try {
            is = new FileInputStream(file);
            byte[] e_indent = new byte[16];
            // One read call; a file shorter than 16 bytes, or a read that returns fewer bytes,
            // yields null rather than a partial header.
            int nleaveLenght = is.read(e_indent, 0, e_indent.length);
            if(nleaveLenght != e_indent.length) {
                LetvLog.e("readELFHeadrIndentArray", "Error: e_indent lenght should be 16, but actual is " + nleaveLenght);
                return null;
            }

            result = e_indent;
        } catch (Throwable t) {
            LetvLog.e("readELFHeadrIndentArray", "Error:" + t.toString());
            return null;
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

}
