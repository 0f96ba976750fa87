/*
 * Holds the host app's package name, version and placement id, set through the Builder and fixed
 * once build copies them; toJson turns them into the "app" object of an ad request.
 */
package net.nend.android.info;

import org.json.JSONException;
import org.json.JSONObject;

/** The app that shows the ad, and where in it the ad is placed. */
public final class AppInfo {

  private final String packageName;
  private final String version;
  private final String placementId;

  private AppInfo(Builder builder) {
    packageName = builder.packageName;
    version = builder.version;
    placementId = builder.placementId;
  }

  /**
   * org.json's put removes the key for a null value, so any field the builder never set is left
   * out of the object.
   */
  public JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put("packageName", packageName)
        .put("version", version)
        .put("placementId", placementId);
  }

  public static final class Builder {

    private String packageName;
    private String version;
    private String placementId;

    public Builder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public Builder setVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder setPlacementId(String placementId) {
      this.placementId = placementId;
      return this;
    }

    public AppInfo build() {
      return new AppInfo(this);
    }
  }
}
