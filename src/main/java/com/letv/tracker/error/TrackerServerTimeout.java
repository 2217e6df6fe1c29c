/*
 * Timeout tracker error; the two-argument form builds its message as message, " # ", then the
 * cause's message.
 */
package com.letv.tracker.error;

public class TrackerServerTimeout extends TrackerException {
  public TrackerServerTimeout(String message) {
    super(message);
  }

  public TrackerServerTimeout(String message, Throwable cause) {
    super(message + " # " + cause.getMessage(), cause);
  }

  public TrackerServerTimeout(Throwable cause) {
    super(cause);
  }
}
