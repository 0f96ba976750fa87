/*
 * Each check passes its argument straight back, so a call can wrap a value where it is assigned.
 */
package net.nend.android.util;

import android.content.Context;
import android.text.TextUtils;

/** Argument checks: each returns the value, or throws IllegalArgumentException with the message. */
public final class Validator {

  private Validator() {
  }

  public static Context requireContext(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context is null");
    }
    return context;
  }

  public static int requirePositive(int value, String message) {
    // Zero fails too, e.g. spot id 0.
    if (value <= 0) {
      throw new IllegalArgumentException(message);
    }
    return value;
  }

  public static String requireNotEmpty(String value, String message) {
    // TextUtils.isEmpty is true for null and "", so both fail; " " passes.
    if (TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException(message);
    }
    return value;
  }
}
