package com.velvebex.apphandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether a network is active and connected or still connecting, so true does not mean
 * that the internet is reachable.
 */
public class ConnectionHandler
{
    /**
     * Returns true, if a connection to the internet can be established.
     *
     * @param applicationHandler Handler providing the context of the foreground activity.
     * @return True, if a connection to the internet can be established, otherwise false.
     */
    public static boolean isInternetAvailable(final ApplicationHandler applicationHandler)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) applicationHandler.getForegroundActivityContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo and counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
