/*
 * Lists hymns from a JSON array and narrows them to those whose number or title contains a typed
 * query. Counting and binding read filteredHymnArray, which starts as the very array passed in.
 * The Filter from getFilter computes a new match array, and publishResults replaces
 * filteredHymnArray with it before redrawing every row. hymnArray itself is never changed, so
 * every search runs against the full set.
 */
package com.prirezo.guhimbaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.holder.TitleHolder;
import com.prirezo.guhimbaza.view.TitleView;

import org.apache.commons.lang3.StringUtils;

public class TitleAdapter extends RecyclerView.Adapter<TitleHolder> implements Filterable {

    private JsonArray hymnArray;
    /**
     * Either the same instance as hymnArray or the latest published match array; it is replaced as
     * a whole, never modified in place.
     */
    private JsonArray filteredHymnArray;
    private final View.OnClickListener onClickListener;

    public TitleAdapter(JsonArray hymnArray, View.OnClickListener onClickListener) {
        this.hymnArray = hymnArray;
        this.filteredHymnArray = hymnArray;
        this.onClickListener = onClickListener;
    }


    @Override
    public TitleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        TitleView titleView = new TitleView(context);
        titleView.setOnClickListener(onClickListener);
        return new TitleHolder(titleView);
    }

    @Override
    public void onBindViewHolder(TitleHolder titleHolder, int i) {
        titleHolder.bind(getItem(i));
    }

    @Override
    public int getItemCount() {
        return filteredHymnArray.size();
    }

    /**
     * Indexes the filtered view, matching RecyclerView positions. Resolving a clicked row through
     * this method gives the hymn shown, whereas indexing hymnArray would not once a filter is
     * active.
     */
    public JsonObject getItem(int i) {
        return filteredHymnArray.get(i).getAsJsonObject();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query hands back the full array itself, so clearing the box
                // restores every hymn in its original order without copying.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = hymnArray.size();
                    filterResults.values = hymnArray;

                } else {
                    // Built fresh for each query so the array on screen is not altered while
                    // performFiltering runs on a worker thread.
                    JsonArray filterHymnArray = new JsonArray();

                    // Case-insensitive substring match on HYMN_NUMBER and HYMN_TITLE; a query of
                    // "12" matches hymn number "112". Missing or JSON-null fields are skipped; a
                    // hymn matching on both fields is listed once.
                    for (int i = 0; i < hymnArray.size(); i++) {
                        JsonObject jsonObject = hymnArray.get(i).getAsJsonObject();
                        if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull() &&
                                StringUtils.contains(StringUtils.lowerCase(jsonObject.get("HYMN_NUMBER").getAsString()),
                                        StringUtils.lowerCase(charSequence.toString()))) {
                            filterHymnArray.add(jsonObject);
                        } else if (jsonObject.has("HYMN_TITLE") && !jsonObject.get("HYMN_TITLE").isJsonNull() &&
                                StringUtils.contains(StringUtils.lowerCase(jsonObject.get("HYMN_TITLE").getAsString()),
                                        StringUtils.lowerCase(charSequence.toString()))) {
                            filterHymnArray.add(jsonObject);
                        }
                    }
                    // Matches appear in the same relative order as in hymnArray, because the loop
                    // runs from index 0 upward.
                    filterResults.count = filterHymnArray.size();
                    filterResults.values = filterHymnArray;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Called on the main thread; the cast holds because performFiltering only ever
                // stores a JsonArray in values, and the full redraw covers any change in count.
                filteredHymnArray = (JsonArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
