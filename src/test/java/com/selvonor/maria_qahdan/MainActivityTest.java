/*
 * Tests MainActivity start-up, its interstitial and push timers, the network receiver, the back
 * dialog and the dashboard round trip. All of them run on the paused main looper, which idleFor
 * advances. The static helpers idleFor, logs and setNetwork are shared with the other test
 * classes.
 */
package com.selvonor.maria_qahdan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Advances the main looper clock, running every task that falls due in that time.
     */
    static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The tests count log lines per tag to see how often ads showed, loads ran or push started.
     */
    static int logs(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    static void setNetwork(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either connected mobile info or no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Broadcasts the connectivity action so that MainActivity's receiver sees the change.
        app.sendBroadcast(new Intent(MainActivity.CONNECTIVITY_ACTION));
    }

    @Test
    public void startShowsBothTabsTheSongsBindsTheServiceAndStartsPushAfterFiveSeconds() {
        AppHost host = new AppHost();
        MainActivity activity = host.activity;

        TabLayout tabs = activity.findViewById(R.id.tablayout_id);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        ViewPager pager = activity.findViewById(R.id.viewpager_id);
        assertTrue(((viewPagerAdapter) pager.getAdapter()).getItem(0) instanceof listFragment);
        assertTrue(((viewPagerAdapter) pager.getAdapter()).getItem(1) instanceof playFragment);

        String[] names = activity.getResources().getStringArray(R.array.songsNames);
        RecyclerView songList = activity.findViewById(R.id.songList);
        // The whole list is laid out, so there is one child per name.
        assertEquals(names.length, songList.getChildCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) songList.getChildAt(i).findViewById(R.id.titleSong)).getText().toString());
        assertEquals(names.length, new index_prf(activity).getSongsSize("size"));
        // The stored song index starts at 1, the first song.
        assertEquals(1, new index_prf(activity).getIndex("index"));

        assertTrue(activity.mBound);
        assertSame(host.service, activity.mService);

        // Push starts at 5 s: nothing is logged at 4 s and one line at 5 s.
        idleFor(4);
        assertEquals(0, logs("OneSignal"));
        idleFor(1);
        assertEquals(1, logs("OneSignal"));
    }

    @Test
    public void interstitialShowsOnItsTimersAndWaitsWhileHidden() {
        AppHost host = new AppHost();
        // The first interstitial shows at 70 s.
        idleFor(69);
        assertEquals(0, logs("Ads"));
        idleFor(1);
        assertEquals(1, logs("Ads"));

        // closed at once by the stand-in: the next one is due 75 s later
        idleFor(74);
        assertEquals(1, logs("Ads"));
        idleFor(1);
        assertEquals(2, logs("Ads"));

        // While paused, 80 s pass with no show even though one falls due; resuming shows it at
        // once.
        host.controller.pause();
        idleFor(80);
        assertEquals(2, logs("Ads"));
        host.controller.resume();
        assertEquals(3, logs("Ads"));
    }

    @Test
    public void interstitialLoadsFiveSecondsAfterTheNetworkComesBack() {
        // Starting offline, nothing shows by 70 s. Once the network returns, the interstitial
        // loads and shows 5 s later.
        setNetwork(false);
        new AppHost();
        idleFor(70);
        assertEquals(0, logs("Ads"));

        setNetwork(true);
        idleFor(4);
        assertEquals(0, logs("Ads"));
        idleFor(1);
        assertEquals(1, logs("Ads"));
    }

    @Test
    public void backShowsAPromotedAppAndExitStopsPlayback() {
        AppHost host = new AppHost();
        // Playing first lets the test check what minimise and exit do to playback.
        host.service.playSong();
        idleFor(1);
        assertTrue(host.service.isPng());

        host.activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(R.id.ads_txt_id)).getText().toString().isEmpty());

        dialog.findViewById(R.id.more_app_btn).performClick();
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A view intent for a store page of a package under the app's own package prefix.
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details?id=com.selvonor."));

        dialog.findViewById(R.id.btn_minimise).performClick();
        // Minimise opens the home screen, and playback goes on.
        assertTrue(shadowOf(host.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(host.service.isPng());

        host.activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Exit pauses playback, sets service_stop and finishes the activity.
        assertFalse(host.service.isPng());
        assertTrue(host.service.service_stop);
        assertTrue(host.activity.isFinishing());
        // AppHost built the service by hand, so the test also ends it by hand.
        host.service.onDestroy();
    }

    @Test
    public void dashboardOpensFromTheExitDialogAndLeadsBackToTheSongs() {
        AppHost host = new AppHost();
        host.activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dashboard).performClick();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(dashboard.class.getName(), intent.getComponent().getClassName());
        // The dashboard button starts the dashboard and finishes MainActivity.
        assertTrue(host.activity.isFinishing());

        // Built from the same intent that MainActivity sent.
        dashboard screen = Robolectric.buildActivity(dashboard.class, intent).setup().get();
        screen.findViewById(R.id.btn_songs).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backInAdsPicksEveryPromotedAppButTheFirstEntry() {
        Set<String> packages = new HashSet<>();
        // 300 draws leave little chance that any promoted package is never picked.
        for (int i = 0; i < 300; i++) packages.add(new BackInAds().getAd().getApp_packageName());
        // entries 0 and 1 promote the same app, so five packages in all
        assertEquals(5, packages.size());
    }
}
