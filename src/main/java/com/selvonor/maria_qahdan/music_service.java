/*
 * Bound service that plays the app's songs from assets with one MediaPlayer. The current song is a
 * 1-based index kept in index_prf: playSong reads it, opens the matching asset and prepares it
 * asynchronously, and onPrepared starts playback and notifies the updateData listener. When FavOn
 * is set, the index is instead a 1-based position in the favourites store, and the size used for
 * next, previous and random becomes the favourites count. Audio focus changes, phone call state
 * and audio-becoming-noisy broadcasts pause or resume the player, and stopService or onDestroy
 * release it.
 */
package com.selvonor.maria_qahdan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class music_service extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener
        ,AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mediaPlayer;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private AudioManager audioManager;
    private index_prf mData;
    /**
     * 1-based song or favourites position, refreshed from index_prf by playSong; getIndex and
     * getSongTitle subtract one.
     */
    private int index = 1;
    private int songsSize;
    /**
     * Playback order used on completion: 0 advances with wrap-around, 1 picks a random index, 2
     * replays the same index.
     */
    private int  mode = 0;
    private String[] songName;
    Handler handler;
    public boolean updateAnimateText = true;
    private boolean ongoingCall = false;
    int count_ad = 0,count_mx = 0;
    int[] mx_ads = {70,75,80};
    public boolean showads = false;
    public boolean service_stop = false;
    /**
     * Song-click counter raised and reset by listFragment to pace click-triggered ads, and zeroed
     * by stopService.
     */
    public float  num_of_click = 0;
    /**
     * Chooses how the stored index is read by playSong, getSongTitle, getIndex and getSongsSize;
     * listFragment sets it before each playSong.
     */
    public boolean FavOn =false;
    updateData updateDataListener;
    // to update song when app isn't running or running
    public interface updateData {
        void onPraperedSongListener();
    }
    /**
     * Only one listener is kept, and a later call replaces the earlier one; it fires from
     * onPrepared after playback has started.
     */
    public void playOrChangedSongListener(updateData listener) {
        this.updateDataListener = listener;
    }
//---------------------------------fav song-------------------------------//
    FavSharedPreference favSharedPreference;
    Set<String> favStringList;
    notifyFavRecycler notifyFavRecyclerView;
    public interface notifyFavRecycler {
        void onFavClicked ();
    }
    public void initiateFavClicked(notifyFavRecycler listener) {
        this.notifyFavRecyclerView = listener;
    }

    /**
     * initiateFavClicked must have been called before this, because the listener is used without a
     * null check.
     */
    public void favClicked() {
        notifyFavRecyclerView.onFavClicked();
    }

    //---------------------------------Bind streaming-------------------------------//
    private final IBinder musicBind = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        // set up helpers
        favSharedPreference = new FavSharedPreference(this.getApplicationContext());
        mData = new index_prf(this);
        favStringList = new HashSet<>();

        // set up with song and its info
        callStateListener();
        // Must run before initMusicPlayer, which opens the asset for the stored index.
        get_index_songSize();
        initMusicPlayer();
        registerBecomingNoisyReceiver();

         handler = new Handler();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    /**
     * Releases the player when all clients have unbound. Returning false means onRebind is not
     * called when a client binds again, and playSong recreates the player on demand.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        //stop and release
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove notification
        stopForeground(true);
        removeAudioFocus();
        //remove phone state listener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // When service_stop is set, stopService has already unregistered the receiver, and
        // unregistering it a second time throws IllegalArgumentException.
        if (!service_stop) unregisterReceiver(becomingNoisyReceiver);
        stopSelf();
    }

    public void  stopService(){
        stopForeground(true);
        removeAudioFocus();
        // Set first so that onDestroy skips its own unregister of the receiver.
        service_stop = true;
        num_of_click = 0f;
        //remove phone state listener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (becomingNoisyReceiver != null) {
            try {
                unregisterReceiver(becomingNoisyReceiver);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // Do not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    //---------------------------------Playing with Music-------------------------------//
    class LocalBinder extends Binder {
        /**
         * Audio focus is requested on every getService call; if refused, the service calls
         * stopSelf, but the instance is still returned to the caller.
         */
        music_service getService() {
            if (!requestAudioFocus()) {
                stopSelf();
            }
            return music_service.this;
        }
    }

    /**
     * True once a song has been prepared and started, false after pausePlayer; a focus gain
     * resumes playback only when it is true.
     */
    boolean playerStatus = false;
    @Override
    public void onAudioFocusChange(int i) {
        switch (i){
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume play back
                if (playerStatus){
                    if (mediaPlayer == null) playSong();
                    else if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:

                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    public boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean result  = false;
        if (audioManager != null) {
            // Uses the stream-based request; the result is true only when focus is granted, and
            // also false when no AudioManager is available.
            int status = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            result = (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        return result;
    }

    private void removeAudioFocus(){
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    private BroadcastReceiver becomingNoisyReceiver =new BroadcastReceiver() {
        // isPng returns false once the player is released, so the pause never touches a null
        // player; it pauses directly and leaves playerStatus as it was.
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            if (isPng()) mediaPlayer.pause();
        }
    };

    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // ongoingCall is set only when music was actually playing, so a call made
                        // during a pause does not start playback when it ends.
                        if (isPng()) {
                            pausePlayer();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                playSong();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }



    @Override
    public void onCompletion(MediaPlayer mp) {
        // onError returns false, so MediaPlayer also calls onCompletion after an error. onError
        // has already reset the player, so the position is 0 and this check keeps an error from
        // advancing to another song.
        if (mediaPlayer.getCurrentPosition() > 0) {
            mediaPlayer.reset();
            switch (mode) {
                case 0:
                    set_play_next();
                    break;
                case 1:
                    // Picks from 1 to size. With 10 songs, the result is 1 to 10.
                    index = new Random().nextInt(getSongsSize())+1;
                    mData.setIndex(index);
                    playSong();
                    break;
                case 2:
                    // playSong reads the unchanged stored index, so the same song repeats.
                    playSong();
                    break;
            }

        }
    }


    @Override
    public boolean onError(MediaPlayer mp , int what, int extra) {
        mediaPlayer.reset();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        setAnimatedText(true);
        if (updateDataListener != null) updateDataListener.onPraperedSongListener();
        playerStatus = true;
    }

    private void get_index_songSize(){
         index = mData.getIndex("index");
         songsSize = mData.getSongsSize("size");
         songName = getResources().getStringArray(R.array.songsNames);
    }


    /**
     * Creates the player with this service as every listener and loads the asset for the current
     * index without preparing it, since playSong does the preparing. Called from onCreate and by
     * playSong after the player has been released.
     */
    public void initMusicPlayer() {

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd = getAssets().openFd(new utils().audioAssets(index));
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can't Load Audio2", Toast.LENGTH_SHORT).show();
        }

    }

    // load the stored song (or the favourite it points to) and prepare it asynchronously
    public void playSong() {
        // The stored index is re-read on every call, so changes made by listFragment or by next
        // and previous take effect. With FavOn, position index-1 of the favourites store holds a
        // 0-based song number: index 3 whose entry is "7" opens audioAssets(8).
        index = mData.getIndex("index");
        int songNumber;
        if (FavOn)
            songNumber = Integer.parseInt(favSharedPreference.getFAV_URL(index - 1)) + 1;
        else
            songNumber = index;

        try {
            if (mediaPlayer == null) initMusicPlayer();


            // reset returns the player to the idle state that setDataSource requires; prepareAsync
            // then returns at once and onPrepared starts playback.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor afd = getAssets().openFd(new utils().audioAssets(songNumber));

            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can't Load Audio", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns 1 when there is no player, which set_play_prev treats as being within the first five
     * seconds.
     */
    public int getPosn(){
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 1;
    }

    public int getDur(){ return mediaPlayer.getDuration(); }

    public boolean isPng(){
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void pausePlayer(){
        playerStatus = false;
        mediaPlayer.pause();
    }

    public void seek(int posn){
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(posn);
        }
    }

    public void go(){
        mediaPlayer.start();
    }

    public void setMode(int i){
        mode = i;
    }


    /**
     * Any mode other than 1 moves to the next index, wrapping from the last to 1: with 10 songs,
     * index 10 becomes 1. The size comes from getSongsSize, so with FavOn the wrap happens at the
     * favourites count.
     */
    public void set_play_next(){
        if (mode == 1) {
            index = new Random().nextInt(getSongsSize())+1;
            mData.setIndex(index);
        } else {
            index = mData.getIndex("index");
            if (index >= getSongsSize())
                mData.setIndex(1);
            else
                mData.setIndex(index + 1);
        }
        playSong();
    }

    /**
     * Within the first five seconds it steps back, wrapping 1 to the last index. Later it leaves
     * the index unchanged, so playSong restarts the current song.
     */
    public void set_play_prev(){
        if (getPosn() < 5000){
            index = mData.getIndex("index");
            if (index == 1) {
                mData.setIndex(getSongsSize());
            } else {
                mData.setIndex(index - 1);
            }
        }
        playSong();
    }

    /**
     * songName is 0-based, so index 4 shows songName[3]; with FavOn the title comes from the song
     * number stored at favourites position index-1.
     */
    public String getSongTitle() {
        if (FavOn)
            return  songName[Integer.parseInt(favSharedPreference.getFAV_URL(index-1))];

        return songName[index - 1];
    }

    // to animate song name when mediaPrapered or changed via prev and Next
    public boolean isSongChanged() {
        return updateAnimateText;
    }

    /**
     * onPrepared sets this to true for each newly started song, and isSongChanged reads it back.
     */
    public void setAnimatedText(boolean status) {
        updateAnimateText = status;
    }

//    listener
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    /**
     * Posts to the Handler created in onCreate, which runs on the service's main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
    public void setShowAds(boolean status) {showads=status;}
    public boolean getShowAds() { return showads;}

    /**
     * Returns the current 0-based song number in both modes, so callers can index songsNames
     * directly.
     */
    public int getIndex(){
        if (FavOn)
            return  Integer.parseInt(favSharedPreference.getFAV_URL(index-1));

        return (index-1) ;
    }
    /**
     * With FavOn this is the favourites count, which bounds next, previous and random picks.
     */
    public int getSongsSize(){
        if (FavOn)
            return  favSharedPreference.getFAV_Size();

        return songsSize;
    }

}
