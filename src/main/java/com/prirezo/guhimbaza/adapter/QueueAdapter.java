/*
 * Lists queued entries kept as JSON objects, with one QueueView created in code per row and all
 * rows sharing the click listener passed in. Row count and binding both read the list passed to
 * the constructor, which is stored without copying, so the owner must notify the adapter after
 * changing it.
 */
package com.prirezo.guhimbaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.holder.QueueHolder;
import com.prirezo.guhimbaza.view.QueueView;

import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter<QueueHolder> {

    private List<JsonObject> queueList;
    private final View.OnClickListener onClickListener;

    public QueueAdapter(List<JsonObject> queueList, View.OnClickListener onClickListener) {
        this.queueList = queueList;
        this.onClickListener = onClickListener;
    }


    @Override
    public QueueHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        QueueView queueView = new QueueView(context);
        queueView.setOnClickListener(onClickListener);
        return new QueueHolder(queueView);
    }

    @Override
    public void onBindViewHolder(QueueHolder queueHolder, int i) {
        queueHolder.bind(getItem(i));
    }

    @Override
    public int getItemCount() {
        return queueList.size();
    }

    /**
     * Returns the same JSON object that was bound to the row at position i; throws when i is
     * outside 0 to size minus one.
     */
    public JsonObject getItem(int i) {
        return queueList.get(i);
    }

}
