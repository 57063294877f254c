/*
 * Exercises music_service and the player tab: buttons, seeking, modes, completion, favourites
 * mode, audio focus, unplugged headphones and phone calls. Each test gets a fresh instance, and so
 * a fresh AppHost, through the field initialisers. play() starts a song by its 1-based number and
 * press() clicks a view; both then advance the clock one second.
 */
package com.selvonor.maria_qahdan;

import static com.selvonor.maria_qahdan.MainActivityTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final AppHost host = new AppHost();
    private final music_service service = host.service;

    private void play(int song) {
        new index_prf(host.activity).setIndex(song);
        service.playSong();
        idleFor(1);
    }

    private void press(int id) {
        host.activity.findViewById(id).performClick();
        idleFor(1);
    }

    private String title() {
        return ((TextView) host.activity.findViewById(R.id.songTitle)).getText().toString();
    }

    /**
     * Reads the private mediaPlayer by reflection to get its shadow's left volume.
     */
    private float volume() throws Exception {
        Field player = music_service.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return shadowOf((MediaPlayer) player.get(service)).getLeftVolume();
    }

    @Test
    public void playerTabPlaysPausesStepsSeeksChangesModeAndTogglesTheFavourite() {
        ((TabLayout) host.activity.findViewById(R.id.tablayout_id)).getTabAt(1).select();
        // Selecting tab 1 resumes playFragment, whose poll keeps the title current.
        idleFor(1);
        press(R.id.btn_play);
        assertTrue(service.isPng());
        assertEquals("أغنية 1", title());

        press(R.id.btn_next);
        assertEquals("أغنية 2", title());
        press(R.id.btn_prev);
        assertEquals("أغنية 1", title());
        // Previous from the first song wraps to the fourth, and next from there wraps back to the
        // first.
        press(R.id.btn_prev);
        assertEquals("أغنية 4", title());
        press(R.id.btn_next);
        assertEquals("أغنية 1", title());

        // Two seconds of play, then pause and resume: the position keeps going past where it
        // paused.
        idleFor(2);
        press(R.id.btn_play);
        assertFalse(service.isPng());
        int paused = service.getPosn();
        press(R.id.btn_play);
        assertTrue(service.isPng());
        assertEquals("أغنية 1", title());
        assertTrue(service.getPosn() > paused);

        SeekBar seekBar = host.activity.findViewById(R.id.seekBar);
        assertEquals(service.getDur(), seekBar.getMax());
        // Calls the listener as a user drag to 60,000 ms of the 180,000 ms track.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60_000, true);
        idleFor(1);
        assertTrue(service.getPosn() >= 60_000);

        String[] modes = host.activity.getResources().getStringArray(R.array.modes);
        press(R.id.btn_mode);
        press(R.id.btn_mode);
        // Two clicks from mode 0 give mode 2, in which a completion replays the same song.
        assertEquals(modes[2], ((TextView) host.activity.findViewById(R.id.btn_mode)).getText().toString());
        service.onCompletion(null);
        idleFor(1);
        assertEquals("أغنية 1", service.getSongTitle());

        press(R.id.btn_fav);
        FavSharedPreference favourites = new FavSharedPreference(host.activity);
        // The player tab stores the 0-based number, so the first song is stored as "0". After that
        // song is tapped in the favourites list, the second press removes it.
        assertTrue(favourites.isURL_FAV("0"));
        ListFragmentTest.tap(host.activity.findViewById(R.id.favList), "أغنية 1");
        press(R.id.btn_fav);
        assertEquals(0, favourites.getFAV_Size());
    }

    @Test
    public void completionPlaysNextRandomOrTheSameSongAndWraps() {
        play(2);
        service.onCompletion(null);
        // play(2) starts 0-based song 1; completion in mode 0 moves to 2, and in mode 2 it stays
        // there.
        assertEquals(2, service.getIndex());
        idleFor(1);
        service.setMode(2);
        service.onCompletion(null);
        assertEquals(2, service.getIndex());
        service.setMode(1);
        boolean lastPicked = false;
        for (int i = 0; i < 100; i++) {
            idleFor(1);
            service.onCompletion(null);
            // Mode 1 picks within 0 to 3, and within 100 picks it reaches the last song at least
            // once.
            assertTrue(service.getIndex() >= 0 && service.getIndex() <= 3);
            lastPicked |= service.getIndex() == 3;
        }
        assertTrue(lastPicked);
        service.setMode(0);
        play(4);
        service.onCompletion(null);
        // play(4) starts the last song, 0-based 3, and next wraps to 0.
        assertEquals(0, service.getIndex());
    }

    @Test
    public void previousStepsBackWithinFiveSecondsAndRestartsAfter() {
        play(1);
        idleFor(5);
        service.set_play_prev();
        idleFor(1);
        // After more than five seconds, previous restarts song 0; right after that, it steps back
        // and wraps to 3.
        assertEquals(0, service.getIndex());
        service.set_play_prev();
        assertEquals(3, service.getIndex());
    }

    @Test
    public void favouritesModeWalksTheFavouritesAndNamesTheirSongs() {
        FavSharedPreference favourites = new FavSharedPreference(host.activity);
        favourites.addToFAV("3");
        service.FavOn = true;
        service.setMode(1);
        play(1);
        service.set_play_next();
        // With one favourite, "3", a random next lands on the fourth song.
        assertEquals("أغنية 4", service.getSongTitle());
        service.setMode(0);
        favourites.addToFAV("1");
        play(2);
        assertEquals("أغنية 2", service.getSongTitle());
        // In favourites mode the stored 2 picks the second favourite, "1", so the second song
        // plays; next then wraps to the first favourite, "3".
        assertEquals(1, service.getIndex());
        service.set_play_next();
        assertEquals("أغنية 4", service.getSongTitle());
        assertEquals(3, service.getIndex());
    }

    @Test
    public void audioFocusPausesDucksAndResumesOnlyWhatThePlayerPlayed() throws Exception {
        play(1);
        // A transient loss pauses and a gain resumes. A duckable loss drops the volume to 0.1, and
        // a gain restores it to 1.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPng());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPng());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, volume(), 0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, volume(), 0);

        service.pausePlayer();
        // A gain does not resume a song the user paused.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPng());
        service.go();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPng());
        // A second permanent loss, with nothing playing, must not throw.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    @Test
    public void headphonesUnpluggedAndPhoneCallsPause() {
        play(1);
        // Unplugging the headphones pauses playback.
        host.activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idleFor(1);
        assertFalse(service.isPng());

        play(1);
        TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses and idle resumes, but idle resumes only a song that the call paused.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPng());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(1);
        assertTrue(service.isPng());

        service.pausePlayer();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(1);
        assertFalse(service.isPng());
    }
}
