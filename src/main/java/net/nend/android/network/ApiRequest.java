package net.nend.android.network;

import android.content.Context;

import net.nend.android.NendAdUserFeature;
import net.nend.android.info.AppInfo;
import net.nend.android.info.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** An ad request: the JSON body that is posted to the ad API. */
public class ApiRequest {

  private final DeviceInfo deviceInfo;
  private final AppInfo appInfo;
  private final String sdkName;
  private final String sdkVersion;
  private final long timestamp;
  private final NendAdUserFeature userFeature;
  private final int spotId;
  private final String apiKey;
  private final String uid;

  /**
   * deviceInfo must be assigned before uid, because the uid line reads it. If setDeviceInfo was
   * never called, this throws NullPointerException.
   */
  protected ApiRequest(Builder<?> builder) {
    deviceInfo = builder.deviceInfo;
    appInfo = builder.appInfo;
    sdkName = builder.sdkName;
    sdkVersion = builder.sdkVersion;
    timestamp = builder.timestamp;
    userFeature = builder.userFeature;
    spotId = builder.spotId;
    apiKey = builder.apiKey;
    // getUid refuses an empty UID and encodes the rest as the subclass does.
    uid = builder.getUid(deviceInfo.getUid());
  }

  /** A null value, such as no user feature, leaves its key out. */
  public JSONObject toJson() throws JSONException {
    // appInfo must be set, or appInfo.toJson throws NullPointerException. timestamp and spotId are
    // always sent, as 0 when unset. uid is the value getUid returned, not the raw device id.
    return new JSONObject()
        .put("device", deviceInfo.toJson())
        .put("app", appInfo.toJson())
        .put("sdkName", sdkName)
        .put("sdkVersion", sdkVersion)
        .put("timestamp", timestamp)
        .put("userFeature", userFeature == null ? null : userFeature.toJson())
        .put("spotId", spotId)
        .put("apiKey", apiKey)
        .put("uid", uid);
  }

  /**
   * The request builder: AdRequestBuilder's checked ids and URL parts, with the values that
   * buildRequest fills in. T is the subclass, so that the setters chain.
   */
  public abstract static class Builder<T extends Builder<T>> extends AdRequestBuilder {

    /**
     * build reads only the deviceInfo and appInfo given to the setters, never these builders.
     */
    protected final DeviceInfo.Builder deviceInfoBuilder = new DeviceInfo.Builder();
    protected final AppInfo.Builder appInfoBuilder = new AppInfo.Builder();
    private DeviceInfo deviceInfo;
    private AppInfo appInfo;
    private String sdkName;
    private String sdkVersion;
    private long timestamp;
    private NendAdUserFeature userFeature;

    protected Builder(Context context, int spotId, String apiKey) {
      super(context, spotId, apiKey);
    }

    /**
     * This cast is right only when T is the concrete subclass itself. Otherwise the setters'
     * return values fail when used as T.
     */
    @SuppressWarnings("unchecked")
    private T self() {
      return (T) this;
    }

    public T setDeviceInfo(DeviceInfo deviceInfo) {
      this.deviceInfo = deviceInfo;
      return self();
    }

    public T setAppInfo(AppInfo appInfo) {
      this.appInfo = appInfo;
      return self();
    }

    public T setSdkName(String sdkName) {
      this.sdkName = sdkName;
      return self();
    }

    public T setSdkVersion(String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return self();
    }

    public T setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return self();
    }

    public T setUserFeature(NendAdUserFeature userFeature) {
      this.userFeature = userFeature;
      return self();
    }

    /**
     * Nothing here is checked, and an unset timestamp goes out as 0.
     */
    public ApiRequest build() {
      return new ApiRequest(this);
    }
  }
}
