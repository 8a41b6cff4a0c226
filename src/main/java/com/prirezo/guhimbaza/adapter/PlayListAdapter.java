/*
 * Lists PlayList objects in the order of the given List, with one PlayListView created in code per
 * row and all rows sharing the click listener. The list is stored by reference rather than copied,
 * so changes the owner makes to it show once the adapter is notified. getItem maps a position back
 * to its PlayList.
 */
package com.prirezo.guhimbaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirezo.guhimbaza.holder.PlayListHolder;
import com.prirezo.guhimbaza.model.PlayList;
import com.prirezo.guhimbaza.view.PlayListView;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListHolder> {

    private List<PlayList> playList;
    private final View.OnClickListener onClickListener;

    public PlayListAdapter(List<PlayList> playList, View.OnClickListener onClickListener) {
        this.playList = playList;
        this.onClickListener = onClickListener;
    }


    @Override
    public PlayListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        PlayListView playListView = new PlayListView(context);
        playListView.setOnClickListener(onClickListener);
        return new PlayListHolder(playListView);
    }

    @Override
    public void onBindViewHolder(PlayListHolder playListHolder, int i) {
        playListHolder.bind(getItem(i));
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    /**
     * Takes the same index as the RecyclerView adapter position; an out-of-range index throws from
     * List.get.
     */
    public PlayList getItem(int i) {
        return playList.get(i);
    }

}
