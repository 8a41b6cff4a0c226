/*
 * Feeds a RecyclerView with one row per entry of an insertion-ordered map whose keys are resolved
 * activity entries, inflating the view_app layout for each row and binding only the map key to the
 * holder. Every row shares the one click listener given at construction, and the map's string
 * values are not read by this adapter.
 */
package com.prirezo.guhimbaza.adapter;

import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.holder.AppHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AppAdapter extends RecyclerView.Adapter<AppHolder> {

    private LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap;
    private final View.OnClickListener onClickListener;

    public AppAdapter(LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap, View.OnClickListener onClickListener) {
        this.resolveInfoStringLinkedHashMap = resolveInfoStringLinkedHashMap;
        this.onClickListener = onClickListener;
    }


    @Override
    public int getItemCount() {
        return resolveInfoStringLinkedHashMap.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's parameters resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_app, viewGroup, false);
        v.setOnClickListener(onClickListener);
        return new AppHolder(v);
    }

    @Override
    public void onBindViewHolder(AppHolder appHolder, int i) {
        // Position i maps to the map's i-th key in insertion order; the key set is copied into a
        // new list on every bind, so each bind costs time proportional to the map size.
        appHolder.bind(new ArrayList<>(resolveInfoStringLinkedHashMap.keySet()).get(i));
    }
}
