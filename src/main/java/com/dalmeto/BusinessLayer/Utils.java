/*
 * Static helper that judges availability from the active network only.
 */
package com.dalmeto.BusinessLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	// Verdadero si la red activa está conectada
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager onconManejadorConexion = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo oninfRedActiva = onconManejadorConexion.getActiveNetworkInfo();
		// Testing for null first makes "no active network" return false instead of throwing.
		return oninfRedActiva != null && oninfRedActiva.isConnected();
	}
}
