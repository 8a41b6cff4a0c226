/*
 * Full-screen loading indicator. Each constructor calls initialize(), which inflates view_loading
 * into this layout and makes it fill its parent in both directions. It then gives the progress bar
 * found there a CubeGrid animation, tinted with the primary color, as its indeterminate drawable.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.style.CubeGrid;
import com.prirezo.guhimbaza.R;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This drawable replaces the progress bar's default indeterminate animation. Its color is
        // read from resources, so it follows the app's primary color.
        final CubeGrid cubeGrid = new CubeGrid();
        cubeGrid.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        ((ProgressBar) findViewById(R.id.progress)).setIndeterminateDrawable(cubeGrid);
    }

}
