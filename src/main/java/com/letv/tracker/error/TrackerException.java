/*
 * Unchecked base for tracker errors, so callers need not declare it; each constructor passes
 * straight to RuntimeException.
 */
package com.letv.tracker.error;

public class TrackerException extends RuntimeException {
  public TrackerException(String message) {
    super(message);
  }

  public TrackerException(String message, Throwable cause) {
    super(message, cause);
  }

  public TrackerException(Throwable cause) {
    super(cause);
  }
}
