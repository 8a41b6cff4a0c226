/*
 * One lyrics block with an optional label above it. Every constructor inflates view_lyrics through
 * initialize() and keeps the label and lyrics text views. Callers fill the text with
 * populateLyrics and either populateLabel or hideLabel.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirezo.guhimbaza.R;

public class LyricsView extends LinearLayout {

    private TextView labelView, lyricsView;

    public LyricsView(Context context) {
        super(context);
        initialize();
    }

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LyricsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public LyricsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_lyrics, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        labelView = findViewById(R.id.label);
        lyricsView = findViewById(R.id.lyrics);
    }

    public void populateLabel(String label) {
        labelView.setText(label);
        // The label is made visible each time it is filled, so a view reused after hideLabel shows
        // its label again.
        labelView.setVisibility(VISIBLE);
    }

    public void populateLyrics(String lyrics) {
        lyricsView.setText(lyrics);
    }

    public void hideLabel() {
        // GONE rather than INVISIBLE, so a block without a label reserves no space for it.
        labelView.setVisibility(GONE);
    }
}
