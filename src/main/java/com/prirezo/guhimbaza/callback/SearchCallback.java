/*
 * Listener hooks for the start of a search, for each hymn found as a JsonObject, and for its end.
 */
package com.prirezo.guhimbaza.callback;

import com.google.gson.JsonObject;

public interface SearchCallback {

    void onStartSearching();

    void onHymnFound(JsonObject jsonObject);

    void onFinishSearching();
}
