/*
 * Makes promises with no executor, so their steps run on the thread that settles them unless
 * observeOn names one.
 */
package net.nend.android.promise;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/** Makes promises: from a task on an executor, or already settled. */
public final class Promises {

  private Promises() {
  }

  public static <T> Promise<T> create(ExecutorService service, Callable<T> task) {
    Promise<T> promise = new Promise<>(null);
    // Runs the task on the service; any Exception it throws becomes the rejection.
    service.execute(() -> {
      try {
        promise.resolve(task.call());
      } catch (Exception e) {
        promise.reject(e);
      }
    });
    return promise;
  }

  public static <T> Promise<T> resolved(T value) {
    // Already settled, so a later then runs its step at once on the caller's thread.
    Promise<T> promise = new Promise<>(null);
    promise.resolve(value);
    return promise;
  }

  public static <T> Promise<T> rejected(Throwable error) {
    Promise<T> promise = new Promise<>(null);
    promise.reject(error);
    return promise;
  }
}
