package net.nend.android.network;

/** The ad API's answer: its HTTP status and body. */
public class ApiResponse {

  private final int statusCode;
  private final byte[] body;

  public ApiResponse(int statusCode, byte[] body) {
    this.statusCode = statusCode;
    // The array is kept as given, not copied, so the caller's later changes show through getBody.
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public byte[] getBody() {
    return body;
  }
}
