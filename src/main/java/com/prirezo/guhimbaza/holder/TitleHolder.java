/*
 * Passes the whole hymn JsonObject to TitleView.populateHymn, which decides what to show. The
 * holder keeps the typed view, so bind needs no cast.
 */
package com.prirezo.guhimbaza.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.view.TitleView;

public class TitleHolder extends RecyclerView.ViewHolder {

    private TitleView titleView;

    public TitleHolder(@NonNull TitleView itemView) {
        super(itemView);
        titleView = itemView;
    }

    public void bind(JsonObject hymn) {
        titleView.populateHymn(hymn);
    }

}
