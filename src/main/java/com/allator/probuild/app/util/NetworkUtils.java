/*
 * Reports whether the active network, looked up through the app-wide context's
 * ConnectivityManager, is connected; a missing manager or no active network gives false.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allator.probuild.app.AppContext;

public abstract class NetworkUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.requireInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        return activeNetwork != null && activeNetwork.isConnected();
    }
}
