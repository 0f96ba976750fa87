package net.nend.android.util;

/** Result codes of an ad request: SUCCESS is the HTTP status of a good answer. */
public enum ErrorCode {
  SUCCESS(200, "Success."),
  ERR_INVALID_SPOT_ID(1, "Invalid spot id."),
  ERR_INVALID_API_KEY(2, "Invalid api key.");

  private final int code;
  private final String message;

  ErrorCode(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage(String detail) {
    // For example, ERR_INVALID_SPOT_ID.getMessage("x") gives "Invalid spot id. x". A null detail
    // gives "Invalid spot id. null".
    return message + " " + detail;
  }
}
