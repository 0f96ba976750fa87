/*
 * Lets Promise.observeOn move steps onto a looper's thread through a Handler.
 */
package net.nend.android.promise;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each task on the looper's thread. */
public final class MainThreadExecutor implements Executor {

  private final Handler handler;

  public MainThreadExecutor(Looper looper) {
    handler = new Handler(looper);
  }

  @Override
  public void execute(Runnable command) {
    // Queued even from that thread, so tasks run later, in post order.
    handler.post(command);
  }
}
