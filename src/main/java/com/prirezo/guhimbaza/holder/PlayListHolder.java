/*
 * Fills a PlayListView row from a PlayList. The stored name is unescaped from Java-style escapes
 * and then upper-cased, and the creation date is shown as day-month-year.
 */
package com.prirezo.guhimbaza.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirezo.guhimbaza.model.PlayList;
import com.prirezo.guhimbaza.view.PlayListView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class PlayListHolder extends RecyclerView.ViewHolder {

    private PlayListView playListView;

    public PlayListHolder(@NonNull PlayListView playListView) {
        super(playListView);
        this.playListView = playListView;
    }

    public void bind(PlayList playList) {
        // unescapeJava turns escape sequences such as "\n" into real characters before
        // upper-casing. StringUtils.upperCase returns null for a null name instead of throwing.
        playListView.populatePlayList(StringUtils.upperCase(StringEscapeUtils
                .unescapeJava(playList.getPlayListName())));

        // Day and month are zero-padded to two digits and the year to four, using the device's
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        playListView.populateDate(format.format(playList.getPlayListCreateAt()));
    }

}
