/*
 * Shows the song list and a favourites list, starts playback through a bound music_service, and
 * mixes native ads into the song list. onCreate builds the song rows from the songsNames array and
 * the favourites from FavSharedPreference, and starts a 10-second timer. onCreateView wires both
 * adapters, and onStart binds the service. Once connected, the fragment registers a callback so
 * the service can ask it to rebuild the favourites. A click stores a 1-based index in index_prf
 * before calling playSong, which reads that index back, so the store must come first.
 */
package com.selvonor.maria_qahdan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class listFragment extends Fragment {

    private RecyclerViewAdapter adapter;
    private FavRecyclerViewAdapter favAdapter;

    /**
     * Same list instance the favourites adapter holds, so the rebuild callback clears and refills
     * it in place instead of replacing it.
     */
    private List<songsItem> FavList;
    private LinearLayout favRecyclerViewLayout,emptyFavList;
    private FloatingActionButton favListSelectorIcon;
    private TextView favTxtView;

    private FavSharedPreference favSharedPreference;

    private Intent playIntent;

    private  Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask;

    private boolean mBound = false;

    private  music_service mService;

    /**
     * Mixed list of songsItem rows and UnifiedNativeAd objects; the song adapter receives this
     * same list, so ads inserted later appear after notifyDataSetChanged.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    private static final int NUMBER_OF_ADS = 4;
    /**
     * Set once the ad loader has finished with at least one ad; together with adsShownSuccessfully
     * it lets the timer insert the ads exactly once.
     */
    private boolean adsAddedSuccessfully = false;
    private utils Utils = new utils();
    private boolean adsShownSuccessfully = false;
    private boolean isFavListVisable = false;
    /**
     * Counts automatic reloads after a batch that brought no ads; at most two are made.
     */
    int loadNativeFailed = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_frgment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.songList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

//         specify an adapter
        adapter = new RecyclerViewAdapter(getContext(), mRecyclerViewItems, songItem -> {
            // Song ids are 0-based positions in songsNames while index_prf holds a 1-based index,
            // hence the +1: the third row (id 2) stores 3.
            if(getContext() != null) {
                new index_prf(getContext()).setIndex(songItem.getSongID()+1);
            }

            // Playback only starts once the service connection has arrived. FavOn is cleared so
            // the service reads the stored index as a song number, not a favourites position;
            // without a connection Utils.showToast is called instead.
            if (mService!=null && ismBound()) {
                check_ads();
                mService.FavOn = false;
                mService.playSong();
            }else {
                Utils.showToast(getContext(),"رجا اقفال البرامج الاخرى التي تعمل في الخلفية",350);
            }
        });
        recyclerView.setAdapter(adapter);


        initateBtn(view);
        favRecyclerViewImplementation(view);

        // load native ads
        loadNativeAds();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favSharedPreference  = new FavSharedPreference(getContext());
        String[] arrLabels = getResources().getStringArray(R.array.songsNames);

        // Row ids match array positions, which the click handler turns into the stored index.
        for( int i=0 ; i < arrLabels.length; i++){
            mRecyclerViewItems.add(new songsItem(arrLabels[i], R.drawable.heart,i));
        }



        FavList = new ArrayList<>();
        int myNum =0;
        // Each favourite row gets id i, its position in the favourites store, not its song number;
        // with FavOn the service maps index i+1 back through getFAV_URL(i). Example: if position 2
        // stores "7", the row shows songsNames[7], a click stores 3, and playSong opens song
        // number 8, the same one a click on song id 7 plays.
        for (int i = 0; i<favSharedPreference.getFAV_Size();i++){
            try {
                // On a parse failure myNum keeps the value from the previous entry (0 for the
                // first), and entries pointing past the array are skipped.
                myNum=Integer.parseInt(favSharedPreference.getFAV_URL(i));
            }
            catch(NumberFormatException nfe)
            {
                System.out.println("Could Not Parse" + nfe);
            }
            if (myNum < arrLabels.length)
                FavList.add(new songsItem(arrLabels[myNum], R.drawable.heart,i ));
        }

        // Runs on mHandler: the first pass is immediate, then it reposts itself every 10 seconds
        // until onDestroy removes it; after the ads are inserted each pass does nothing else.
        mUpdateTimeTask = new Runnable() {
            public void run() {

                if (adsAddedSuccessfully && !adsShownSuccessfully) {
                    insertAdsInSongItems();
                    adapter.notifyDataSetChanged();
                   adsShownSuccessfully = true;
                }
                mHandler.postDelayed(this, 1000*10);
            }
        };

        mHandler.post(mUpdateTimeTask);

    }

    private void favRecyclerViewImplementation(View view) {
        RecyclerView recyclerView2 = view.findViewById(R.id.favList);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));

//         specify an adapter
        favAdapter = new FavRecyclerViewAdapter(getContext(), FavList, songItem -> {
            // Stores position+1 so that playSong, with FavOn set, looks up favourite position i
            // through getFAV_URL(index - 1).
            new index_prf(getContext()).setIndex(songItem.getSongID()+1);
            if (mService!=null && ismBound()) {
                mService.FavOn = true;
                mService.playSong();
            }
        });
        recyclerView2.setAdapter(favAdapter);
    }

    /**
     * Counts song clicks on the service. From the seventh click on, each click calls
     * MainActivity.showAdsFrmClick, and both counters reset only when it returns true, so a false
     * result is tried again on the next click. The && keeps that call from happening before the
     * count passes 6.
     */
    private void check_ads() {
        mService.num_of_click+=1;

        if (mService.num_of_click > 6 && ((MainActivity)getActivity()).showAdsFrmClick()) {
            mService.count_ad = 0;
            mService.num_of_click = 0;
        }
    }


    /**
     * Toggles between the song list and the favourites view; isFavListVisable records which is
     * shown and is also read by the favourites rebuild callback.
     */
    private void initateBtn(View view){
        LinearLayout floatingBtnLayout = view.findViewById(R.id.fav_float_btn);
        favListSelectorIcon = view.findViewById(R.id.Fav_fab_ic);
        emptyFavList = view.findViewById(R.id.noFavList);
        favRecyclerViewLayout = view.findViewById(R.id.favListLayout);
        favTxtView = view.findViewById(R.id.noFavTxt);
        LinearLayout songListLayout = view.findViewById(R.id.songListLayout);

        floatingBtnLayout.setOnClickListener(view1 -> {
            if (isFavListVisable){
                isFavListVisable = false;
                favListSelectorIcon.setImageResource(R.drawable.ic_favorite_black_24dp);

                //hide fav view
                favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                emptyFavList.setVisibility(View.INVISIBLE);

                songListLayout.setVisibility(View.VISIBLE);
            } else {
                isFavListVisable = true;
                favListSelectorIcon.setImageResource(R.drawable.ic_playlist_play_black_24dp);

                songListLayout.setVisibility(View.INVISIBLE);

                //show
                emptyFavList.setVisibility(View.VISIBLE);
                // Uses the stored favourites count to choose between the list and the empty-list
                // text; emptyFavList itself is made visible in both cases.
                if (favSharedPreference.getFAV_Size() != 0) {

                    favRecyclerViewLayout.setVisibility(View.VISIBLE);

                    favTxtView.setVisibility(View.INVISIBLE);
                }else {
                    favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                    favTxtView.setVisibility(View.VISIBLE);
                }

            }


        });
    }

    /**
     * Must run after mService is set, so it is called from onServiceConnected. The callback
     * rebuilds FavList with the same parsing rules as onCreate, then changes visibility only when
     * the favourites view is showing.
     */
    private void favClickedImplementation() {
        // rebuild the favourites list whenever the service reports a favourite change
        music_service.notifyFavRecycler notifyFavRecycler = () -> {

            String[] arrLabels = getResources().getStringArray(R.array.songsNames);

            FavList.clear();

            int myNum =0;
            for (int i = 0; i<favSharedPreference.getFAV_Size();i++){
                 try {
                    myNum=Integer.parseInt(favSharedPreference.getFAV_URL(i));
                }
                catch(NumberFormatException nfe)
                {
                    System.out.println("Could Not Parse" + nfe);
                }
                if (myNum < arrLabels.length) {
                    Log.d("moni_log","L: "+arrLabels.length +" myNum: "+myNum);
                    FavList.add(new songsItem(arrLabels[myNum], R.drawable.heart,i ));
                }
            }
             favAdapter.notifyDataSetChanged();
            if (isFavListVisable) {
                 // The visibility checks make these branches act only on a change: removing the
                 // last favourite swaps the list for the empty text once, and adding the first
                 // swaps it back.
                 if (FavList.size() == 0 && favTxtView.getVisibility() == View.INVISIBLE) {
                     favRecyclerViewLayout.setVisibility(View.INVISIBLE);
                     favTxtView.setVisibility(View.VISIBLE);
                 }else if (FavList.size() > 0 &&favRecyclerViewLayout.getVisibility() == View.INVISIBLE ){
                     favRecyclerViewLayout.setVisibility(View.VISIBLE);
                     favTxtView.setVisibility(View.INVISIBLE);
                 }
            }
        };
        mService.initiateFavClicked(notifyFavRecycler);
    }


    private boolean ismBound() {
        return mBound;
    }

    /**
     * The binder cast works only because music_service returns its own LocalBinder, and getService
     * also requests audio focus. On disconnect mBound is cleared but mService keeps its last
     * reference, so clicks fall back to the toast.
     */
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            music_service.LocalBinder b = (music_service.LocalBinder) binder;
            mService = b.getService();
            mBound = true;
            favClickedImplementation();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBound = false;

        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // playIntent stays set after the first call, so the service is bound only once per
        // fragment instance, and the binding is made on the application context rather than the
        // fragment's.
        if (playIntent == null){
            playIntent = new Intent(getContext(), music_service.class);
            if(getContext() != null)
                getContext().getApplicationContext().bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
            else
                Utils.showToast(getContext(), "ربما لايتوافق الجهاز مع التطبيق",350);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ad-insertion timer so it no longer reposts itself after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //Native ads and recycler view ads
    private void loadNativeAds() {
        // Requests NUMBER_OF_ADS native ads in one batch; each loaded ad is collected, and
        // isLoading() turning false marks the batch as finished.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(
                ad -> {
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, mark the ads as ready to be inserted into the list.
                    try {
                        // With the fragment detached getActivity() returns null, the call throws
                        // and is caught, and the ad is still kept; for a destroyed activity the ad
                        // is destroyed and dropped.
                        if (getActivity().isDestroyed()) {
                            ad.destroy();
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    mNativeAds.add(ad);
                    if (!adLoader.isLoading()) {
                            adsAddedSuccessfully = true;
                            loadNativeFailed = 0;
                    }
                }
        ).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A native ad failed to load, if nothing was loaded yet retry
                        // a limited number of times while the network is available
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        // Acts only once the whole batch is done: any ad already loaded marks
                        // success. With none, it reloads while loadNativeFailed is under 2 and
                        // Utils.isNetworkAvailable returns true, and a skipped reload is not
                        // counted.
                        if (!adLoader.isLoading()) {
                            if (mNativeAds.size() > 0) adsAddedSuccessfully = true;
                            if (!adsAddedSuccessfully && mNativeAds.size() <= 0) {
                                if ( loadNativeFailed<2) {
                                    if (Utils.isNetworkAvailable(getActivity())) {
                                        loadNativeFailed += 1;
                                        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
                                    }
                                    adsAddedSuccessfully = false;
                                }
                            }
                        }
                    }
                }).build();
        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }


    /**
     * Spreads the ads from the top: with 20 songs and 4 ads the offset is 20/4+1 = 6, so ads land
     * at 0, 6, 12 and 18 of the growing list, each followed by five songs. Positions are taken in
     * the list as it grows, which absorbs the shift from earlier inserts, and song ids stay
     * unchanged so clicks still map to the right song.
     */
    private void insertAdsInSongItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        int offset = ((mRecyclerViewItems.size() / mNativeAds.size())  +1) ;
        int index = 0;
        for (UnifiedNativeAd ad : mNativeAds) {

            mRecyclerViewItems.add(index, ad);
            index = index + offset;

        }

    }


}
