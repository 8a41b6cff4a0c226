/*
 * Wraps a MediaPlayer for one hymn's raw-resource recording behind play, mute, stop, seek and
 * playlist controls inflated from view_audio. setHymnNumber finds the recording and calls
 * initializeAudio, which replaces the player and resets the controls. Checking play starts the
 * player and a background thread running run(), which sends the position to handler every second
 * to move the seek bar; onProgressChanged turns that into a countdown. The host context must
 * implement AudioCallBack, which is told on completion, and must be an AppCompatActivity for the
 * new-playlist dialog. release() frees the player and nulls the field the loop and listeners test.
 */
package com.prirezo.guhimbaza.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.callback.AudioCallBack;
import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.dialog.PlayListDialog;
import com.prirezo.guhimbaza.model.Hymn;
import com.prirezo.guhimbaza.model.PlayList;
import com.prirezo.guhimbaza.util.HymnUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class AudioView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, Runnable {

    /**
     * Null until a recording is found and again after release(). run(), onClick, onCheckedChanged
     * and onStopTrackingTouch test for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private AudioCallBack audioCallBack;

    private String hymnNumber;
    private CheckBox play, mute;
    private SeekBar progress;
    private TextView countdown;

    /**
     * Built on the thread that constructs the view, so positions sent from run()'s background
     * thread are applied to the seek bar there. The position, in milliseconds, travels under the
     * "progress" key.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            progress.setProgress(data.getInt("progress"));
        }
    };

    public AudioView(Context context) {
        super(context);
        initialize();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // The host context must implement AudioCallBack; otherwise this cast throws and the view
        // cannot be created.
        audioCallBack = (AudioCallBack) getContext();

        LayoutInflater.from(getContext()).inflate(R.layout.view_audio, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        play = findViewById(R.id.play);
        progress = findViewById(R.id.progress);
        mute = findViewById(R.id.mute);
        countdown = findViewById(R.id.countdown);
        play.setOnCheckedChangeListener(this);
        progress.setOnSeekBarChangeListener(this);
        mute.setOnCheckedChangeListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.playlist).setOnClickListener(this);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The view starts unmuted to match the mute toggle starting unchecked. On API 23 and
            // newer the stream is unmuted; older versions only raise the volume one step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    /**
     * Any previous player is released before it is replaced. The controls then go back to zero for
     * the new track's duration.
     */
    public void initializeAudio(int resId) {
        release();

        mediaPlayer = MediaPlayer.create(getContext(), resId);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        resetAudioController();
    }

    // Posts the playback position to the UI thread once per second while playing
    @Override
    public void run() {
        // The loop stops once it sees the player paused, finished or released. onCheckedChanged
        // starts a new thread on each play.
        while (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", mediaPlayer.getCurrentPosition());
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(AudioView.class.getCanonicalName(), "Error while trying to sleep a thread", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stop acts only while playing. It rewinds to zero, and resetAudioController then unchecks
        // play, whose listener pauses the player, so stop means rewind and pause.
        if (v.getId() == R.id.stop && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            resetAudioController();
        } else if (v.getId() == R.id.playlist) {
            final PopupMenu popupMenu = new PopupMenu(getContext(), v);

            // Group 1 items are playlists whose item id is the playlist id, and selecting one
            // toggles this hymn's membership. Any other item, such as the group 2 create entry,
            // opens PlayListDialog for a new playlist.
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getGroupId() == 1) {
                    final PlayListDAO playListDAO = new PlayListDAO(getContext());
                    final PlayList playList = playListDAO.findPlayList(item.getItemId());

                    if (playList != null) {
                        // Playlist names pass through unescapeJava before they are shown, in
                        // quotes, in the toast.
                        if (playListDAO.isHymnInPlaylist(getHymnNumber(), playList)) {
                            playListDAO.deleteHymn(getHymnNumber(), playList);
                            Toast.makeText(getContext(),
                                    getContext().getString(R.string.content_hymn_removed_from_playlist_template,
                                            String.format(Locale.getDefault(), "\"%s\"", getHymnNumber()),
                                            String.format(Locale.getDefault(), "\"%s\"", StringEscapeUtils.unescapeJava(playList.getPlayListName()))),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            final Hymn hymn = new Hymn();
                            hymn.setPlayList(playList);
                            hymn.setHymnNumber(getHymnNumber());
                            hymn.setHymnAddedAt(new Date(System.currentTimeMillis()));
                            playListDAO.saveHymn(hymn);
                            Toast.makeText(getContext(),
                                    getContext().getString(R.string.content_hymn_added_to_playlist_template,
                                            String.format(Locale.getDefault(), "\"%s\"", getHymnNumber()),
                                            String.format(Locale.getDefault(), "\"%s\"", StringEscapeUtils.unescapeJava(playList.getPlayListName()))),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    // The DAO opened for this click is closed after the toggle, whether or not the
                    // playlist was found.
                    playListDAO.close();
                } else {
                    FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                    final PlayListDialog playListDialog = PlayListDialog.newInstance(hymnNumber);
                    playListDialog.setTitle(getContext().getString(R.string.action_create_new_playlist));
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where commit() would throw.
                    fragmentManager.beginTransaction().add(playListDialog, DialogFragment.class.getSimpleName()).commitAllowingStateLoss();
                }
                return true;
            });

            final Menu menu = popupMenu.getMenu();

            PlayListDAO playListDAO = new PlayListDAO(getContext());
            List<PlayList> playLists = playListDAO.findPlayLists();

            // Each playlist becomes an item with order i + 1. For example, playlists A and B get
            // orders 1 and 2, and the create entry added below with order size + 1 lands last at
            // 3. Playlists already holding this hymn get an upper-cased, accent-colored title and
            // a check icon; the others get a plain upper-cased title and an add icon.
            for (int i = 0; i < playLists.size(); i++) {
                if (playListDAO.isHymnInPlaylist(getHymnNumber(), playLists.get(i))) {
                    String title = StringUtils.upperCase(StringEscapeUtils.unescapeJava(playLists.get(i).getPlayListName()));
                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menu.add(1, playLists.get(i).getPlayListId(), i + 1, spannableString)
                            .setIcon(R.drawable.ic_playlist_add_check_accent_24dp);
                } else {
                    menu.add(1, playLists.get(i).getPlayListId(), i + 1,
                            StringUtils.upperCase(StringEscapeUtils.unescapeJava(playLists.get(i).getPlayListName())))
                            .setIcon(R.drawable.ic_playlist_add_black_24dp);
                }
            }

            playListDAO.close();

            // Group 2 with item id 1 marks the create entry. The click listener routes by group,
            // so this id can equal a playlist id without clashing.
            menu.add(2, 1, playLists.size() + 1, R.string.action_create_new_playlist).setIcon(R.drawable.ic_add_black_24dp);

            final MenuBuilder menuBuilder = (MenuBuilder) popupMenu.getMenu();
            // MenuPopupHelper is used instead of popupMenu.show() so icons can be forced visible
            // and the popup given top gravity.
            final MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), menuBuilder, v);
            menuHelper.setGravity(Gravity.TOP);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.play && mediaPlayer != null) {
            // Each branch runs only when the player's state really differs. Unchecking play while
            // already paused, as resetAudioController does, therefore changes nothing.
            if (!isChecked && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else if (isChecked && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                // A new progress thread starts with each start, so the seek bar tracks playback
                // again after a pause.
                new Thread(this).start();
            }
        } else if (compoundButton.getId() == R.id.mute) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Muting uses ADJUST_MUTE on API 23 and newer and only lowers the volume one step
                // on older versions. Unchecking mirrors initialize() with unmute or raise.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress and max are in milliseconds, and remaining seconds are truncated. Max 185000 at
        // progress 60000 gives 125 s and the text "-02:05". This runs for handler updates, user
        // drags and resets alike.
        int countDownSeconds = (seekBar.getMax() - progress) / 1000;
        countdown.setText(String.format(Locale.getDefault(), "-%02d:%02d", countDownSeconds / 60, countDownSeconds % 60));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            // Seeking happens only when the finger lifts, not on each move, so playback does not
            // jump repeatedly while the user drags.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        resetAudioController();
        // The controls are reset before the host is told, so the host sees the bar back at zero if
        // it moves on to another hymn.
        audioCallBack.onFinishPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        resetAudioController();
    }

    private void resetAudioController() {
        // Unchecking play and mute fires their listeners, which pause a playing player and unmute
        // the stream.
        play.setChecked(false);
        mute.setChecked(false);

        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int durationSeconds = duration / 1000;

            // Progress goes to zero before the max changes. The countdown is then written directly
            // from the full duration, so 185000 ms gives "-03:05".
            progress.setProgress(0);
            progress.setMax(duration);
            countdown.setText(String.format(Locale.getDefault(), "-%02d:%02d", durationSeconds / 60, durationSeconds % 60));
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Nulling the field after release stops the run() loop and makes the listeners skip
            // the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The controls follow the bar, so a hymn without a recording cannot play the last one.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public String getHymnNumber() {
        return hymnNumber;
    }

    /**
     * The recording is looked up by a substring match of the number among raw resources. When one
     * is found, a new player replaces the old one and the controls are enabled.
     */
    public void setHymnNumber(String hymnNumber) {
        this.hymnNumber = hymnNumber;

        Integer resId = HymnUtil.findAudioFileId(hymnNumber);
        if (resId != null) {
            initializeAudio(resId);
            setEnabled(true);
        } else {
            // The last hymn's player is let go, so its recording does not go on playing here.
            release();
            setEnabled(false);
        }
    }
}
