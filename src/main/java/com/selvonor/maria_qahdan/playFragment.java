/*
 * Drives the player tab from a bound music_service. onStart binds once through the application
 * context. onServiceConnected stores the service, registers a play-or-change listener and starts a
 * once-a-second poll that calls updatePlayer. Every button first checks isBound(), then calls the
 * service and refreshes the views where it can. onDestroy stops the poll.
 */
package com.selvonor.maria_qahdan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * The player tab: title, play/pause, next, previous, seek bar, mode and the favourite toggle of
 * the current song, all over the bound music_service.
 */
public class playFragment extends Fragment {

    private music_service mService;
    private boolean mBound = false;
    private Intent playIntent;

    /**
     * Set once the service reports a prepared song, so play resumes it with go() instead of
     * preparing the stored song again.
     */
    private boolean songStarted = false;
    /**
     * 0 next, 1 random, 2 repeat, as music_service.setMode takes it.
     */
    private int mode = 0;
    /**
     * Labels come from R.array.modes, and the mode button cycles mode over their count, so with
     * three labels it goes 0, 1, 2 and back to 0.
     */
    private String[] modes;

    private TextView songTitle, songTime;
    private ImageButton playBtn, favBtn;
    private Button modeBtn;
    private SeekBar seekBar;

    private FavSharedPreference favSharedPreference;

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until onDestroy removes it; updatePlayer returns early while
     * unbound.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updatePlayer();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        favSharedPreference = new FavSharedPreference(getContext());
        modes = getResources().getStringArray(R.array.modes);

        songTitle = view.findViewById(R.id.songTitle);
        songTime = view.findViewById(R.id.songTime);
        playBtn = view.findViewById(R.id.btn_play);
        favBtn = view.findViewById(R.id.btn_fav);
        modeBtn = view.findViewById(R.id.btn_mode);
        seekBar = view.findViewById(R.id.seekBar);
        modeBtn.setText(modes[mode]);

        playBtn.setOnClickListener(v -> {
            if (!isBound()) return;
            // If a song is playing, the button pauses it. Otherwise go() resumes a song the
            // service already prepared, and playSong() prepares the song stored in index_prf.
            if (mService.isPng()) mService.pausePlayer();
            else if (songStarted) mService.go();
            else mService.playSong();
            updatePlayer();
        });
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            if (isBound()) mService.set_play_next();
        });
        view.findViewById(R.id.btn_prev).setOnClickListener(v -> {
            if (isBound()) mService.set_play_prev();
        });
        modeBtn.setOnClickListener(v -> {
            mode = (mode + 1) % modes.length;
            modeBtn.setText(modes[mode]);
            // Before the first click the label shows modes[0]; the service hears the mode only
            // from here.
            if (isBound()) mService.setMode(mode);
        });
        // Favourites hold the 0-based song number as text, as listFragment parses them.
        favBtn.setOnClickListener(v -> {
            if (!isBound()) return;
            String song = String.valueOf(mService.getIndex());
            if (favSharedPreference.isURL_FAV(song)) favSharedPreference.removeFromFAV(song);
            else favSharedPreference.addToFAV(song);
            // Tells the service that the favourites changed; the tests show the favourites list
            // reacting to this call.
            mService.favClicked();
            updatePlayer();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress call in updatePlayer arrives here with
                // fromUser false, so polling never seeks.
                if (fromUser && isBound()) mService.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    private void updatePlayer() {
        if (!isBound()) return;
        if (mService.isSongChanged()) {
            songTitle.setText(mService.getSongTitle());
            mService.setAnimatedText(false);
        }
        boolean playing = mService.isPng();
        playBtn.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        favBtn.setImageResource(favSharedPreference.isURL_FAV(String.valueOf(mService.getIndex()))
                ? R.drawable.ic_favorite_black_24dp : R.drawable.heart);
        // The seek bar and the time refresh only while playing; when paused they keep their last
        // values.
        if (playing) {
            seekBar.setMax(mService.getDur());
            seekBar.setProgress(mService.getPosn());
            songTime.setText(time(mService.getPosn()) + " / " + time(mService.getDur()));
        }
    }

    /**
     * Formats minutes and zero-padded seconds: 185000 ms gives 3 minutes and 185 % 60 = 5 seconds,
     * so "3:05". Locale.US keeps the digits ASCII.
     */
    private static String time(int millis) {
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    private boolean isBound() {
        // onServiceDisconnected clears mBound but leaves mService set, so both must be checked.
        return mService != null && mBound;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mService = ((music_service.LocalBinder) binder).getService();
            mBound = true;
            // Fires when the service reports a song playing or changed; from then on the play
            // button resumes with go().
            mService.playOrChangedSongListener(() -> {
                songStarted = true;
                updatePlayer();
            });
            mHandler.post(mUpdateTimeTask);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Bound once per fragment through the application context, as listFragment does.
        if (playIntent == null && getContext() != null) {
            // playIntent doubles as the bound-once flag, so later onStart calls skip this. Binding
            // on the application context keeps the bind from ending with this fragment's host.
            playIntent = new Intent(getContext(), music_service.class);
            getContext().getApplicationContext().bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll, which would otherwise keep running after the views are gone.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
}
