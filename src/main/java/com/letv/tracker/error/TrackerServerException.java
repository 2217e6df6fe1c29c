/*
 * Server-side tracker error; for example, message "send" with cause message "refused" becomes
 * "send # refused".
 */
package com.letv.tracker.error;

public class TrackerServerException extends TrackerException {
  public TrackerServerException(String message) {
    super(message);
  }

  public TrackerServerException(String message, Throwable cause) {
    super(message + " # " + cause.getMessage(), cause);
  }

  public TrackerServerException(Throwable cause) {
    super(cause);
  }
}
