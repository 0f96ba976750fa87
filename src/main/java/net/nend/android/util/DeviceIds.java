package net.nend.android.util;

import android.content.Context;
import android.provider.Settings;

/** The device's id, which the ad request sends as its UID. */
public final class DeviceIds {

  private DeviceIds() {
  }

  public static String getDeviceId(Context context) {
    // This may return null, and the caller has to handle that.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
