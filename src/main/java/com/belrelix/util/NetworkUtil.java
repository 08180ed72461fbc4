/*
 * Decides whether the internet is reachable in two stages. First the system connectivity service
 * must report a connected Wi-Fi or mobile network. Then a single ping to a fixed host must exit
 * with code 0. The ping runs as an external process and the call waits for it, so
 * isInternetAvailable blocks its thread for the ping's full duration.
 */
package com.belrelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {

    private final String TAG = getClass().getName();

    Context context;
	
	public NetworkUtil(Context context) {
		this.context = context;
	}

	public boolean isInternetAvailable() {
        boolean deviceConnected = isDeviceConnected();
        Log.i(TAG, "Device connected? " + deviceConnected);
		if (!deviceConnected) {
			return false;
		} else {
			try {
                Log.i(TAG, "Pinging www.google.com to check actual internet connectivity");
                long pingStart = System.currentTimeMillis();
				// Any failure to start the process or wait for it is caught below and treated as
				// no connection.
				Process ping = Runtime.getRuntime().exec("ping -c 1 www.google.com");
                int result = ping.waitFor();
                ping.destroy();
                long pingEnd = System.currentTimeMillis();
                Log.i(TAG, (pingEnd - pingStart) + " ms elapsed for ping");
                Log.i(TAG, "Ping exit code o 0 means device is connected to internet: " + result);
                return result == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

    private boolean isDeviceConnected() {
        Log.i(TAG, "Checking device connectivity");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = manager.getAllNetworkInfo();
        boolean connectedWifi = false;
        boolean connectedMobile = false;
        for (NetworkInfo networkInfo : info) {
            // Type names are matched case-insensitively, and network types other than these two
            // are ignored, so a device connected only through another type reports not connected.
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (networkInfo.isConnected())
                    connectedWifi = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (networkInfo.isConnected())
                    connectedMobile = true;
        }
        return connectedWifi || connectedMobile;
    }
}
