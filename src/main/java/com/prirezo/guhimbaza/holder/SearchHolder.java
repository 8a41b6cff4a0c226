/*
 * Shows one search hit of the shape SearchEngine builds: a "number.   title" heading and the
 * matched verse text stored under key "p".
 */
package com.prirezo.guhimbaza.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.view.SearchView;

import java.util.Locale;

public class SearchHolder extends RecyclerView.ViewHolder {

    private SearchView searchView;

    public SearchHolder(@NonNull SearchView itemView) {
        super(itemView);
        searchView = itemView;
    }

    public void bind(JsonObject foundHymn) {
        // The title is set only when both keys exist and are not JSON null. Otherwise the view's
        // title is left untouched.
        if (foundHymn.has("HYMN_TITLE") && !foundHymn.get("HYMN_TITLE").isJsonNull()
                && foundHymn.has("HYMN_NUMBER") && !foundHymn.get("HYMN_NUMBER").isJsonNull()) {
            // For example, number "007" and title "X" give "007.   X".
            searchView.populateTitle(String.format(Locale.getDefault(), "%s.   %s"
                    , foundHymn.get("HYMN_NUMBER").getAsString()
                    , foundHymn.get("HYMN_TITLE").getAsString()));
        }
        if (foundHymn.has("p") && !foundHymn.get("p").isJsonNull()) {
            searchView.populateLyrics(foundHymn.get("p").getAsString());
        }
    }
}
