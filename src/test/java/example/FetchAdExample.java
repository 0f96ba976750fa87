/*
 * Shows one ad fetch: the caller defines an ad type, a request builder naming host, path and UID
 * encoding, a JSON handler and a loader, while the test gives the device an id and a Wi-Fi
 * network. await drives the main looper until the loader's promise settles.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import net.nend.android.ad.AdData;
import net.nend.android.exception.NendException;
import net.nend.android.network.ApiRequest;
import net.nend.android.network.BaseAdLoader;
import net.nend.android.promise.Promise;
import net.nend.android.promise.Promises;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.StubServer;

/**
 * The README's example: an app fetches one ad from the ad API, here the stand-in serving
 * -Dstub.root (stubs/www by default). Run: mvn -q test -Dtest=FetchAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class FetchAdExample {

  // The caller's part: its ad, its request, how the answer maps to the ad, and its loader.

  public static class TextAd extends AdData {
    public final String title;
    public final String url;

    TextAd(String title, String url) {
      this.title = title;
      this.url = url;
    }

    @Override
    public String toString() {
      return "TextAd{title=" + title + ", url=" + url + "}";
    }
  }

  /**
   * Passes itself as the type argument so that ApiRequest.Builder's setters return TextAdRequest
   * and chain.
   */
  public static class TextAdRequest extends ApiRequest.Builder<TextAdRequest> {
    /**
     * AdRequestBuilder checks the spot id and key here, so 0 or "" throws IllegalArgumentException
     * before any request.
     */
    public TextAdRequest(Context context, int spotId, String apiKey) {
      super(context, spotId, apiKey);
    }

    /**
     * The default path and host; manifest meta-data AdPath and AdAuthority replace them, as
     * AdRequestBuilderTest shows.
     */
    @Override
    public String getApiPath() {
      return "/v2/ad.json";
    }

    @Override
    public String getHost() {
      return "api.example";
    }

    /**
     * getUid calls this only for a non-empty id, e.g. "a" gives "uid-a".
     */
    @Override
    public String encodeUid(String uid) {
      return "uid-" + uid;
    }
  }

  public static class TextAdHandler extends BaseAdLoader.JsonResponseHandler<TextAd> {
    @Override
    protected TextAd parseJson(JSONObject json) throws JSONException {
      // JSONObject.getString throws JSONException when "title" or "url" is missing.
      return new TextAd(json.getString("title"), json.getString("url"));
    }
  }

  public static class TextAdLoader extends BaseAdLoader {
    public TextAdLoader(Context context) {
      super(context);
    }

    /**
     * The user id is not used; the request gets the context that BaseAdLoader holds.
     */
    @Override
    protected ApiRequest.Builder<?> createBuilder(int spotId, String apiKey, String userId) {
      return new TextAdRequest(contextRef.get(), spotId, apiKey);
    }

    public Promise<TextAd> load(int spotId, String apiKey) {
      return fetchAd(spotId, apiKey, null, "title-screen", new TextAdHandler());
    }
  }

  // The host's part: the device has an id, and Android reports its network to the callbacks.

  public static NetworkCapabilities internetOver(int transport) {
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addTransportType(transport);
    return capabilities;
  }

  /**
   * Marks the active network as having internet over Wi-Fi, then tells every registered callback
   * it is available, so listeners made before this call see it.
   */
  public static void bringNetworkUp(Context context) {
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    Network network = connectivity.getActiveNetwork();
    shadowOf(connectivity).setNetworkCapabilities(
        network, internetOver(NetworkCapabilities.TRANSPORT_WIFI));
    for (ConnectivityManager.NetworkCallback callback :
        shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onAvailable(network);
    }
  }

  /** Runs the main looper until the promise settles; returns its value or throws its failure. */
  public static <T> T await(Promise<T> promise) throws Throwable {
    List<T> values = new ArrayList<>();
    List<Throwable> errors = new ArrayList<>();
    // The step keeps the value and hands it on; a failure skips it and reaches catchError on the
    // promise that then returns.
    promise.then(value -> {
      values.add(value);
      return Promises.resolved(value);
    }).catchError(errors::add);
    // Up to 2000 rounds of idling the main looper, where posted tasks run, and sleeping 10 ms,
    // about 20 s in all.
    for (int i = 0; i < 2000 && values.isEmpty() && errors.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    if (!errors.isEmpty()) {
      throw errors.get(0);
    }
    // With neither value nor error after the loop, get(0) throws IndexOutOfBoundsException.
    return values.get(0);
  }

  @Test
  public void fetchOneAd() throws Throwable {
    Context context = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    try (StubServer server = new StubServer()) {
      // Made before bringNetworkUp, so any network callback it registers is among those called.
      TextAdLoader loader = new TextAdLoader(context);
      bringNetworkUp(context);
      System.out.println("Ad: " + await(loader.load(1, "example-key")));
    } catch (NendException e) {
      // Only a NendException is printed; any other failure fails the test.
      System.out.println("Error " + e.getCode() + ": " + e.getMessage());
    }
  }
}
