/*
 * Wraps the Index_Data preferences. The setters commit under fixed keys, while the getters take
 * the key from the caller and return 0 when it was never written.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the 1-based index of the song to play under "index" and the song count under "size".
 */
public class index_prf {

    private SharedPreferences preferences;

    public index_prf(Context context) {
        this.preferences = context.getSharedPreferences("Index_Data", Context.MODE_PRIVATE);
    }

    public void setIndex(int index) {
        preferences.edit().putInt("index", index).commit();
    }

    /**
     * Callers pass "index" here and "size" to getSongsSize.
     */
    public int getIndex(String key) {
        return preferences.getInt(key, 0);
    }

    public void setSongSize(int size) {
        preferences.edit().putInt("size", size).commit();
    }

    public int getSongsSize(String key) {
        return preferences.getInt(key, 0);
    }
}
