// Stand-in for AdMob's AdRequest (no ad network here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {

    private AdRequest() {
    }

    /** A request can be filled only while the device reports a connected network. */
    static boolean canBeFilled(Context context) {
        // Connectivity alone decides here; the real SDK may still get no fill while online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
