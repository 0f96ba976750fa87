package net.nend.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/** Permission checks for the app that hosts the SDK. */
public final class PermissionUtils {

  private PermissionUtils() {
  }

  public static boolean hasPermission(Context context, String permission) {
    // This is true only for PERMISSION_GRANTED. A denied permission, or one the manifest does not
    // declare, gives false.
    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
