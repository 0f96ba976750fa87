package net.nend.android.util;

/** Names of the manifest meta-data that override parts of the ad API's URL. */
public enum ConfigKey {
  /**
   * Each key is the meta-data name exactly as written in the manifest.
   */
  ADSCHEME("AdScheme"),
  ADAUTHORITY("AdAuthority"),
  ADPATH("AdPath");

  private final String key;

  ConfigKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
