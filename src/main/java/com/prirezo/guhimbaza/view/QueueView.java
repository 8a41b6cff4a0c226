/*
 * A queue row: a title with a leading music icon, plus a wave animation shown only for the
 * selected entry. initialize() inflates view_queue and installs a Wave drawable in the active
 * color. populateTitle sets the text, and setSelected then recolors it, swaps the icon between
 * active and white, and shows or hides the wave. setVisibility is overridden to act only on the
 * wave.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.style.Wave;
import com.prirezo.guhimbaza.R;

public class QueueView extends LinearLayout {

    private TextView titleView;
    private ProgressBar waveView;

    public QueueView(Context context) {
        super(context);
        initialize();
    }

    public QueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public QueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public QueueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the wave indicator changes; the row itself keeps its visibility, since super is not
        // called.
        waveView.setVisibility(visibility);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            // The current text is read back as a plain string and respanned over its full length,
            // so any earlier color span is replaced rather than stacked.
            final String title = titleView.getText().toString();
            final SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorActive)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            titleView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_queue_music_active_24dp), null, null, null);
            // The wave shows only while selected, so the animation marks the selected entry.
            waveView.setVisibility(VISIBLE);
        } else {
            final String title = titleView.getText().toString();
            final SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            titleView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_queue_music_white_24dp), null, null, null);
            waveView.setVisibility(GONE);
        }
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_queue, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = findViewById(R.id.title);
        waveView = findViewById(R.id.wave);

        final Wave wave = new Wave();
        wave.setColor(ContextCompat.getColor(getContext(), R.color.colorActive));
        waveView.setIndeterminateDrawable(wave);
    }

    /**
     * A new title carries no span, so its color comes from the layout until setSelected is called
     * again.
     */
    public void populateTitle(String title) {
        titleView.setText(title);
    }
}
