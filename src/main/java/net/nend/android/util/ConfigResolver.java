package net.nend.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads settings from the app's manifest meta-data. */
public final class ConfigResolver {

  private ConfigResolver() {
  }

  /** The meta-data value for the key, or the default when the manifest does not set it. */
  public static String resolve(Context context, String key, String defaultValue) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      // getString also returns the default when the value is not a string. For example,
      // android:value="123" is stored as an int, so the default is returned.
      return metaData == null ? defaultValue : metaData.getString(key, defaultValue);
    } catch (PackageManager.NameNotFoundException e) {
      return defaultValue;
    }
  }
}
