/*
 * Shows one verse object in a LyricsView row. Key "l" supplies an optional label, and key "p"
 * supplies an array of lines that are joined into one text. A missing or JSON-null key hides the
 * label or sets empty lyrics, so a reused row does not keep the previous verse.
 */
package com.prirezo.guhimbaza.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.view.LyricsView;

public class LyricsHolder extends RecyclerView.ViewHolder {

    private LyricsView lyricsView;

    public LyricsHolder(@NonNull LyricsView itemView) {
        super(itemView);
        lyricsView = itemView;
    }

    public void bind(JsonObject lyrics) {
        if (lyrics.has("l") && !lyrics.get("l").isJsonNull()) {
            lyricsView.populateLabel(lyrics.get("l").getAsString());
        } else {
            lyricsView.hideLabel();
        }

        if (lyrics.has("p") && !lyrics.get("p").isJsonNull()) {
            JsonArray paragraph = lyrics.getAsJsonArray("p");
            StringBuilder builder = new StringBuilder();
            // A newline goes only between lines, so ["a","b"] becomes "a\nb" with no trailing
            // break. An empty array yields "".
            for (int i = 0; i < paragraph.size(); i++) {
                builder.append(paragraph.get(i).getAsString());
                if (i < paragraph.size() - 1) {
                    builder.append("\n");
                }
            }
            lyricsView.populateLyrics(builder.toString());
        } else {
            lyricsView.populateLyrics("");
        }

    }

}
