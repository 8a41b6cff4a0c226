/*
 * One search result row. Every constructor inflates view_search through initialize() and keeps the
 * hymn title and lyrics text views. populateTitle and populateLyrics write the given strings into
 * them as they are.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirezo.guhimbaza.R;

public class SearchView extends LinearLayout {

    private TextView titleView, lyricsView;

    public SearchView(Context context) {
        super(context);
        initialize();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this);
        // Width fills the parent and height wraps the inflated content, so the row's height
        // follows the text it holds.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = findViewById(R.id.hymn_title);
        lyricsView = findViewById(R.id.hymn_lyrics);
    }

    public void populateTitle(String title) {
        titleView.setText(title);
    }

    public void populateLyrics(String lyrics) {
        lyricsView.setText(lyrics);
    }
}
