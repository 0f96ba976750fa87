package net.nend.android.util;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.nend.android.exception.NendException;
import net.nend.android.j.HttpClient;
import net.nend.android.j.HttpResponse;
import net.nend.android.network.ApiResponse;

import org.json.JSONObject;

/** The SDK's shared worker pool and the tasks that run on it. */
public final class ThreadPools {

  /**
   * This is made when the class loads and lives for the whole process.
   */
  private static final ThreadPools INSTANCE = new ThreadPools();

  /**
   * A cached pool has no upper bound on threads. It makes new threads as needed and reuses idle
   * ones for 60 seconds.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();

  private ThreadPools() {
  }

  public static ThreadPools getInstance() {
    return INSTANCE;
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  /** Where an ad is downloaded from, and how its answer becomes a typed ad. */
  public interface AdDownloadable<V> {

    V parseResponse(ApiResponse response) throws NendException;

    V makeResponse(byte[] entity);

    String getRequestUrl();
  }

  /** Reads the device's id, which is not to be read on the main thread. */
  public static class ContextUidTask implements Callable<String> {

    private final Context context;

    public ContextUidTask(Context context) {
      this.context = context;
    }

    @Override
    public String call() {
      // This may return null when the device has no id.
      return DeviceIds.getDeviceId(context);
    }
  }

  /** Posts a request's JSON to the downloadable's URL and parses the answer. */
  public static final class JsonRequests {

    private JsonRequests() {
    }

    public static <V> Callable<V> newTask(AdDownloadable<V> downloadable, JSONObject body) {
      // Nothing is sent until the callable is called, and it is sent again on each call.
      return () -> {
        HttpResponse response =
            HttpClient.sendRequest(downloadable.getRequestUrl(), "POST", body, false);
        // The content may be null when no body could be read. parseResponse then gets a null body.
        return downloadable.parseResponse(
            new ApiResponse(response.getStatus(), response.getContent()));
      };
    }
  }
}
