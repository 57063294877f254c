/*
 * Shows songs in a RecyclerView, inflating one item_songs row per entry and filling in its title
 * and favourite icon. A tap on a row passes that row's songsItem to the OnItemClickListener
 * supplied by the caller.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FavRecyclerViewAdapter extends RecyclerView.Adapter<FavRecyclerViewAdapter.myViewHolder>  {


    private Context mContext ;
    private List<songsItem> mData ;
    private OnItemClickListener listener;
    private List<songsItem> mDataFiltered;


    FavRecyclerViewAdapter(Context mContext, List<songsItem> mData ,OnItemClickListener listener) {
        this.mContext = mContext;
        this.mData = mData;
        this.listener  = listener;
        // Both fields refer to the same list, so a position means the same item in mData and
        // mDataFiltered in onBindViewHolder.
        this.mDataFiltered = mData;

    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.item_songs, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // The click listener is replaced on every bind, so a recycled holder reports the item now
        // at its position, not the one it showed before.
        holder.bind(mDataFiltered.get(position),listener);

        holder.songName.setText(mData.get(position).getTitle());
        holder.favImg.setImageResource(mData.get(position).getFavPhoto());



    }

    @Override
    public int getItemCount() {
        // The count comes from mData, so an empty list shows no rows.
        return mData.size();
    }



    static class myViewHolder extends RecyclerView.ViewHolder{

        private TextView songName;
        private ImageView favImg;


        myViewHolder(View itemView) {
            super(itemView);

            songName =  itemView.findViewById(R.id.titleSong) ;
            favImg = itemView.findViewById(R.id.favIcon);


        }
        // for On item click anywhere event
        void bind( final songsItem item , final OnItemClickListener listener) {
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

    }


    public interface OnItemClickListener {
        void onItemClick(songsItem item);
    }


}
