/*
 * Inflates a card layout into a full-width row and fills it with one hymn's number and title, read
 * from a Gson JSON object. Every constructor runs initialize, which inflates the layout and caches
 * the title text view and the card. populateHymn then sets the text and alignment, and tints the
 * card when the hymn is a favorite.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.util.HymnPrefs;

import java.util.Locale;

public class TitleView extends LinearLayout {

    private TextView hymnView;

    private CardView cardView;


    public TitleView(Context context) {
        super(context);

        initialize();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    /**
     * All four constructors call this, so hymnView and cardView are set before populateHymn can
     * run.
     */
    private void initialize() {

        LayoutInflater.from(getContext())
                .inflate(R.layout.view_title, this);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        hymnView = findViewById(R.id.title);

        cardView = findViewById(R.id.card);

    }

    public void populateHymn(JsonObject hymn) {

        // Nothing changes when HYMN_NUMBER is missing or JSON null, so the view keeps whatever it
        // showed before.
        if (hymn.has("HYMN_NUMBER") && !hymn.get("HYMN_NUMBER").isJsonNull()) {
            if (hymn.has("HYMN_TITLE") && !hymn.get("HYMN_TITLE").isJsonNull()) {
                // For example, number 12 and title "Grace" give "12.   Grace", aligned to the
                // start; without a title only "12" shows, centered.
                hymnView.setText(String.format(Locale.getDefault(), "%s.   %s", hymn.get("HYMN_NUMBER").getAsString(), hymn.get("HYMN_TITLE").getAsString()));
                hymnView.setGravity(Gravity.START);
            } else {
                hymnView.setText(hymn.get("HYMN_NUMBER").getAsString());
                hymnView.setGravity(Gravity.CENTER);
            }

            // The favorite check uses the number string as its key. Non-favorites are set back to
            // white explicitly, so an earlier active color does not stay.
            if (HymnPrefs.isFavorite(getContext(), hymn.get("HYMN_NUMBER").getAsString()))
                cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorActive));
            else
                cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

}
