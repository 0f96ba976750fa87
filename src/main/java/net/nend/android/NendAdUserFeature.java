package net.nend.android;

import java.util.Map;

import org.json.JSONObject;

/** Targeting data that the app hands to a loader: named features sent with each ad request. */
public final class NendAdUserFeature {

  private final JSONObject features;

  public NendAdUserFeature(Map<String, String> features) {
    // The entries are copied now, so later changes to the map are not sent.
    this.features = new JSONObject(features);
  }

  public JSONObject toJson() {
    return features;
  }
}
