package net.nend.android.exception;

import net.nend.android.internal.utilities.video.NendVideoAdClientError;

/** A failed ad load: a client error's code, or the server's status, with a message. */
public class NendException extends Exception {

  private final int code;

  public NendException(NendVideoAdClientError error) {
    // The client error's code and message become this exception's. For example, an inactive
    // network gives code 1001.
    this(error.getCode(), error.getMessage());
  }

  public NendException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
