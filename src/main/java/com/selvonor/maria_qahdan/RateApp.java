/*
 * Keeps the rate-dialog thresholds and counters in one private preferences file and decides
 * whether to ask now. Callers set the thresholds, call monitor() on each launch and then ask
 * shouldShowRateDialog(). remindMeLater() and setAgreeShowDialog() delay or stop the next ask.
 * Every write commits at once, so each new with() instance reads what the previous one wrote.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when to ask for a rating. Thresholds, the install date, the launch count, the last
 * remind-me-later and the count of failed store requests are all kept in SharedPreferences, so
 * every with() sees what the last one set.
 */
public class RateApp {

    /**
     * One day in milliseconds, held as a long so that an int day count times it is computed in
     * long: 7 days gives 604,800,000.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private SharedPreferences preferences;

    private RateApp(Context context) {
        this.preferences = context.getSharedPreferences("Rate_App", Context.MODE_PRIVATE);
    }

    public static RateApp with(Context context) {
        return new RateApp(context);
    }

    public RateApp setInstallDays(int days) {
        preferences.edit().putInt("install_days", days).commit();
        return this;
    }

    public RateApp setLaunchTimes(int times) {
        preferences.edit().putInt("launch_times_needed", times).commit();
        return this;
    }

    public RateApp setRemindInterval(int days) {
        preferences.edit().putInt("remind_interval", days).commit();
        return this;
    }

    /**
     * The first call stores the install date; every call counts a launch.
     */
    public void monitor() {
        // One editor carries both writes. An install_date of 0 means it was never set, so only the
        // first call stamps it.
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getLong("install_date", 0) == 0)
            editor.putLong("install_date", System.currentTimeMillis());
        editor.putInt("launch_times", preferences.getInt("launch_times", 0) + 1);
        editor.commit();
    }

    public boolean shouldShowRateDialog() {
        long now = System.currentTimeMillis();
        // All four conditions must hold. Until monitor() stamps a date, the install age reads as
        // 0, and until remindMeLater() the remind date is 0, so that check passes at once.
        // Example: with 5 launches needed, 3 install days and a 2-day interval, 5 launches on day
        // 4 with no reminder return true.
        return preferences.getBoolean("agree_show_dialog", true)
                && preferences.getInt("launch_times", 0) >= preferences.getInt("launch_times_needed", 0)
                && now - preferences.getLong("install_date", now) >= preferences.getInt("install_days", 0) * DAY_MILLIS
                && now - preferences.getLong("remind_date", 0) >= preferences.getInt("remind_interval", 0) * DAY_MILLIS;
    }

    public void remindMeLater() {
        preferences.edit().putLong("remind_date", System.currentTimeMillis()).commit();
    }

    public void setAgreeShowDialog(boolean agree) {
        preferences.edit().putBoolean("agree_show_dialog", agree).commit();
    }

    public void setNotLoadedStoreMsg() {
        preferences.edit().putInt("store_msg_times", getNotLoadedStoreMsgTimes() + 1).commit();
    }

    public int getNotLoadedStoreMsgTimes() {
        return preferences.getInt("store_msg_times", 0);
    }

    public void clearStoreMsgTimes() {
        preferences.edit().putInt("store_msg_times", 0).commit();
    }
}
