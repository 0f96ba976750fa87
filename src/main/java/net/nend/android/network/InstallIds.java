package net.nend.android.network;

import java.util.UUID;

/** An id for this install of the app, made once and then the same. */
final class InstallIds {

  private static String installId;

  private InstallIds() {
  }

  /**
   * Because this is synchronized, two first callers get the same id. The id lasts only as long as
   * the process.
   */
  static synchronized String get() {
    if (installId == null) {
      installId = UUID.randomUUID().toString();
    }
    return installId;
  }
}
