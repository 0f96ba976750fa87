/*
 * Loads ad data through a chain of promises. fetchAd obtains a uid on a shared thread pool, then
 * builds the request JSON through AdRequestBuilder with the current user features and Wi-Fi state.
 * If the shared NetworkChecker reports internet, it hands that JSON and a downloadable to a pool
 * task. JsonResponseHandler is the downloadable side: it checks the status code, decodes the body
 * as UTF-8 and passes the JSON object to the subclass's parseJson.
 */
package net.nend.android.network;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import net.nend.android.NendAdUserFeature;
import net.nend.android.internal.utilities.video.NendVideoAdClientError;
import net.nend.android.promise.Promise;
import net.nend.android.promise.Promises;
import net.nend.android.promise.MainThreadExecutor;
import net.nend.android.cache.CacheStore;
import net.nend.android.ad.AdData;
import net.nend.android.util.EventLogger;
import net.nend.android.util.ThreadPools;
import net.nend.android.util.ErrorCode;
import net.nend.android.exception.NendException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.Charsets;

public abstract class BaseAdLoader {

  protected CacheStore cacheStore;
  /**
   * Held weakly so a loader does not keep the context reachable on its own; fetchAd rejects once
   * it has been cleared.
   */
  protected WeakReference<Context> contextRef;
  /**
   * Set only when a request is actually dispatched, not when the internet check fails.
   */
  protected long lastRequestTime;
  private final NetworkChecker networkChecker;
  private NendAdUserFeature userFeature;

  /**
   * The network checker is one shared instance, so only the first loader's context initializes it
   * and later loaders reuse that setup.
   */
  public BaseAdLoader(Context context) {
    this.cacheStore = CacheStore.Companion.getInstance(context);
    this.contextRef = new WeakReference<>(context);
    this.networkChecker = NetworkChecker.getInstance();
    if (!networkChecker.isInitialized()) {
      networkChecker.init(context);
    }
  }

  public final void setUserFeature(NendAdUserFeature feature) {
    this.userFeature = feature;
  }

  /**
   * Resolves with the serialized request JSON, not a server response; a serialization error
   * becomes a rejected promise instead of being thrown.
   */
  public final Promise<JSONObject> sendRequest(Context context, ApiRequest.Builder<?> builder, String placementId) {
    ApiRequest request = AdRequestBuilder.buildRequest(context, builder, userFeature,
        networkChecker.isWifiTransport(), placementId);
    try {
      return Promises.resolved(request.toJson());
    } catch (JSONException e) {
      return Promises.rejected(e);
    }
  }

  protected abstract ApiRequest.Builder<?> createBuilder(
      int spotId, String apiKey, String userId);

  protected final <V extends AdData> Promise<V> fetchAd(
      int spotId,
      String apiKey,
      String userId,
      String placementId,
      ThreadPools.AdDownloadable<V> downloadable) {
    // Checked once up front; the lambdas below capture this strong reference, so the context stays
    // reachable until the chain finishes.
    Context context = contextRef.get();
    if (context == null) {
      return Promises.rejected(new IllegalStateException("Context is null"));
    }

    EventLogger.log("ApiKeyEvent", apiKey);
    ExecutorService service = ThreadPools.getInstance().getExecutor();

    MainThreadExecutor mainExecutor = new MainThreadExecutor(context.getMainLooper());
    // One builder per fetch. The uid step writes into it before it is serialized, and the steps
    // after observeOn are dispatched through the main-looper executor.
    final ApiRequest.Builder<?> builder = createBuilder(spotId, apiKey, userId);
    return Promises.create(service, new ThreadPools.ContextUidTask(context))
        .observeOn(mainExecutor)
        .then(
            uid -> {
              builder.deviceInfoBuilder.setUid(uid);
              return sendRequest(context, builder, placementId);
            })
        .then(
            response -> {
              EventLogger.log("JsonRequestEvent", response);
              // Internet is checked only after the request is built, so a fetch that loses
              // connectivity midway still rejects here with NETWORK_IS_NOT_ACTIVE.
              if (networkChecker.hasInternet()) {
                lastRequestTime = System.currentTimeMillis();
                return Promises.create(service, ThreadPools.JsonRequests.newTask(downloadable, response));
              }
              return Promises.rejected(
                  new NendException(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE));
            });
  }

  public abstract static class JsonResponseHandler<V> implements ThreadPools.AdDownloadable<V> {

    private String decodeBody(byte[] rawBody) {
      // Null or empty bodies decode to an empty string. An error status with no body therefore
      // still yields a NendException with empty contents, while a success with no body fails JSON
      // parsing.
      if (rawBody == null || rawBody.length == 0) {
        return "";
      }
      return new String(rawBody, Charsets.UTF_8);
    }

    @Override
    public V parseResponse(ApiResponse response) throws NendException {
      int code = response.getStatusCode();
      String contents = decodeBody(response.getBody());
      // Any status other than the success code throws with the code and the raw text, before
      // parsing is attempted.
      if (ErrorCode.SUCCESS.getCode() != code) {
        throw new NendException(code, contents);
      }
      try {
        JSONObject json = new JSONObject(contents);
        return parseJson(json);
      } catch (JSONException e) {
        // Malformed JSON surfaces as an unchecked exception rather than a NendException.
        throw new IllegalArgumentException(e);
      }
    }

    @Override
    public V makeResponse(byte[] entity) {
      return null;
    }

    @Override
    public String getRequestUrl() {
      return ApiUrls.API_NEND2;
    }

    protected abstract V parseJson(JSONObject json) throws NendException, JSONException;
  }
}
