package net.nend.android.util;

import android.util.Log;

/** Debug messages of the SDK. */
public final class LogUtils {

  private LogUtils() {
  }

  public static void debug(String message) {
    // Every message goes out at debug level under the tag "NendSDK".
    Log.d("NendSDK", message);
  }
}
