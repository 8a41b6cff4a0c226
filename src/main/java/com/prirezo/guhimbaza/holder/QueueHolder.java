/*
 * Renders one queued hymn as "number - title" and highlights the row whose number matches the hymn
 * StreamingActivity reports as current. An adapter can use setSelected and setWaving to change the
 * highlight or hide the row without rebinding.
 */
package com.prirezo.guhimbaza.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.StreamingActivity;
import com.prirezo.guhimbaza.view.QueueView;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class QueueHolder extends RecyclerView.ViewHolder {

    private QueueView queueView;

    public QueueHolder(@NonNull QueueView itemView) {
        super(itemView);
        queueView = itemView;
    }

    public void bind(JsonObject hymn) {
        // The hymn must contain both HYMN_NUMBER and HYMN_TITLE, because their values are read
        // with no presence check.
        queueView.populateTitle(String.format(Locale.getDefault(), "%s - %s", hymn.get("HYMN_NUMBER").getAsString()
                , hymn.get("HYMN_TITLE").getAsString()));
        // StringUtils.equals accepts nulls, so when no hymn is current the row is simply
        // unselected. The else branch clears a highlight left on a reused row.
        if (StringUtils.equals(StreamingActivity.currentHymnNumber(), hymn.get("HYMN_NUMBER").getAsString())) {
            queueView.setSelected(true);
        } else {
            queueView.setSelected(false);
        }
    }

    public void setSelected(boolean selected) {
        queueView.setSelected(selected);
    }

    public void setWaving(boolean visible) {
        // This hides the whole QueueView, not a child view, and GONE also removes the space it
        // took in the layout.
        queueView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
