package net.nend.android.network;

/** Addresses of the ad API. */
public final class ApiUrls {

  public static final String API_NEND2 = "https://api.example/v2/ad.json";

  /**
   * This class holds constants only and is never instantiated.
   */
  private ApiUrls() {
  }
}
