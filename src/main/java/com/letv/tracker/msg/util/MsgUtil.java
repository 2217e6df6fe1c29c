/*
 * Static helpers for message files. One process-wide base directory is kept, and setBaseDir
 * derives and creates its "unsent" subdirectory. A temp directory is kept separately. Other
 * helpers read a big-endian int and find the first unused indexed file name. All directory fields
 * are shared statics, so getUnsentDir returns null until setBaseDir has run.
 */
package com.letv.tracker.msg.util;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker2.log.TrackerLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 消息文件的实用方法。
 *
 */
public class MsgUtil {
  private static String baseDir;
  private static String tempDir;
  private static String unsentDir;

  /**
   * 读取int值。
   *
   * @param in InputStream
   * @return int
   * @throws IOException IOException
   */
  public static int readInt(InputStream in) throws IOException {
    int b1;
    int b2;
    int b3;
    int b4;
    b1 = in.read();
    b2 = in.read();
    b3 = in.read();
    b4 = in.read();
    // The OR of the four bytes is negative only if a read returned -1, meaning the stream ended
    // before four bytes arrived.
    if ((b1 | b2 | b3 | b4) < 0) {
      throw new TrackerException("Failed to read a int value from file,"
          + " reach the end of the file.");
    }
    // The first byte is the most significant; for example, bytes 0, 0, 1, 2 give 258.
    return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
  }

  public static synchronized String getTempDir() {
    return tempDir;
  }

  public static synchronized void setTempDir(String tempDir) {
    MsgUtil.tempDir = tempDir;
  }

  public static String getBaseDir() {
    return baseDir;
  }

  /**
   * 设置基本路径。
   *
   * @param baseDir
   * 基本路径
   */
  public static void setBaseDir(String baseDir) {
    MsgUtil.baseDir = baseDir;
    unsentDir = baseDir + "/unsent";
    File unsentDirObj = new File(unsentDir);

    if (!unsentDirObj.exists()) {
      // A failed mkdirs is only logged, so a caller may still get an unsent path that does not
      // exist.
      if (unsentDirObj.mkdirs()) {
        TrackerLog.debug("AgnesTracker_MsgUtl", "", "path:"+unsentDir + " create success");
      } else {
        TrackerLog.debug("AgnesTracker_MsgUtl", "", "path:"+unsentDir + " create fail");
      }
    }
  }

  public static String getUnsentDir() {
    return unsentDir;
  }

  /**
   * 获取文件的名字。
   * @param prefix
   * 文件名的前缀
   * @return
   * 尚不存在的文件名
   */
  public static String nextFreeName(String prefix) {
    String uri = prefix + "_";
    // the index only advances once the candidate is known to exist
    for (int index = 0; ; ) {
      // For prefix "msg", candidates are msg_0, msg_1 and so on; if msg_0 and msg_1 exist, msg_2
      // is returned.
      String pathUri = uri + Integer.toString(index);
      try {
        File file = new File(pathUri);
        boolean exists = file.exists();
        if (!exists) {
          return pathUri;
        }
        index++;
      } catch (Exception e) {
        TrackerLog.error("AgnesTracker_MsgUtl", "",
            "failed to get filename");
      }
    }
  }
}
