package com.oopiee.escape5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Starts the game as Android does, with Robolectric as the host: the launcher activity that the
 * manifest names is built and resumed while the stand-in serves -Dstub.root (stubs/www by default),
 * then the six values that its config loader set are printed. README: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

  @Test
  public void start() throws Exception {
    // Serves -Dstub.root, or stubs/www when that property is unset.
    try (StubServer server = new StubServer()) {
      ControlActivities game = launch();
      System.out.println("clearAdNumber=" + game.clearAdNumber
          + "\nbackAdNumber=" + game.backAdNumber
          + "\nadNetworkType=" + game.adNetworkType
          + "\nadNumber=" + game.adNumber
          + "\nhintNoAdNumber=" + game.hintNoAdNumber
          + "\nadPhase=" + game.adPhase);
    }
  }

  /**
   * Launches the app's launcher activity and waits for the threads that its start began; the
   * JDK's own helpers that start meanwhile are daemons and live on.
   */
  static ControlActivities launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent =
        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class comes from the manifest's launch intent; the cast below fails unless that activity
    // is a ControlActivities.
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // Taken before setup, so only threads the launch began are joined.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    ControlActivities game =
        (ControlActivities) Robolectric.buildActivity(launcher, intent).setup().get();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Daemon threads are skipped: the JVM does not wait for them, and they need not end.
      if (!thread.isDaemon() && !before.contains(thread)) {
        // Waits at most 20 s per thread. One still running after that is left, and the fields it
        // sets may not be set yet.
        thread.join(20000);
      }
    }
    return game;
  }
}
