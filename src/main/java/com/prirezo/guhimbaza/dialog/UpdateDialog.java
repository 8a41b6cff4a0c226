/*
 * Lets the user rename one playlist passed in the arguments. The field is prefilled with the
 * current name, and the keyboard's send, go or done action saves a non-blank name through
 * PlayListDAO and then finishes the host activity. Missing arguments or a null playlist close the
 * dialog straight away.
 */
package com.prirezo.guhimbaza.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.model.PlayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class UpdateDialog extends BaseDialog {

    private EditText editText;

    public static UpdateDialog newInstance(PlayList selectedPlayList) {
        final Bundle args = new Bundle();
        args.putSerializable("PLAYLIST", selectedPlayList);
        final UpdateDialog fragment = new UpdateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInitiate() {
        super.onInitiate();
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, getRootView(), false));
        editText = getRootView().findViewById(R.id.name);
        final Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("PLAYLIST")) {
            final PlayList selectedPlaylist = (PlayList) bundle.getSerializable("PLAYLIST");
            if(selectedPlaylist != null) {
                editText.setText(StringEscapeUtils.unescapeJava(selectedPlaylist.getPlayListName()));
                editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                    // Any of these three IME actions counts as confirm. Other actions return
                    // false, so the editor handles them as usual.
                    if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                        if(StringUtils.isNotBlank(editText.getText())) {
                            // The text is trimmed before saving, so surrounding spaces never reach
                            // the stored name. The DAO is closed right after its single update.
                            dismiss();
                            selectedPlaylist.setPlayListName(StringEscapeUtils.escapeJava(editText.getText().toString().trim()));
                            final PlayListDAO playListDAO = new PlayListDAO(getContext());
                            playListDAO.updatePlaylist(selectedPlaylist);
                            playListDAO.close();
                            final Activity activity = getActivity();
                            if(activity != null) {
                                // After a successful save the whole host activity is finished, not
                                // only the dialog.
                                activity.finish();
                            }
                        }
                        else {
                            // Blank or whitespace-only input is rejected with a shake and an error
                            // message, and the dialog stays open. Returning true consumes the
                            // action either way.
                            editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                            editText.setError(getString(R.string.content_add_new_play_list_mandatory));
                        }
                        return true;
                    }
                    return false;
                });
            }
            else {
                dismiss();
            }
        }
        else {
            dismiss();
        }
    }
}
