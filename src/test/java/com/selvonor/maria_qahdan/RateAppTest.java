/*
 * Robolectric tests of when RateApp asks for a rating, driven through the counters it keeps in the
 * Rate_App shared preferences. Each test presets launches and the install date with
 * launchedBefore, and failed store requests with setNotLoadedStoreMsg. It then launches the app
 * through AppHost and lets queued work run with idleFor. The launch that makes the fourth failed
 * review request shows a local dialog. The static flag on ReviewManager decides whether a request
 * fails, so noStore resets it after every test.
 */
package com.selvonor.maria_qahdan;

import static com.selvonor.maria_qahdan.MainActivityTest.idleFor;
import static com.selvonor.maria_qahdan.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    /**
     * Milliseconds in one day; the 24L keeps this product, and days * DAY below, in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches counted before this one, with the install date moved the given days back. */
    private RateApp launchedBefore(int launches, int daysAgo) {
        // A prompt needs 2 days since install and 3 launches, and a remind waits 1 day. With
        // launchedBefore(2, 3) the two monitor calls leave the count one short, so the next launch
        // reaches 3 with the install 3 days back.
        RateApp rateApp = RateApp.with(app).setInstallDays(2).setLaunchTimes(3).setRemindInterval(1);
        for (int i = 0; i < launches; i++) rateApp.monitor();
        moveBack("install_date", daysAgo);
        return rateApp;
    }

    private void moveBack(String key, int days) {
        SharedPreferences prefs = app.getSharedPreferences("Rate_App", 0);
        // A missing key reads as 0, and a negative days moves the date forward. commit writes
        // synchronously, so RateApp's next read already sees the new value.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - days * DAY).commit();
    }

    @After
    public void noStore() {
        // The flag is static, so a true set by one test would otherwise carry into the next test
        // run in the same process.
        ReviewManager.setReviewAvailable(false);
    }

    @Test
    public void localDialogShowsOnTheFourthFailedRequestAndRateOpensTheStore() {
        launchedBefore(2, 3);
        RateApp.with(app).setNotLoadedStoreMsg();
        RateApp.with(app).setNotLoadedStoreMsg();
        MainActivity activity = new AppHost().activity;
        idleFor(25);
        // Two preset failures plus the one from this launch's review request, which fails while
        // the store is unavailable; three is not yet enough for the dialog.
        assertEquals(3, RateApp.with(app).getNotLoadedStoreMsgTimes());
        assertNull(ShadowDialog.getLatestDialog());

        activity = new AppHost().activity;
        idleFor(25);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_submit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.selvonor.maria_qahdan", store.getData().toString());
        // Opening the store also turns off any further prompt.
        assertFalse(RateApp.with(app).shouldShowRateDialog());

        dialog.findViewById(R.id.Btn_exit_rate).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noPromptOnTheFirstLaunches() {
        new AppHost();
        idleFor(25);
        assertEquals(0, RateApp.with(app).getNotLoadedStoreMsgTimes());
    }

    @Test
    public void reviewFlowLaunchesWhenTheStoreAnswersAndClearsTheFailures() {
        launchedBefore(2, 3);
        RateApp.with(app).setNotLoadedStoreMsg();
        ReviewManager.setReviewAvailable(true);
        new AppHost();
        idleFor(25);
        assertEquals(1, logs("Review"));
        // The answered request cleared the one preset failure.
        assertEquals(0, RateApp.with(app).getNotLoadedStoreMsgTimes());
    }

    @Test
    public void remindMeLaterClosesTheDialogAndDelaysTheNextPrompt() {
        launchedBefore(2, 3);
        for (int i = 0; i < 3; i++) RateApp.with(app).setNotLoadedStoreMsg();
        new AppHost();
        idleFor(25);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_remindMe).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(RateApp.with(app).shouldShowRateDialog());
        // Moving the remind date back by the 1-day interval makes the prompt due again.
        moveBack("remind_date", 1);
        assertTrue(RateApp.with(app).shouldShowRateDialog());
    }

    @Test
    public void shouldShowRateDialogNeedsLaunchesDaysAndAgreement() {
        RateApp rateApp = launchedBefore(2, 3);
        assertFalse(rateApp.shouldShowRateDialog());
        rateApp.monitor();
        assertTrue(rateApp.shouldShowRateDialog());

        // -2 moves the install date forward to 1 day ago, under the 2-day threshold; the next line
        // restores it.
        moveBack("install_date", -2);
        assertFalse(rateApp.shouldShowRateDialog());
        moveBack("install_date", 2);

        rateApp.setAgreeShowDialog(false);
        assertFalse(rateApp.shouldShowRateDialog());
    }
}
