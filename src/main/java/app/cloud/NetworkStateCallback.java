/*
 * Pushes the device's online state into the monitor's onlineState: onAvailable reports true,
 * onLost reports false and onCapabilitiesChanged recomputes it, so whichever callback arrives last
 * decides the value.
 */
package app.cloud;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
   public final NetworkMonitor state;

   public NetworkStateCallback(NetworkMonitor state) {
      super();
      this.state = state;
   }

   /**
    * A network that connects but is not yet validated shows as online here until the capability
    * callback reports otherwise.
    */
   @Override
   public final void onAvailable(Network network) {
      s3.b.j(network, "network");
      this.state.onlineState.g(Boolean.TRUE);
   }

   @Override
   public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
      s3.b.j(network, "network");
      s3.b.j(networkCapabilities, "networkCapabilities");
      // Online only with both internet (12) and validated (16) capabilities.
      boolean online;
      if (networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16)) {
         online = true;
      } else {
         online = false;
      }

      this.state.onlineState.g(online);
   }

   @Override
   public final void onLost(Network network) {
      s3.b.j(network, "network");
      this.state.onlineState.g(Boolean.FALSE);
   }
}
