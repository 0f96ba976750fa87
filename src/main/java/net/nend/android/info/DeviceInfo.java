/*
 * Collects what the ad request says about the device: the Builder gathers each value, build copies
 * them into the fixed fields, and toJson writes all but the UID, which ApiRequest reads through
 * getUid to encode on its own. The display is nested under "display" as DisplayInfo's own object.
 */
package net.nend.android.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device that asks for an ad. The UID is kept apart from the JSON: the request encodes it
 * before it is sent.
 */
public final class DeviceInfo {

  private final int osType;
  private final String osVersion;
  private final String model;
  private final String userAgent;
  private final String language;
  private final int orientation;
  private final DisplayInfo displayInfo;
  private final int mediaVolume;
  private final String carrier;
  private final boolean wifi;
  private final String uid;

  private DeviceInfo(Builder builder) {
    osType = builder.osType;
    osVersion = builder.osVersion;
    model = builder.model;
    userAgent = builder.userAgent;
    language = builder.language;
    orientation = builder.orientation;
    displayInfo = builder.displayInfo;
    mediaVolume = builder.mediaVolume;
    carrier = builder.carrier;
    wifi = builder.wifi;
    uid = builder.uid;
  }

  public String getUid() {
    return uid;
  }

  /**
   * Strings the builder left null drop their keys, since org.json's put removes a null value,
   * while unset numbers go out as 0 and wifi as false. displayInfo has no such default: its toJson
   * is called, so a DeviceInfo built without setDisplayInfo throws NullPointerException here.
   */
  public JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put("osType", osType)
        .put("osVersion", osVersion)
        .put("model", model)
        .put("userAgent", userAgent)
        .put("language", language)
        .put("orientation", orientation)
        .put("display", displayInfo.toJson())
        .put("mediaVolume", mediaVolume)
        .put("carrier", carrier)
        .put("wifi", wifi);
  }

  /**
   * The builder starts every int at 0, the flag at false and the rest at null; setters return this
   * so calls chain, and build can be called again for another copy with the values set so far.
   */
  public static final class Builder {

    private int osType;
    private String osVersion;
    private String model;
    private String userAgent;
    private String language;
    private int orientation;
    private DisplayInfo displayInfo;
    private int mediaVolume;
    private String carrier;
    private boolean wifi;
    private String uid;

    public Builder setOsType(int osType) {
      this.osType = osType;
      return this;
    }

    public Builder setOsVersion(String osVersion) {
      this.osVersion = osVersion;
      return this;
    }

    public Builder setModel(String model) {
      this.model = model;
      return this;
    }

    public Builder setUserAgent(String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    public Builder setLanguage(String language) {
      this.language = language;
      return this;
    }

    public Builder setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    public Builder setDisplayInfo(DisplayInfo displayInfo) {
      this.displayInfo = displayInfo;
      return this;
    }

    public Builder setMediaVolume(int mediaVolume) {
      this.mediaVolume = mediaVolume;
      return this;
    }

    public Builder setCarrier(String carrier) {
      this.carrier = carrier;
      return this;
    }

    public Builder setWifi(boolean wifi) {
      this.wifi = wifi;
      return this;
    }

    public Builder setUid(String uid) {
      this.uid = uid;
      return this;
    }

    public DeviceInfo build() {
      return new DeviceInfo(this);
    }
  }
}
