/*
 * Shows hymn info records from a JSON array in a list and narrows them by a typed query. The
 * adapter holds two arrays: the full one from construction, and the filtered one that
 * getItemCount, getItem and binding read. The Filter returned by getFilter builds a new array of
 * matches in performFiltering. publishResults then swaps that array in as the filtered one and
 * redraws every row. Until a result is published, both fields point to the same full array.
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
import com.prirezo.guhimbaza.holder.SearchHolder;
import com.prirezo.guhimbaza.view.SearchView;

import org.apache.commons.lang3.StringUtils;

public class SearchAdapter extends RecyclerView.Adapter<SearchHolder> implements Filterable {

    /**
     * Full source array; every query is matched against all of it rather than against the previous
     * result, so shortening a query widens the list again.
     */
    private JsonArray hymnInfoArray;
    /**
     * Starts as the very same instance as hymnInfoArray and is only ever replaced, never edited in
     * place, by a published filter result.
     */
    private JsonArray filteredHymnInfoArray;
    private final View.OnClickListener onClickListener;

    public SearchAdapter(JsonArray hymnInfoArray, View.OnClickListener onClickListener) {
        this.hymnInfoArray = hymnInfoArray;
        this.filteredHymnInfoArray = hymnInfoArray;
        this.onClickListener = onClickListener;
    }


    @Override
    public SearchHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        SearchView searchView = new SearchView(context);
        searchView.setOnClickListener(onClickListener);
        return new SearchHolder(searchView);
    }

    @Override
    public void onBindViewHolder(SearchHolder searchHolder, int i) {
        searchHolder.bind(getItem(i));
    }

    @Override
    public int getItemCount() {
        return filteredHymnInfoArray.size();
    }

    /**
     * Indexes the filtered array, so after a search, position 0 is the first match and not the
     * first hymn; click handlers that resolve a row should go through this method.
     */
    public JsonObject getItem(int i) {
        return filteredHymnInfoArray.get(i).getAsJsonObject();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query publishes the full array itself without copying, so
                // clearing the search shows every hymn again in the original order.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = hymnInfoArray.size();
                    filterResults.values = hymnInfoArray;

                } else {
                    // A fresh array on each call, so the array the list is currently showing is
                    // not touched while filtering runs off the main thread.
                    JsonArray filterHymnInfoArray = new JsonArray();

                    // Case-insensitive substring match on HYMN_NUMBER, HYMN_TITLE and p; a query
                    // of "GRA" matches the title "Amazing Grace". Missing or JSON-null fields are
                    // skipped; a hymn matching on several fields is listed once.
                    for (int i = 0; i < hymnInfoArray.size(); i++) {
                        JsonObject jsonObject = hymnInfoArray.get(i).getAsJsonObject();
                        if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull() &&
                                StringUtils.contains(StringUtils.lowerCase(jsonObject.get("HYMN_NUMBER").getAsString()),
                                        StringUtils.lowerCase(charSequence.toString()))) {
                            filterHymnInfoArray.add(jsonObject);
                        } else if (jsonObject.has("HYMN_TITLE") && !jsonObject.get("HYMN_TITLE").isJsonNull() &&
                                StringUtils.contains(StringUtils.lowerCase(jsonObject.get("HYMN_TITLE").getAsString()),
                                        StringUtils.lowerCase(charSequence.toString()))) {
                            filterHymnInfoArray.add(jsonObject);
                        } else if (jsonObject.has("p") && !jsonObject.get("p").isJsonNull() &&
                                StringUtils.contains(StringUtils.lowerCase(jsonObject.get("p").getAsString()),
                                        StringUtils.lowerCase(charSequence.toString()))) {
                            filterHymnInfoArray.add(jsonObject);
                        }
                    }
                    // Matches keep the source order, since the loop walks the source from index 0
                    // upward.
                    filterResults.count = filterHymnInfoArray.size();
                    filterResults.values = filterHymnInfoArray;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after filtering; notifyDataSetChanged is needed because
                // both the row count and the row contents can differ from the previous result.
                filteredHymnInfoArray = (JsonArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
