/*
 * Binds one mixed list of songsItem and UnifiedNativeAd objects. getItemViewType tells them apart
 * by type, onCreateViewHolder inflates the matching row and onBindViewHolder fills it. The list is
 * kept as passed, so items its owner adds to it show up once the adapter is notified.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/**
 * Lists songsItem rows (title and favourite icon; a tap passes the songsItem to the listener) and
 * the UnifiedNativeAd rows that listFragment splices into the same list.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SONG_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_AD_VIEW_TYPE = 1;

    private Context mContext;
    /**
     * Anything that is not a UnifiedNativeAd is cast to songsItem when bound, so only these two
     * types may be stored.
     */
    private List<Object> mRecyclerViewItems;
    private FavRecyclerViewAdapter.OnItemClickListener listener;

    RecyclerViewAdapter(Context mContext, List<Object> mRecyclerViewItems, FavRecyclerViewAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        this.mRecyclerViewItems = mRecyclerViewItems;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (mRecyclerViewItems.get(position) instanceof UnifiedNativeAd) return NATIVE_AD_VIEW_TYPE;
        return SONG_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Ad rows need no view lookups, so an empty anonymous holder wraps the inflated view, and
        // onBindViewHolder casts that root view to TextView.
        if (viewType == NATIVE_AD_VIEW_TYPE)
            return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_native_ad, parent, false)) {};
        return new songViewHolder(mInflater.inflate(R.layout.item_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mRecyclerViewItems.get(position);
        if (item instanceof UnifiedNativeAd) {
            ((TextView) holder.itemView).setText(((UnifiedNativeAd) item).getHeadline());
            return;
        }
        songsItem song = (songsItem) item;
        songViewHolder songHolder = (songViewHolder) holder;
        songHolder.songName.setText(song.getTitle());
        songHolder.favImg.setImageResource(song.getFavPhoto());
        // Set on every bind because holders are recycled. The lambda captures this position's
        // song, so a tap always reports the row now shown.
        songHolder.itemView.setOnClickListener(v -> listener.onItemClick(song));
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Looks up the title view and the icon view once for each inflated row.
     */
    static class songViewHolder extends RecyclerView.ViewHolder {

        private TextView songName;
        private ImageView favImg;

        songViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.titleSong);
            favImg = itemView.findViewById(R.id.favIcon);
        }
    }
}
