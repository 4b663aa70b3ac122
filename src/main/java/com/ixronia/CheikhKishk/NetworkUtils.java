/*
 * Static checks that read the active network from ConnectivityManager and the external storage
 * state. init() must run before the network checks, because until then appContext is null and both
 * checks report no connection. The application context is kept rather than the caller's, so the
 * static field does not hold a screen.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/** Network and storage checks for the audio cache. init() gives them the app's Context. */
public final class NetworkUtils {
	private static Context appContext;

	static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	static Context getContext() {
		return appContext;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		// A Wi-Fi network type is required as well as a connection, so mobile data alone gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static NetworkInfo activeNetwork() {
		if (appContext == null) return null;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
