/*
 * Robolectric tests that load a text ad through TextAdLoader from a local HTTPS server, which
 * answers from a temporary folder and records each request body. Before each test, the device's
 * Android ID is set, the process-wide NetworkChecker is started again on this test's context, and
 * a new loader is built. Tests that expect a request call bringNetworkUp first. They then check
 * the posted JSON, or the failure: a NendException carrying a code and message, or an
 * IllegalArgumentException for a body that is not JSON.
 */
package net.nend.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import example.FetchAdExample;
import example.FetchAdExample.TextAd;
import example.FetchAdExample.TextAdLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import net.nend.android.NendAdUserFeature;
import net.nend.android.exception.NendException;
import net.nend.android.internal.utilities.video.NendVideoAdClientError;
import net.nend.android.promise.Promises;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FetchAdTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private TextAdLoader loader;

  @Before
  public void setUp() {
    // The posted uid is expected to be this ID with a "uid-" prefix: "device-1" becomes
    // "uid-device-1".
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    // The checker is one per process: each test starts it on this test's ConnectivityManager.
    NetworkChecker.getInstance().init(context);
    loader = new TextAdLoader(context);
  }

  /**
   * Writes the body to v2/ad.json, so a request for /v2/ad.json gets it with status 200. A null
   * body writes no file, so the server answers 404 with "No file for /v2/ad.json".
   */
  private StubServer serveAd(String body) throws Exception {
    Path root = folder.getRoot().toPath();
    if (body != null) {
      Files.createDirectories(root.resolve("v2"));
      Files.writeString(root.resolve("v2/ad.json"), body);
    }
    return new StubServer(root);
  }

  @Test
  public void fetchesAdWithTheRequestJson() throws Throwable {
    loader.setUserFeature(new NendAdUserFeature(Collections.singletonMap("level", "7")));
    FetchAdExample.bringNetworkUp(context);
    try (StubServer server = serveAd("{\"title\": \"Room\", \"url\": \"https://game.example\"}")) {
      // The then callback asserts that the loaded ad reaches it on the main looper thread.
      TextAd ad = FetchAdExample.await(loader.load(42, "key-1").then(value -> {
        assertTrue(Looper.getMainLooper().isCurrentThread());
        return Promises.resolved(value);
      }));
      assertEquals("Room", ad.title);
      // The first recorded body is the single request that was sent, parsed as JSON.
      JSONObject posted = new JSONObject(server.bodies.get(0));
      assertEquals(42, posted.getInt("spotId"));
      assertEquals("key-1", posted.getString("apiKey"));
      assertEquals("uid-device-1", posted.getString("uid"));
      assertEquals("7", posted.getJSONObject("userFeature").getString("level"));
      // Expects the wifi flag to be true after bringNetworkUp.
      assertEquals(true, posted.getJSONObject("device").getBoolean("wifi"));
    }
  }

  @Test
  public void noNetworkIsRejectedBeforeAnyRequest() throws Throwable {
    // The network is never brought up here, so the checker reports no internet. An empty body list
    // shows that the load failed before any request was sent.
    try (StubServer server = serveAd("{}")) {
      NendException e = assertThrows(NendException.class,
          () -> FetchAdExample.await(loader.load(42, "key-1")));
      assertEquals(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE.getCode(), e.getCode());
      assertEquals(0, server.bodies.size());
    }
  }

  @Test
  public void errorStatusGivesItsCodeAndBody() throws Throwable {
    FetchAdExample.bringNetworkUp(context);
    try (StubServer server = serveAd(null)) {
      NendException e = assertThrows(NendException.class,
          () -> FetchAdExample.await(loader.load(42, "key-1")));
      // The HTTP status becomes the exception code, and the response body becomes its message.
      assertEquals(404, e.getCode());
      assertEquals("No file for /v2/ad.json", e.getMessage());
    }
  }

  @Test
  public void malformedJsonIsAnIllegalArgument() throws Throwable {
    FetchAdExample.bringNetworkUp(context);
    try (StubServer server = serveAd("not json")) {
      assertThrows(IllegalArgumentException.class,
          () -> FetchAdExample.await(loader.load(42, "key-1")));
    }
  }
}
