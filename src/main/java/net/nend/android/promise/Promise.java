package net.nend.android.promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A value or a failure that arrives later. Steps run on the executor given to observeOn, or on the
 * thread that settles the promise when there is none; a failure skips every step after it.
 */
public final class Promise<T> {

  private final Executor executor;
  private final List<Runnable> callbacks = new ArrayList<>();
  private boolean settled;
  private boolean rejected;
  private T value;
  private Throwable error;

  Promise(Executor executor) {
    this.executor = executor;
  }

  void resolve(T value) {
    settle(false, value, null);
  }

  void reject(Throwable error) {
    settle(true, null, error);
  }

  /**
   * Only the first resolve or reject counts. Later calls return at once.
   */
  private void settle(boolean rejected, T value, Throwable error) {
    List<Runnable> pending;
    synchronized (this) {
      if (settled) {
        return;
      }
      settled = true;
      this.rejected = rejected;
      this.value = value;
      this.error = error;
      // The callbacks are copied under the lock and run outside it, so a callback that adds
      // another one does not change the list during iteration.
      pending = new ArrayList<>(callbacks);
      callbacks.clear();
    }
    for (Runnable callback : pending) {
      dispatch(callback);
    }
  }

  private void whenSettled(Runnable callback) {
    synchronized (this) {
      if (!settled) {
        callbacks.add(callback);
        return;
      }
    }
    // If the promise is already settled and has no executor, the callback runs at once on the
    // caller's thread.
    dispatch(callback);
  }

  private void dispatch(Runnable callback) {
    if (executor == null) {
      callback.run();
    } else {
      executor.execute(callback);
    }
  }

  private void adopt(Promise<T> other) {
    other.whenSettled(() -> settle(other.rejected, other.value, other.error));
  }

  /** The same outcome, with the steps after this one run on the executor. */
  public Promise<T> observeOn(Executor executor) {
    Promise<T> next = new Promise<>(executor);
    next.adopt(this);
    return next;
  }

  /** Runs the step with the value; its promise, or what it throws, is the outcome. */
  public <R> Promise<R> then(Function<? super T, Promise<R>> step) {
    // The next promise uses this promise's executor, so observeOn affects every later step.
    Promise<R> next = new Promise<>(executor);
    whenSettled(() -> {
      if (rejected) {
        next.reject(error);
        return;
      }
      try {
        next.adopt(step.apply(value));
      } catch (RuntimeException e) {
        next.reject(e);
      }
    });
    return next;
  }

  /** Hands a failure, which may be null, to the caller; a value is not passed on. */
  public void catchError(Consumer<Throwable> handler) {
    // Nothing can be chained after this, because it returns void. A value arriving here is
    // dropped.
    whenSettled(() -> {
      if (rejected) {
        handler.accept(error);
      }
    });
  }
}
