/*
 * Tracks whether the device has internet and whether it is on Wi-Fi, through one shared instance.
 * From Android P, init registers a network callback that keeps the capabilities field current, and
 * hasInternet and isWifiTransport read that field. On older releases they query the active network
 * info on each call. init must run before these queries mean anything, and running it again
 * replaces the callback and clears the cached state. A single change listener is notified from
 * onAvailable on P and later, or from a connectivity broadcast receiver before P.
 */
package net.nend.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import net.nend.android.util.LogUtils;

public class NetworkChecker {

  /**
   * Created eagerly and never replaced, so every caller shares one connectivity manager, callback
   * and listener.
   */
  private static NetworkChecker instance = new NetworkChecker();

  ConnectivityManager connectivityManager;
  private BroadcastReceiver receiver;
  private NetworkChangeListener listener;
  private ConnectivityManager.NetworkCallback networkCallback;
  /**
   * Capabilities of whichever network last reported through the callback, not necessarily the
   * default one. It is null before any report, after onUnavailable, or when the lost network was
   * the active one.
   */
  private NetworkCapabilities capabilities;

  private NetworkChecker() {
  }

  private NetworkCapabilities getCapabilities(Network network) {
    // Returns null while init has not yet set a connectivity manager.
    return connectivityManager == null ? null : connectivityManager.getNetworkCapabilities(network);
  }

  /**
   * The active network's capabilities once the given network goes away, so another network that is
   * still up keeps the cache; null when the active network is the one going away, or there is none.
   */
  private NetworkCapabilities getCapabilitiesWithout(Network gone) {
    Network active = connectivityManager.getActiveNetwork();
    return gone.equals(active) ? null : getCapabilities(active);
  }

  private NetworkInfo getActiveNetworkInfo() {
    return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
  }

  public static NetworkChecker getInstance() {
    return instance;
  }

  private boolean isNetworkConnected() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  private boolean isWifiConnected() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private void unregisterCallback() {
    // Callbacks are registered only on P and later, so on older releases there is nothing to
    // remove.
    if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      connectivityManager.unregisterNetworkCallback(networkCallback);
      networkCallback = null;
    }
  }

  /**
   * Unregistering first keeps a repeated init from leaving two callbacks writing the same field.
   * Clearing capabilities makes hasInternet report false on P and later until the new callback
   * reports a network.
   */
  public void init(Context context) {
    unregisterCallback();
    capabilities = null;
    connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Only networks with the internet capability are delivered to the callback.
      NetworkRequest networkRequest =
          new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
              .build();
      networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          super.onAvailable(network);
          // A newly available network replaces the cached capabilities, and this is the only
          // callback event that notifies the listener.
          capabilities = getCapabilities(network);
          if (listener != null) {
            listener.onNetworkChanged();
          }
        }

        @Override
        public void onCapabilitiesChanged(
            Network network, NetworkCapabilities networkCapabilities) {
          super.onCapabilitiesChanged(network, networkCapabilities);
          // Takes the capabilities from the event directly instead of querying the manager again.
          capabilities = networkCapabilities;
        }

        @Override
        public void onLinkPropertiesChanged(
            Network network, LinkProperties linkProperties) {
          super.onLinkPropertiesChanged(network, linkProperties);
          capabilities = getCapabilities(network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
          super.onLosing(network, maxMsToLive);
          // Treated as already gone, so requests stop once the network is about to drop, unless
          // another network is active.
          capabilities = getCapabilitiesWithout(network);
        }

        @Override
        public void onLost(Network network) {
          super.onLost(network);
          capabilities = getCapabilitiesWithout(network);
        }

        @Override
        public void onUnavailable() {
          super.onUnavailable();
          capabilities = null;
        }
      };
      connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }
  }

  public void startListening(Context context, NetworkChangeListener listener) {
    this.listener = listener;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Before P the listener fires only for broadcasts after which the active network is
          // connected or connecting, so a loss of connectivity is not reported.
          if (hasInternet() && NetworkChecker.this.listener != null) {
            NetworkChecker.this.listener.onNetworkChanged();
          }
        }
      };
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      context.registerReceiver(receiver, filter);
    }
  }

  /**
   * On P and later only the listener is cleared; the network callback stays registered, so
   * hasInternet keeps updating without notifications.
   */
  public void stopListening(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      try {
        if (receiver != null) {
          context.unregisterReceiver(receiver);
        }
      } catch (IllegalArgumentException e) {
        LogUtils.debug("NetworkChecker receiver is already unregistered");
      } finally {
        receiver = null;
      }
    }
    listener = null;
  }

  public boolean hasInternet() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Needs both a cached capabilities object and the internet capability, so without init this
      // is always false on P and later.
      return capabilities != null
          && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // A network that is still connecting counts as available.
    return isNetworkConnected();
  }

  /**
   * Reflects only whether a listener is set; the receiver and callback are not consulted.
   */
  public boolean isListening() {
    return listener != null;
  }

  /**
   * A context whose connectivity service lookup yields null leaves this false, so the next
   * BaseAdLoader calls init again.
   */
  public boolean isInitialized() {
    return connectivityManager != null;
  }

  boolean isWifiTransport() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return capabilities != null
          && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
    // Before P only the active network's type is checked, not whether it is connected.
    return isWifiConnected();
  }

  public interface NetworkChangeListener {

    void onNetworkChanged();
  }
}
