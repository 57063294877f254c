/*
 * Small helpers: the asset path for a 1-based song number, a shortcut for showing a toast, and a
 * network check that defers to MainActivity's static check.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.widget.Toast;

public class utils {

    /**
     * The asset path of a 1-based song number: song 1 is songs/1.ogg.
     */
    public String audioAssets(int songNumber) {
        return "songs/" + songNumber + ".ogg";
    }

    public void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public boolean isNetworkAvailable(Context context) {
        return MainActivity.isNetworkAvailable(context);
    }
}
