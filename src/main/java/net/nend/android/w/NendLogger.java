package net.nend.android.w;

import android.util.Log;

/** Writes the SDK's errors to the Android log. */
public final class NendLogger {

  private static final String TAG = "NendLogger";

  private NendLogger() {
  }

  public static void logError(LogCode code, Throwable e) {
    // The code's name is the message; a null code throws NullPointerException here.
    Log.e(TAG, code.name(), e);
  }
}
