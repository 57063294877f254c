/*
 * Tests the song list, the favourites list and ad splicing on a full AppHost, using
 * MainActivityTest's clock and log helpers. Log counts per tag show how often ads were shown or
 * loaded, and song state is read back from the service and from index_prf. The last test drives
 * FavSharedPreference on its own.
 */
package com.selvonor.maria_qahdan;

import static com.selvonor.maria_qahdan.MainActivityTest.idleFor;
import static com.selvonor.maria_qahdan.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /** Taps the row of the given list that shows this title. */
    static void tap(RecyclerView list, String title) {
        // Measures and lays out the list in a 1000 by 5000 box so every row exists as a child; a
        // title found on no row fails the test.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.titleSong);
            if (text != null && title.equals(text.getText().toString())) {
                list.getChildAt(i).performClick();
                // One second of main looper time runs the work that the click posted.
                idleFor(1);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void songTapPlaysThatSongAlsoAfterTheAdsAreSplicedIn() {
        AppHost host = new AppHost();
        RecyclerView songList = host.activity.findViewById(R.id.songList);
        tap(songList, "أغنية 3");
        // A tap in the song list plays that song outside favourites mode.
        assertFalse(host.service.FavOn);
        assertTrue(host.service.isPng());
        assertEquals("أغنية 3", host.service.getSongTitle());

        // the 10 s poll splices the 4 ads: 4 songs / 4 ads + 1 puts them at 0, 2, 4 and 6
        idleFor(10);
        // Four songs plus four ads; even positions report view type 1 and odd positions type 0.
        assertEquals(8, songList.getAdapter().getItemCount());
        for (int position = 0; position < 8; position++)
            assertEquals(position % 2 == 0 ? 1 : 0, songList.getAdapter().getItemViewType(position));
        tap(songList, "أغنية 4");
        assertEquals("أغنية 4", host.service.getSongTitle());
        // index_prf keeps the 1-based number, so the fourth song is stored as 4 even though it
        // sits at adapter position 7.
        assertEquals(4, new index_prf(host.activity).getIndex("index"));
    }

    @Test
    public void theSeventhSongTapAsksForAnInterstitial() {
        AppHost host = new AppHost();
        RecyclerView songList = host.activity.findViewById(R.id.songList);
        // Six taps log nothing under Ads. The seventh tap logs one line, and num_of_click reads 0
        // again, compared as doubles with no tolerance.
        for (int i = 0; i < 6; i++) tap(songList, "أغنية 1");
        assertEquals(0, logs("Ads"));
        tap(songList, "أغنية 1");
        assertEquals(1, logs("Ads"));
        assertEquals(0, host.service.num_of_click, 0);
    }

    @Test
    public void aFailedNativeLoadWithANetworkIsRetriedTwice() {
        // the device has a network, but the ad request is not filled
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        new AppHost();
        idleFor(30);
        // Three lines under MainActivity within 30 s: the first load and two retries.
        assertEquals(3, logs("MainActivity"));
    }

    @Test
    public void favouritesToggleShowTheEmptyTextThenTheListAndPlayInFavouritesMode() {
        AppHost host = new AppHost();
        View songListLayout = host.activity.findViewById(R.id.songListLayout);
        View favListLayout = host.activity.findViewById(R.id.favListLayout);
        View noFavTxt = host.activity.findViewById(R.id.noFavTxt);
        View toggle = host.activity.findViewById(R.id.fav_float_btn);

        // With no favourites, the toggle hides the songs and shows the empty text instead of the
        // favourites list.
        toggle.performClick();
        assertEquals(View.INVISIBLE, songListLayout.getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.noFavList).getVisibility());
        assertEquals(View.VISIBLE, noFavTxt.getVisibility());
        assertEquals(View.INVISIBLE, favListLayout.getVisibility());

        FavSharedPreference favourites = new FavSharedPreference(host.activity);
        // Favourites hold 0-based song numbers, so "3" is the fourth song; calling favClicked() is
        // what makes the layouts switch.
        favourites.addToFAV("3");
        host.service.favClicked();
        assertEquals(View.VISIBLE, favListLayout.getVisibility());
        assertEquals(View.INVISIBLE, noFavTxt.getVisibility());

        tap(host.activity.findViewById(R.id.favList), "أغنية 4");
        assertTrue(host.service.FavOn);
        assertTrue(host.service.isPng());
        assertEquals("أغنية 4", host.service.getSongTitle());
        // getIndex() reports the 0-based song number, not the favourite's position.
        assertEquals(3, host.service.getIndex());

        favourites.removeFromFAV("3");
        host.service.favClicked();
        assertEquals(View.VISIBLE, noFavTxt.getVisibility());
        // Removing the last favourite brings the empty text back.
        assertEquals(View.INVISIBLE, favListLayout.getVisibility());

        toggle.performClick();
        assertEquals(View.VISIBLE, songListLayout.getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.noFavList).getVisibility());
    }

    @Test
    public void removingAFavouriteMovesTheLastIntoItsPlace() {
        FavSharedPreference favourites = new FavSharedPreference(RuntimeEnvironment.getApplication());
        favourites.addToFAV("0");
        favourites.addToFAV("1");
        favourites.addToFAV("2");
        favourites.removeFromFAV("0");
        assertEquals(2, favourites.getFAV_Size());
        // Removing "0" moved the last entry, "2", into slot 0, so the order is now 2 then 1.
        assertEquals("2", favourites.getFAV_URL(0));
        assertEquals("1", favourites.getFAV_URL(1));
        assertFalse(favourites.isURL_FAV("0"));
        assertTrue(favourites.isURL_FAV("2"));
    }
}
