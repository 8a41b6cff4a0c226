/*
 * Searches every hymn's lyrics for a keyword on a background thread and passes the matches to a
 * SearchCallback. AsyncTask sets the call order: onStartSearching runs first on the UI thread,
 * then onHymnFound once for each hymn that matches, and onFinishSearching after the loop ends.
 * Hymns are numbered from 1 to the length of hymns_titles, and their lyrics are loaded by
 * zero-padded number. Each hit carries the title, the number and the whole matching verse.
 */
package com.prirezo.guhimbaza.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.callback.SearchCallback;
import com.prirezo.guhimbaza.util.HymnUtil;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SearchEngine extends AsyncTask<Context, JsonObject, Void> {


    /**
     * The keyword is matched case-insensitively as a substring of any single lyric line.
     */
    private String keyword;
    private SearchCallback callback;

    public SearchEngine(String keyword, SearchCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStartSearching();
    }

    @Override
    protected Void doInBackground(Context[] args) {

        // Only the first Context is used, so execute must be given at least one.
        Context context = args[0];

        String[] hymnsTitles = context.getResources().getStringArray(R.array.hymns_titles);
        // The loop starts at 1 because hymn numbers start at 1. For example, m = 7 loads lyrics
        // "007" and reads the title at index 6.
        for (int m = 1; m <= hymnsTitles.length; m++) {

            JsonArray lyrics = HymnUtil.loadLyrics(context
                    , String.format(Locale.ROOT, "%03d", m));

            verses:
            for (int v = 0; v < lyrics.size(); v++) {
                JsonObject verse = lyrics.get(v).getAsJsonObject();
                if (verse.has("p")
                        && !verse.get("p").isJsonNull()) {
                    JsonArray paragraph = verse.getAsJsonArray("p");

                    for (int p = 0; p < paragraph.size(); p++) {

                        // Both sides are lowercased, so "GRACE" matches "Amazing grace". A null
                        // keyword never matches. An empty keyword matches the first line of every
                        // hymn's first verse that has lines.
                        if (StringUtils.contains(StringUtils.lowerCase(paragraph.get(p).getAsString())
                                , StringUtils.lowerCase(keyword))) {
                            JsonObject foundLyrics = new JsonObject();
                            foundLyrics.addProperty("HYMN_TITLE", hymnsTitles[m - 1]);
                            foundLyrics.addProperty("HYMN_NUMBER"
                                    , String.format(Locale.ROOT, "%03d", m));
                            // The hit holds the whole verse joined with newlines, not only the
                            // line that matched.
                            foundLyrics.addProperty("p", format(paragraph));

                            // publishProgress passes the object to onProgressUpdate on the UI
                            // thread while the scan goes on.
                            publishProgress(foundLyrics);

                            // Report only the first matching verse of each hymn
                            break verses;
                        }

                    }
                }
            }

        }

        return null;
    }

    /**
     * The lines are joined with newlines between them and none after the last, the same way
     * LyricsHolder joins them.
     */
    private String format(JsonArray array) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            builder.append(array.get(i).getAsString());
            if (i < array.size() - 1) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    @Override
    protected void onProgressUpdate(JsonObject... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call sends exactly one object, so values[0] is the only element.
        callback.onHymnFound(values[0]);
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // This runs on the UI thread once every hymn has been scanned. If the task is cancelled,
        // AsyncTask calls onCancelled instead.
        callback.onFinishSearching();
    }

}
