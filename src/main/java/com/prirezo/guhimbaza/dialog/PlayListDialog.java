/*
 * Dialog with a name field that creates a new playlist holding one hymn. The hymn number comes in
 * through the "HYMN_NUMBER" argument that newInstance sets. When the keyboard's done, go or send
 * action fires with a non-blank name, the dialog closes and saves a playlist with the trimmed,
 * Java-escaped name and the current time. It then reloads that playlist by id, adds the hymn to it
 * and shows a toast. A blank name shakes the field and shows an error instead.
 */
package com.prirezo.guhimbaza.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.model.Hymn;
import com.prirezo.guhimbaza.model.PlayList;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class PlayListDialog extends BaseDialog {

    private EditText editText;

    /**
     * The constructor alone sets no arguments, and then the save branch in onInitiate is skipped.
     */
    public static PlayListDialog newInstance(@NonNull String hymnNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("HYMN_NUMBER", hymnNumber);
        PlayListDialog playListDialog = new PlayListDialog();
        playListDialog.setArguments(bundle);
        return playListDialog;
    }

    @Override
    protected void onInitiate() {
        super.onInitiate();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_playlist, getRootView(), false);
        setContentView(contentView);

        // Looked up only after setContentView has put dialog_playlist into the body.
        editText = getRootView().findViewById(R.id.name);

        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Other actions return false below, so the editor keeps its default handling for them.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                // isNotBlank treats whitespace-only input such as "   " as empty, so it takes the
                // error branch.
                if (StringUtils.isNotBlank(editText.getText())) {
                    dismiss();
                    Bundle bundle = getArguments();
                    if (bundle != null && bundle.containsKey("HYMN_NUMBER")) {
                        String hymnNumber = bundle.getString("HYMN_NUMBER");
                        PlayList playList = new PlayList();
                        playList.setPlayListCreateAt(new Date(System.currentTimeMillis()));
                        // escapeJava turns a name like My "best" into My \"best\" before it is
                        // stored. The toast below unescapes it back for display.
                        playList.setPlayListName(StringEscapeUtils.escapeJava(editText.getText().toString().trim()));
                        PlayListDAO dao = new PlayListDAO(getContext());
                        Integer playListId = dao.savePlayList(playList);
                        if (playListId != null) {
                            // The saved playlist is reloaded by its id so the hymn's foreign
                            // reference points to a row known to exist. If it is not found, no
                            // hymn is added and no toast appears.
                            playList = dao.findPlayList(playListId);
                            if (playList != null) {
                                Hymn hymn = new Hymn();
                                hymn.setPlayList(playList);
                                hymn.setHymnNumber(hymnNumber);
                                hymn.setHymnAddedAt(new Date(System.currentTimeMillis()));
                                dao.saveHymn(hymn);
                                Toast.makeText(getContext(), getString(R.string.content_hymn_added_to_playlist_template, String.format(Locale.getDefault(), "\"%s\"", hymnNumber), String.format(Locale.getDefault(), "\"%s\"", StringEscapeUtils.unescapeJava(playList.getPlayListName()))), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The helper is opened for this one action and closed afterwards. It is
                        // never opened when the argument is missing.
                        dao.close();
                    }
                } else {
                    editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                    editText.setError(getString(R.string.content_add_new_play_list_mandatory));
                }
                // The listener consumes the action in both the save and the blank-name case.
                return true;
            }
            return false;
        });
    }
}
