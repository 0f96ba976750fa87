/*
 * Checks AdRequestBuilder through TextAdRequest: bad spot ids and keys are refused with their
 * value in the message, URL parts come from manifest meta-data or the builder's defaults, and
 * getUid refuses null and empty ids.
 */
package net.nend.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import example.FetchAdExample.TextAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void badSpotIdAndApiKeyAreRefusedWithTheValue() {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> new TextAdRequest(context, 0, "key-1"));
    // The message holds the value, e.g. "spot id : 0"; 0 fails since the id must be positive.
    assertTrue(e.getMessage(), e.getMessage().contains("spot id : 0"));
    e = assertThrows(IllegalArgumentException.class, () -> new TextAdRequest(context, 1, ""));
    assertTrue(e.getMessage(), e.getMessage().contains("api key : "));
  }

  @Test
  public void urlPartsComeFromMetaDataElseDefaults() {
    // Without meta-data, scheme is "https" and authority and path come from getHost and
    // getApiPath.
    TextAdRequest request = new TextAdRequest(context, 1, "key-1");
    assertEquals("https", request.scheme);
    assertEquals("api.example", request.authority);
    assertEquals("/v2/ad.json", request.path);

    Bundle metaData = new Bundle();
    metaData.putString("AdScheme", "http");
    metaData.putString("AdAuthority", "test.example");
    metaData.putString("AdPath", "/test");
    // The shadow's package info is changed in place; a new request is then built so that its
    // constructor reads the new values.
    shadowOf(context.getPackageManager())
        .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    request = new TextAdRequest(context, 1, "key-1");
    assertEquals("http", request.scheme);
    assertEquals("test.example", request.authority);
    assertEquals("/test", request.path);
  }

  @Test
  public void getUidRefusesNullAndEmpty() {
    TextAdRequest request = new TextAdRequest(context, 1, "key-1");
    assertThrows(IllegalArgumentException.class, () -> request.getUid(null));
    assertThrows(IllegalArgumentException.class, () -> request.getUid(""));
    // Any other id goes through encodeUid, here "a" to "uid-a".
    assertEquals("uid-a", request.getUid("a"));
  }
}
