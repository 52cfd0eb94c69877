package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The one base-address setting of the downloads: when the preference {@link #BASE_ADDRESS_PREFERENCE} (or the
 * system property of the same name) is set, it replaces the fixed data hosts of the app ({@link #DATA_HOSTS}) in
 * every download address, keeping the path, so that all downloads reach that one server.
 */
public final class DataServer {

	public static final String BASE_ADDRESS_PREFERENCE = "DownloadBaseAddress";
	// the hosts the app's download addresses name
	public static final String[] DATA_HOSTS = {"https://zima.co/", "http://solar.example/", "http://images.example/", "https://media.example/"};

	private DataServer() {
	}

	// The configured base address, or null when the fixed hosts are used
	public static String getBaseAddress(Context context) {
		// The preference comes first and the system property second. An empty string counts as
		// unset in both, and a null context skips the preference.
		String base = context != null
				? PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_ADDRESS_PREFERENCE, null) : null;
		if (base == null || base.length() == 0)
			base = System.getProperty(BASE_ADDRESS_PREFERENCE);
		if (base == null || base.length() == 0)
			return null;
		// The slash is added because the kept path starts right after the host's slash: base "B"
		// becomes "B/", and path "p/f" then gives "B/p/f".
		return base.endsWith("/") ? base : base + "/";
	}

	// The address of a file on the configured server (its path on its fixed host kept), or the address itself
	public static String resolve(Context context, String address) {
		final String base = getBaseAddress(context);
		if (address == null || base == null)
			return address;
		// The first matching host wins. An address on any other host is returned unchanged.
		for (String host : DATA_HOSTS) {
			if (address.startsWith(host))
				return base + address.substring(host.length());
		}
		return address;
	}
}
