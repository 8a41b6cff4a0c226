/*
 * Shows a JSON array of lyric entries as a list, with one LyricsView built in code per row and
 * each wired to the same long-click listener. Binding hands the holder the JSON object at the
 * row's position through getItem, which callers can also use to map a position back to its entry.
 */
package com.prirezo.guhimbaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.holder.LyricsHolder;
import com.prirezo.guhimbaza.view.LyricsView;

public class LyricsAdapter extends RecyclerView.Adapter<LyricsHolder> {
    private JsonArray lyricsArray;
    private View.OnLongClickListener onLongClickListener;

    public LyricsAdapter(JsonArray lyricsArray, View.OnLongClickListener onLongClickListener) {
        this.lyricsArray = lyricsArray;
        this.onLongClickListener = onLongClickListener;
    }


    @Override
    public LyricsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LyricsView lyricsView = new LyricsView(context);
        lyricsView.setOnLongClickListener(onLongClickListener);
        return new LyricsHolder(lyricsView);
    }

    @Override
    public void onBindViewHolder(LyricsHolder lyricsHolder, int i) {
        lyricsHolder.bind(getItem(i));
    }

    @Override
    public int getItemCount() {
        return lyricsArray.size();
    }

    /**
     * Elements must be JSON objects, because a non-object element makes getAsJsonObject throw. An
     * index outside 0 to size minus one also throws.
     */
    public JsonObject getItem(int i) {
        return lyricsArray.get(i).getAsJsonObject();
    }

}
