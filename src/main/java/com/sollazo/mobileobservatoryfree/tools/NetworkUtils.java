package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Whether the device has a working internet connection (needed for the geocoder and the map look-ups).
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	public static boolean isOnline(Context context) {
		// A missing service, no active network or no capabilities each give false. The INTERNET
		// capability means the network should reach the internet, not that it has been verified
		// to.
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		final Network network = manager.getActiveNetwork();
		if (network == null)
			return false;
		final NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
		return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}
}
