/*
 * Runs the full-screen main screen: a two-tab pager, a bound and started music_service, timed
 * interstitial ads, rating prompts and an exit dialog. For ads, a Runnable posted on handler tries
 * showAds. If no ad is ready or the screen is hidden, it sets showAdAfterLoaded, so onAdLoaded or
 * onResume shows the ad later. onAdClosed loads the next ad and reposts the Runnable with the next
 * delay from mx_ads. A connectivity receiver reloads the ad when the network returns. Each shown
 * ad resets the service's count_ad and num_of_click. stopAd blocks ads while a Play review flow is
 * open.
 */
package com.selvonor.maria_qahdan;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.onesignal.OneSignal;

public class MainActivity extends AppCompatActivity {

    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set in onServiceConnected and null until then; showAds, showAdsFrmClick and the exit button
     * read it.
     */
    music_service mService;
    boolean mBound = false;
    ReviewInfo reviewInfo;
    ReviewManager manager;

    IntentFilter intentFilter;
     private InterstitialAd mInterstitialAd;
    /**
     * True only while a Play review flow runs; showAds and showAdsFrmClick refuse to show ads
     * while it is set.
     */
    private boolean stopAd = false;
 
    private TabLayout tabLayout;
    private Intent playIntent;

    /**
     * Updated by onResume and onPause; ads and the Play review flow start only while it is true.
     */
    boolean isActivityVisably = true;


    boolean networkSatusChanged = false;
    boolean crntNetStatus = false;
    /**
     * The previous connectivity result, seeded in onCreate so the first broadcast is compared with
     * the real starting state.
     */
    boolean lstNetStatus = false;

    private Runnable T2showAd;
    private Handler handler = new Handler();
    /**
     * Marks an ad that was due but could not be shown; onAdLoaded and onResume retry it, and each
     * successful show clears it.
     */
    private boolean showAdAfterLoaded = false;

    /**
     * Delays in milliseconds between ads, used in turn: 70 s before the first ad, then 75 s, 80 s,
     * and back to 70 s after each close.
     */
    int[] mx_ads = new int[]{70000, 75000, 80000};
    int adIndex = 0;

    // to re load ad when network changed to connected
    private Runnable  reLoadAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeOnesignal();

        storeSongsSize();


        tab_Initialize();

        rateApp();

        lstNetStatus = isNetworkAvailable(getApplicationContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);

        registerNetBroadcastReceiver();

        // On failure the flag defers the show to the next load or resume instead of reposting a
        // timer.
        T2showAd = () -> {

            Log.d("ads_monitoring", "T2showAd");

            if (!showAds()) showAdAfterLoaded = true;
        };

        initializeAds();

        reLoadAd = () -> mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Posted after initializeAds, so mInterstitialAd exists when the first timer fires.
        handler.postDelayed(T2showAd, mx_ads[adIndex]);




    }

    private void initializeOnesignal() {

        // Initialises OneSignal 5 s after launch on a new Handler rather than the shared handler
        // field.
        new Handler().postDelayed(() -> OneSignal.startInit(getApplicationContext())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).
                        init(), 5000);
    }

    private void initializeAds() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Advances the delay index with wraparound: after index 2 it returns to 0, so the
                // next delay is 70 s again.
                adIndex++;
                if (adIndex >= mx_ads.length) adIndex = 0;
                // Loads the next ad at once so it can be ready when the reposted timer fires.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                handler.postDelayed(T2showAd, mx_ads[adIndex]);

            }

            @Override
            public void onAdLoaded() {
                // Shows an ad that came due while none was loaded.
                if (showAdAfterLoaded) showAds();
            }
        });
    }

    public boolean showAds() {
        boolean showed = false;
        // All three conditions must hold: an ad is ready, the screen is visible and no review flow
        // is open; otherwise nothing changes and false is returned.
        if (mInterstitialAd.isLoaded() && isActivityVisably && !stopAd) {
            showAdAfterLoaded = false;
            mInterstitialAd.show();
            showed = true;
            // Resets the music_service counters; mService must already be bound here.
            mService.count_ad = 0;
            mService.num_of_click = 0;
        }

        return showed;
    }

    public boolean showAdsFrmClick() {
        boolean showed = false;
        if (mInterstitialAd.isLoaded() && isActivityVisably && !stopAd) {
            // Cancels the pending timed show so the timer and this click-driven show do not both
            // fire; onAdClosed posts the next timer.
            handler.removeCallbacks(T2showAd);
            mService.count_ad = 0;
            mService.num_of_click = 0;
            showAdAfterLoaded = false;
            mInterstitialAd.show();
            showed = true;
        }
        return showed;
    }



    private void checkNetworkConnectionChanged() {
        if (networkSatusChanged) {
            // Loads only when no ad is ready or loading; otherwise the flag stays set for a later
            // call.
            if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                networkSatusChanged = false;
            }
        }
    }

    private void registerNetBroadcastReceiver() {

        // Registers only above API 23 (Build.VERSION_CODES.M); on older devices this receiver gets
        // no connectivity broadcasts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            this.registerReceiver(this.netBroadcastReceiver, this.intentFilter);
        }


    }

    private void unregisterNetBroadcastReceiver() {
        // Unregistering a receiver that was never registered, as on API 23 and below, throws
        // IllegalArgumentException, which is caught here.
        try {
            this.unregisterReceiver(this.netBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            crntNetStatus = isNetworkAvailable(context);

            // Acts only on a change from offline to online; going offline or a repeated broadcast
            // with the same state does nothing.
            if (crntNetStatus != lstNetStatus) {
                if (crntNetStatus) {

                    networkSatusChanged = true;
                    // The reload runs on handler, so onDestroy's removeCallbacksAndMessages
                    // cancels it if the activity ends within those 5 s.
                    handler.postDelayed(reLoadAd, 5000);

                }
            }

            // Stored on every broadcast so the next one is compared against this result.
            lstNetStatus = crntNetStatus;

        }
    };


    private void rateApp() {


        // Passes RateApp the values 2, 3 and 1 and calls monitor() before shouldShowRateDialog is
        // checked.
        RateApp.with(this).setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .monitor();

        // Show a dialog if met conditions
        if (RateApp.with(this).shouldShowRateDialog() && isNetworkAvailable(getApplicationContext())) {
            // The prompt comes 25 s later, and only if RateApp agreed and the device was online at
            // that moment.
            new Handler().postDelayed(() -> showRateMessage(), 25000);
        }
    }

    private void showRateMessage() {

        // The Play review API is requested only on Lollipop and later; older devices go straight
        // to the local dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = task.getResult();
                    showPlayStoreRateMessage();
                    RateApp.with(this).clearStoreMsgTimes();
                } else {
                    // There was some problem; fall back to the local dialog after repeated failures
                    RateApp.with(this).setNotLoadedStoreMsg();
                    // Each failed request bumps a counter kept by RateApp, and the local dialog
                    // appears only once it exceeds 3; success calls clearStoreMsgTimes instead.
                    if (RateApp.with(this).getNotLoadedStoreMsgTimes() > 3) {
                        showLocalRateMessage();
                    }
                }
            });
        } else {
            showLocalRateMessage();
        }
    }

    private void showPlayStoreRateMessage() {
        if (isActivityVisably) {
            // Blocks ads while the review flow is on screen; the completion listener lifts the
            // block whether the flow succeeded or not.
            stopAd = true;
            RateApp.with(getApplication()).setRemindInterval(3).remindMeLater();

            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task1 -> stopAd = false);

        } else {
            // When hidden, the flow is skipped and ads stay allowed.
            stopAd = false;
        }
    }


    private void showLocalRateMessage() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custm_rating);

        // set the custom dialog components - text, image and button
        TextView btn_submit = dialog.findViewById(R.id.btn_submit);
        TextView btn_remindMe = dialog.findViewById(R.id.btn_remindMe);
        ImageView btn_exit = dialog.findViewById(R.id.Btn_exit_rate);

        btn_submit.setOnClickListener(view -> {
            RateApp.with(MainActivity.this.getApplication()).setAgreeShowDialog(false);
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }


        });
        btn_remindMe.setOnClickListener(view -> {
            RateApp.with(MainActivity.this.getApplication()).remindMeLater();
            RateApp.with(MainActivity.this.getApplication()).setAgreeShowDialog(true);
            dialog.cancel();
        });

        btn_exit.setOnClickListener(view -> {
            dialog.cancel();
        });


        // A transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            // From Android 10 the active network's capabilities are checked; only a cellular,
            // Wi-Fi or Ethernet transport counts, and any other transport or no active network
            // returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {

                        return true;
                    }
                }
            } else {

                // Before Android 10 the older NetworkInfo API is used; any exception it throws is
                // logged and treated as offline.
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }


    private void tab_Initialize() {

        tabLayout = findViewById(R.id.tablayout_id);
        ViewPager viewPager = findViewById(R.id.viewpager_id);

        viewPagerAdapter adapter = new viewPagerAdapter(getSupportFragmentManager());

        // The add order fixes positions: 0 is listFragment and 1 is playFragment, which
        // getTabPosition reports and the icon calls below rely on.
        adapter.addFragment(new listFragment(), "");
        adapter.addFragment(new playFragment(), "");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so the icons can only be set after
        // it.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_i_library);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_graphic_eq_black_24dp);
        tabLayout.setTabIconTintResource(R.color.bottom_navigation_icon_color);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterNetBroadcastReceiver();
        // Unbinds only if the connection delivered a service, and stops the service only when its
        // service_stop flag is set; otherwise the started service is left running.
        if (mService != null) unbindService(connection);
        if (mService != null)
            if (mService.service_stop) {
                stopService(playIntent);
                mService = null;
                }

        // drop all pending ad callbacks
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }


    private void storeSongsSize() {
        int songsNum = getResources().getStringArray(R.array.songsNames).length;
        index_prf indexPrf = new index_prf(this);
        indexPrf.setSongSize(songsNum);

        // Only a stored index of 0 is changed; any other saved index is kept across launches.
        if (indexPrf.getIndex("index") == 0) indexPrf.setIndex(1);
    }


    //connect to Playing Service
    @Override
    public void onStart() {
        super.onStart();


        // playIntent doubles as a once-only flag, so coming back from the background neither binds
        // nor starts the service again; starting it as well as binding keeps it alive after this
        // activity unbinds.
        if (playIntent == null) {

            this.playIntent = new Intent(this, music_service.class);
            this.bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to music_service, cast the IBinder and get the music_service instance
            music_service.LocalBinder binder = (music_service.LocalBinder) service;
            // From here on, showAds, showAdsFrmClick and the exit button can use the service.
            mService = binder.getService();

            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; mService keeps its last reference.
            mBound = false;
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        isActivityVisably = true;
        // An ad that came due while hidden is shown on return if one is loaded.
        if (showAdAfterLoaded) showAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ads and the review flow from starting while the screen is not visible.
        isActivityVisably = false;
    }


    public int getTabPosition() {
        // Returns 0 for the song list tab and 1 for the player tab, following tab_Initialize.
        return tabLayout.getSelectedTabPosition();
    }



    // show exit dialog on back press
    @Override
    public void onBackPressed() {


        // super.onBackPressed is never called, so back opens this dialog instead of closing the
        // activity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.exit_dialog);

        // set the custom dialog components - text, image and button
        LinearLayout btn_min = dialog.findViewById(R.id.btn_minimise);
        LinearLayout btn_exit = dialog.findViewById(R.id.btn_exit);
        LinearLayout btn_dashboard = dialog.findViewById(R.id.btn_dashboard);
        LinearLayout more_ads_btn = dialog.findViewById(R.id.more_app_btn);

        TextView adsTxt = dialog.findViewById(R.id.ads_txt_id);
        ImageView imageView = dialog.findViewById(R.id.ads_img_id);
        // One random cross-promotion entry fills the dialog and is reused by the more-apps button.
        songs_ads ads = new BackInAds().getAd();
        adsTxt.setText(ads.getApp_name());
        imageView.setImageResource(ads.getApp_icon_id());


        btn_min.setOnClickListener(view -> {
            // Sends the user to the home screen, leaving the activity and the service running.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            dialog.dismiss();
        });
        btn_exit.setOnClickListener(view -> {
            // Exit tears down in order: stop the service's own work, unbind, stop the started
            // service, then finish every activity in the task.
            mService.stopService();
            unbindService(connection);
            stopService(playIntent);
            mService = null;
            finishAffinity();
            dialog.dismiss();
            finish();
        });

        btn_dashboard.setOnClickListener(view -> {
            // Opens dashboard and finishes this activity; onDestroy then unbinds but stops the
            // service only if service_stop is set.
            Intent intent = new Intent(MainActivity.this, dashboard.class);
            startActivity(intent);
            finish();
        });


        more_ads_btn.setOnClickListener(view -> {
            try {
                // Same https-then-market fallback as the rating dialog, applied to the promoted
                // app's package.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ads.getApp_packageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("market://details?id=" + ads.getApp_packageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }


        });


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }





}
