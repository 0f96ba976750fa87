package net.nend.android.internal.utilities.video;

/** Errors found on the client before or instead of an answer from the ad server. */
public enum NendVideoAdClientError {
  /**
   * This code is what NendException.getCode returns when the exception is built from this error.
   */
  NETWORK_IS_NOT_ACTIVE(1001, "Network is not active.");

  private final int code;
  private final String message;

  NendVideoAdClientError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
