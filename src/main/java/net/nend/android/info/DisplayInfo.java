/*
 * Carries the screen's width, height and density from its Builder into a small JSON object that
 * DeviceInfo nests under "display".
 */
package net.nend.android.info;

import org.json.JSONException;
import org.json.JSONObject;

/** The screen's size in pixels and its density. */
public final class DisplayInfo {

  private final int width;
  private final int height;
  private final int densityDpi;

  private DisplayInfo(Builder builder) {
    width = builder.width;
    height = builder.height;
    densityDpi = builder.densityDpi;
  }

  public JSONObject toJson() throws JSONException {
    // The density goes out under the key "dpi"; a value never set is sent as 0, e.g. a builder
    // with only setWidth(720) gives width 720, height 0, dpi 0.
    return new JSONObject().put("width", width).put("height", height).put("dpi", densityDpi);
  }

  public static final class Builder {

    private int width;
    private int height;
    private int densityDpi;

    public Builder setWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

    public Builder setDensityDpi(int densityDpi) {
      this.densityDpi = densityDpi;
      return this;
    }

    public DisplayInfo build() {
      return new DisplayInfo(this);
    }
  }
}
