/*
 * Builds ad API requests from device and app state. The static buildRequest fills the device and
 * app sub-builders of an ApiRequest.Builder from Build constants, resources, system services and
 * package info. It then adds the SDK name, version, timestamp and user features before building.
 * Each instance holds a validated context, spot id and API key, plus a scheme, authority and path
 * taken from configuration or else from defaults and the subclass hooks.
 */
package net.nend.android.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.util.Locale;

import net.nend.android.NendAdUserFeature;
import net.nend.android.util.Validator;
import net.nend.android.util.ErrorCode;
import net.nend.android.util.ConfigKey;
import net.nend.android.util.ConfigResolver;
import net.nend.android.util.DeviceIds;
import net.nend.android.info.DeviceInfo;
import net.nend.android.info.AppInfo;
import net.nend.android.info.DisplayInfo;
import net.nend.android.permission.PermissionUtils;

public abstract class AdRequestBuilder {

  /**
   * Shared by every instance and filled once per process by getUserAgent; it is looked up again
   * only while it is empty.
   */
  private static String userAgent;
  protected final Context context;
  protected final String apiKey;
  protected final int spotId;
  protected final String scheme;
  protected final String authority;
  protected final String path;

  /**
   * Validation runs first, so a missing context, a spot id that is not positive or an empty API
   * key fails before any configuration lookup. Scheme falls back to https, while authority and
   * path fall back to getHost and getApiPath, which are therefore called during construction.
   */
  public AdRequestBuilder(Context context, int spotId, String apiKey) {
    this.context = Validator.requireContext(context);
    this.spotId =
        Validator.requirePositive(
            spotId, ErrorCode.ERR_INVALID_SPOT_ID.getMessage("spot id : " + spotId));
    this.apiKey =
        Validator.requireNotEmpty(
            apiKey, ErrorCode.ERR_INVALID_API_KEY.getMessage("api key : " + apiKey));
    this.scheme =
        ConfigResolver.resolve(this.context, ConfigKey.ADSCHEME.getKey(), "https");
    this.authority =
        ConfigResolver.resolve(this.context, ConfigKey.ADAUTHORITY.getKey(), getHost());
    this.path = ConfigResolver.resolve(this.context, ConfigKey.ADPATH.getKey(), getApiPath());
  }

  public abstract String getApiPath();

  public abstract String getHost();

  public abstract String encodeUid(String uid);

  /**
   * Reads device state at call time, so volume, orientation, carrier and Wi-Fi reflect the moment
   * of building. Fields set on the builder earlier, such as the uid, are left as they are.
   */
  public static ApiRequest buildRequest(Context context, ApiRequest.Builder<?> builder,
      NendAdUserFeature feature, boolean isWifi, String placementId) {
    DeviceInfo deviceInfo = builder.deviceInfoBuilder
        .setOsType(2)
        .setOsVersion(Build.VERSION.RELEASE)
        .setModel(Build.MODEL)
        .setUserAgent(getUserAgent(context))
        .setLanguage(getLanguage(context))
        .setOrientation(getOrientation(context))
        .setDisplayInfo(getDisplayInfo(context))
        .setMediaVolume(getMediaVolume(context))
        .setCarrier(getCarrierName(context))
        .setWifi(isWifi)
        .build();
    AppInfo appInfo = builder.appInfoBuilder
        .setPackageName(context.getPackageName())
        .setVersion(getAppVersion(context))
        .setPlacementId(placementId)
        .build();

    builder.setDeviceInfo(deviceInfo).setAppInfo(appInfo)
        .setSdkName("Nend SDK")
        .setSdkVersion("9.0.0")
        .setTimestamp(System.currentTimeMillis())
        .setUserFeature(feature);
    return builder.build();
  }

  private static String getLanguage(Context context) {
    Locale locale;
    // From API 24 the configuration holds a locale list whose first entry is the primary locale;
    // older releases expose only the single locale field. Only the language part is returned, so a
    // ja_JP locale yields ja.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = context.getResources().getConfiguration().getLocales().get(0);
    } else {
      locale = context.getResources().getConfiguration().locale;
    }

    return locale.getLanguage();
  }


  /**
   * Returns the music stream's volume index, from 0 up to that stream's maximum, not a percentage;
   * without an audio service it reports 0.
   */
  static int getMediaVolume(Context context) {
    int volume = 0;
    AudioManager audioManager =
        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    return volume;
  }

  private static int getOrientation(Context context) {
    boolean isPortrait =
        context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // Any orientation other than portrait maps to 2, so landscape and undefined both give 2 and
    // only portrait gives 1.
    return isPortrait ? 1 : 2;
  }

  private static DisplayInfo getDisplayInfo(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new DisplayInfo
        .Builder()
        .setWidth(metrics.widthPixels)
        .setHeight(metrics.heightPixels)
        .setDensityDpi(metrics.densityDpi)
        .build();
  }

  private static String getUserAgent(Context context) {
    // Creating a WebView is costly, so it is done only while nothing is cached, and the view is
    // destroyed right after its default user agent string is read.
    if (TextUtils.isEmpty(userAgent)) {
      WebView webView = new WebView(context);
      userAgent = webView.getSettings().getUserAgentString();
      webView.destroy();
    }

    return userAgent;
  }

  private static String getAppVersion(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo info;
      // API 33 added the flags-object overload; flags of 0 request no extra package data, since
      // only versionName is read.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        info =
            packageManager.getPackageInfo(
                context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
      } else {
        info = packageManager.getPackageInfo(context.getPackageName(), 0);
      }

      return info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the version is sent as an empty string.
      return "";
    }
  }

  protected String getInstallId() {
    return InstallIds.get();
  }

  protected String getDeviceId() {
    return DeviceIds.getDeviceId(context);
  }

  protected String getModel() {
    return Build.MODEL;
  }

  protected String getOsName() {
    return "android";
  }

  protected String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  protected String getDeviceName() {
    return Build.DEVICE;
  }

  protected String getSdkVersion() {
    return "9.0.0";
  }

  protected String getPackageName() {
    return context.getPackageName();
  }

  /**
   * Either phone-state permission is enough. Without both, or without a telephony service, the
   * carrier is null.
   */
  static String getCarrierName(Context context) {
    if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
        || PermissionUtils.hasPermission(context, Manifest.permission.READ_BASIC_PHONE_STATE)) {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    return null;
  }

  /**
   * Null and empty ids are rejected with IllegalArgumentException before the subclass encoder sees
   * them; any other id is returned as encodeUid transforms it.
   */
  public String getUid(String uid) {
    if (TextUtils.isEmpty(uid)) {
      throw new IllegalArgumentException("UID is invalid. uid : " + uid);
    }
    return encodeUid(uid);
  }
}
