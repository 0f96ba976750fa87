/*
 * Robolectric tests of how the process-wide NetworkChecker follows the
 * ConnectivityManager.NetworkCallback it registers. setUp initializes it twice and asserts that
 * only one callback is registered. Each test then calls that callback directly, with capabilities
 * built by internetOver, and checks hasInternet, isWifiTransport and listener notifications.
 */
package net.nend.android.network;

import static example.FetchAdExample.internetOver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final ConnectivityManager connectivity =
      context.getSystemService(ConnectivityManager.class);
  private final NetworkChecker checker = NetworkChecker.getInstance();
  /**
   * The network the Robolectric ConnectivityManager reports as active at construction; the tests
   * reuse it as the first network.
   */
  private final Network network = connectivity.getActiveNetwork();
  private ConnectivityManager.NetworkCallback callback;

  @Before
  public void setUp() {
    checker.init(context);
    // A second init must not register another callback, which the size assertion below checks.
    checker.init(context);
    assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
  }

  @Test
  public void stateFollowsTheCallback() {
    // Before any callback has fired, the checker reports no internet.
    assertFalse(checker.hasInternet());
    shadowOf(connectivity).setNetworkCapabilities(
        network, internetOver(NetworkCapabilities.TRANSPORT_WIFI));
    callback.onAvailable(network);
    assertTrue(checker.hasInternet());
    assertTrue(checker.isWifiTransport());

    // A capability change from Wi-Fi to cellular keeps internet but clears the Wi-Fi flag.
    callback.onCapabilitiesChanged(
        network, internetOver(NetworkCapabilities.TRANSPORT_CELLULAR));
    assertTrue(checker.hasInternet());
    assertFalse(checker.isWifiTransport());

    callback.onLost(network);
    assertFalse(checker.hasInternet());
    assertFalse(checker.isWifiTransport());
  }

  @Test
  public void losingOneOfTwoNetworksKeepsTheOther() {
    // Takes the second network entry to act as the Wi-Fi network next to the active one.
    Network wifi = connectivity.getAllNetworks()[1];
    shadowOf(connectivity).setNetworkCapabilities(
        network, internetOver(NetworkCapabilities.TRANSPORT_CELLULAR));
    shadowOf(connectivity).setNetworkCapabilities(
        wifi, internetOver(NetworkCapabilities.TRANSPORT_WIFI));
    callback.onAvailable(network);
    callback.onAvailable(wifi);
    // The active network info is switched to Wi-Fi before the other network is lost. The checker
    // is then expected to keep internet and report Wi-Fi.
    shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(wifi));

    callback.onLost(network);
    assertTrue(checker.hasInternet());
    assertTrue(checker.isWifiTransport());
  }

  @Test
  public void listenerHearsOnAvailableUntilStopped() {
    AtomicInteger changes = new AtomicInteger();
    checker.startListening(context, changes::incrementAndGet);
    callback.onAvailable(network);
    assertEquals(1, changes.get());

    // After stopListening, a further onAvailable must not reach the listener, so the count stays
    // at 1.
    checker.stopListening(context);
    callback.onAvailable(network);
    assertEquals(1, changes.get());
  }
}
