/*
 * One playlist row showing a name and a date. Every constructor inflates view_playlist through
 * initialize() and keeps its two text views. The populate methods copy the given strings into them
 * unchanged, so any formatting of the date happens in the caller.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirezo.guhimbaza.R;

public class PlayListView extends LinearLayout {

    private TextView playlistView, dateView;

    public PlayListView(Context context) {
        super(context);
        initialize();
    }

    public PlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public PlayListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_playlist, this);
        // Full width with height from content, so rows stack in a list without stretching.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        playlistView = findViewById(R.id.playlist);
        dateView = findViewById(R.id.date);
    }

    public void populatePlayList(String playlist) {
        playlistView.setText(playlist);
    }

    public void populateDate(String date) {
        dateView.setText(date);
    }
}
