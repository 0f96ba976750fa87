package net.nend.android.util;

import android.util.Log;

/** Logs the SDK's events with their values. */
public final class EventLogger {

  private EventLogger() {
  }

  public static void log(String event, Object value) {
    // A null value prints as "null".
    Log.d("EventLogger", event + ": " + value);
  }
}
