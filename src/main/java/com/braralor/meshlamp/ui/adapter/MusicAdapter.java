/*
 * RecyclerView adapter for the music list, showing "title - singer" for each track and
 * highlighting the row at selectedIndex in blue. It reads the list it was given directly, so the
 * owner mutates that list and calls refresh. A tap reports the row's position to the
 * ItemSelectListener, which the owner uses to start that track.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import unnamed.MusicInfo;

/**
 * The playlist; the selected track is highlighted.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Context context;
    private final List<MusicInfo> musicData;
    /**
     * -1 highlights no row.
     */
    private int selectedIndex = -1;
    private ItemSelectListener listener;

    public MusicAdapter(Context context, List<MusicInfo> musicData) {
        this.context = context;
        this.musicData = musicData;
    }

    /**
     * Does not redraw by itself; call refresh afterwards so the colours update.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        MusicInfo music = musicData.get(position);
        holder.text.setText(music.title + " - " + music.singer);
        // Every row gets its colour set explicitly, so a recycled view never keeps the highlight
        // of the row it showed before.
        holder.text.setTextColor(position == selectedIndex ? 0xFF2196F3 : Color.BLACK);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, which stays correct because refresh
                // rebinds every row.
                if (listener != null) listener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return musicData == null ? 0 : musicData.size();
    }
}
