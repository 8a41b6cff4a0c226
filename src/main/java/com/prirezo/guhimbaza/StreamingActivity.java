/*
 * Plays the hymns of a playlist, passed as a serialized PLAYLIST extra, as an audio queue, one
 * hymn at a time. onCreate turns each stored hymn into a JSON entry carrying its number and title,
 * and puts the same entry objects into both the adapter's list and the static queueList. onStart
 * loads the entry at currentPosition through switchHymn and initializeAudio. When the player
 * reports it is prepared, the current row is highlighted and the play toggle is pressed; starting
 * playback also starts a background thread that feeds the seek bar through handler. Shuffle
 * reorders only queueList while the adapter keeps the stored order, so rows and queue entries are
 * always matched by hymn number, never by index.
 */
package com.prirezo.guhimbaza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.adapter.QueueAdapter;
import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.dialog.DeleteDialog;
import com.prirezo.guhimbaza.dialog.UpdateDialog;
import com.prirezo.guhimbaza.holder.QueueHolder;
import com.prirezo.guhimbaza.model.Hymn;
import com.prirezo.guhimbaza.model.PlayList;
import com.prirezo.guhimbaza.util.HymnUtil;
import com.prirezo.guhimbaza.view.AudioView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class StreamingActivity extends AppCompatActivity implements Runnable, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Play order of the queue, which may be shuffled while the adapter keeps the stored order.
     * Being static, it outlives each activity instance and is what currentHymnNumber reads.
     */
    private static List<JsonObject> queueList;
    /**
     * Index into queueList, not into the adapter; each shuffle change or row click recomputes it.
     */
    private static int currentPosition;

    private RecyclerView listView;
    private QueueAdapter queueAdapter;
    private InterstitialAd interstitialAd;

    private MediaPlayer mediaPlayer;

    private CheckBox play, mute;
    private SeekBar progress;
    private TextView countdown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_streaming);

        TextView playlistName = findViewById(R.id.playlist);
        TextView addedAt = findViewById(R.id.date);
        listView = findViewById(R.id.list_view);
        play = findViewById(R.id.play);
        progress = findViewById(R.id.progress);
        mute = findViewById(R.id.mute);
        CheckBox shuffle = findViewById(R.id.shuffle);
        countdown = findViewById(R.id.countdown);

        play.setOnCheckedChangeListener(this);
        progress.setOnSeekBarChangeListener(this);
        shuffle.setOnCheckedChangeListener(this);
        mute.setOnCheckedChangeListener(this);

        findViewById(R.id.stop).setOnClickListener(this);

        AdView adView = findViewById(R.id.ad_view);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_streaming_interstitiel_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("PLAYLIST")) {

            PlayList playList = (PlayList) extras.getSerializable("PLAYLIST");
            if (playList != null) {

                playlistName.setText(StringEscapeUtils.unescapeJava(playList.getPlayListName()));
                // The playlist's creation time is shown as day-month-year.
                addedAt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(playList.getPlayListCreateAt()));

                PlayListDAO playListDAO = new PlayListDAO(this);
                queueList = new ArrayList<>();
                // A new queue starts at its first hymn.
                currentPosition = 0;

                List<Hymn> hymnList = playListDAO.findHymns(playList);
                List<JsonObject> jsonObjectList = new ArrayList<>();

                String[] hymnsTitles = getResources().getStringArray(R.array.hymns_titles);

                for (Hymn hymn : hymnList) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("HYMN_ID", hymn.getHymnId());
                    jsonObject.addProperty("HYMN_ADDED_AT", hymn.getHymnAddedAt().getTime());
                    jsonObject.addProperty("HYMN_NUMBER", hymn.getHymnNumber());
                    // Hymn numbers are 1-based strings, so hymn "12" takes title index 11. A
                    // non-numeric number throws NumberFormatException, and a number past the end
                    // of the array throws ArrayIndexOutOfBoundsException.
                    jsonObject.addProperty("HYMN_TITLE", hymnsTitles[Integer.parseInt(hymn.getHymnNumber()) - 1]);

                    // The same JsonObject goes into both lists, so the adapter and the queue hold
                    // equal entries that the shuffle and row matching can compare.
                    jsonObjectList.add(jsonObject);

                    queueList.add(jsonObject);
                }

                // The DAO is needed only to read the hymns and is closed once the entries are
                // built.
                playListDAO.close();

                queueAdapter = new QueueAdapter(jsonObjectList, this);
                listView.setAdapter(queueAdapter);
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // Playback starts audible: from Android M on, the volume is unmuted, and on
                    // older releases it is raised one step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each time the screen becomes visible, the player is rebuilt for the current entry, so
        // the current hymn starts again from the beginning. An empty queue closes the screen.
        if (!queueList.isEmpty()) {
            switchHymn();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field after release also ends the progress loop in run, which checks for
        // null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stop) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Stop means rewind then pause: resetAudioController unchecks the play toggle, and
                // onCheckedChanged then pauses the still-playing player.
                mediaPlayer.seekTo(0);
                resetAudioController();
            }
        } else {
            int position = listView.getChildAdapterPosition(view);

            // The clicked row is looked up by hymn number in the possibly shuffled queue. The loop
            // does not break, so if the same number appears twice, the last match becomes current.
            for (int i = 0; i < queueList.size(); i++) {
                if (StringUtils.equals(queueList.get(i).get("HYMN_NUMBER").getAsString(), queueAdapter.getItem(position).get("HYMN_NUMBER").getAsString())) {
                    currentPosition = i;
                }
            }

            switchHymn();
        }
    }

    public void onUpdate(View v) {
        Bundle extras = getIntent().getExtras();
        // The same PLAYLIST extra read in onCreate supplies the playlist to edit.
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        if (extras != null && extras.containsKey("PLAYLIST")) {

            PlayList playList = (PlayList) extras.getSerializable("PLAYLIST");
            if (playList != null) {
                UpdateDialog dialog = UpdateDialog.newInstance(playList);
                dialog.setTitle(getString(R.string.action_update_playlist));

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(dialog, DialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    public void onDelete(View v) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("PLAYLIST")) {

            final PlayList playList = (PlayList) extras.getSerializable("PLAYLIST");
            if (playList != null) {
                final DeleteDialog deleteDialog = DeleteDialog.newInstance();
                // The button labelled yes is set as the negative button and performs the delete;
                // the one labelled no only dismisses the dialog.
                deleteDialog.setNegativeButton(getString(R.string.action_yes), view -> {
                    PlayListDAO playListDAO = new PlayListDAO(StreamingActivity.this);
                    playListDAO.deletePlaylist(playList);

                    // The screen closes only once the playlist can no longer be found after
                    // deletion. It is the one now showing the dialog, which is kept on a rotation.
                    if (playListDAO.findPlayList(playList.getPlayListId()) == null) {
                        deleteDialog.requireActivity().finish();
                    }

                    playListDAO.close();
                })
                .setPositiveButton(getString(R.string.action_no), view -> deleteDialog.dismiss());

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(deleteDialog, DialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    // Posts the playback position to the UI thread once a second while playing.
    @Override
    public void run() {
        // The loop ends once playback pauses or the player is released, so each start of playback
        // needs a new thread, as onCheckedChanged provides.
        while (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", mediaPlayer.getCurrentPosition());

            Message message = new Message();
            message.setData(bundle);
            // The seek bar belongs to the UI thread, so the position is handed over through
            // handler instead of being set here.
            handler.sendMessage(message);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(AudioView.class.getCanonicalName(), "Error while trying to sleep a thread", e);
            }
        }
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates it,
     * which here is the thread constructing the activity. Setting the progress also triggers
     * onProgressChanged, which updates the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            progress.setProgress(bundle.getInt("progress"));
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();
        if (id == R.id.play) {
            if (mediaPlayer != null) {
                // Pausing stops the wave on the current hymn's row. Only rows currently bound have
                // holders, so a row scrolled out of view is skipped, and the search stops at the
                // first matching row.
                if (!checked && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    for (int i = 0; i < queueAdapter.getItemCount(); i++) {
                        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof QueueHolder) {
                            QueueHolder viewHolder = (QueueHolder) holder;
                            if (StringUtils.equals(currentHymnNumber(), queueAdapter.getItem(i).get("HYMN_NUMBER").getAsString())) {
                                viewHolder.setWaving(false);
                                break;
                            }
                        }
                    }
                } else if (checked && !mediaPlayer.isPlaying()) {
                    // Starting playback also starts a progress thread and sets the wave on the
                    // current row; the checks on isPlaying keep a repeated toggle from starting a
                    // second thread.
                    mediaPlayer.start();

                    new Thread(this).start();

                    for (int i = 0; i < queueAdapter.getItemCount(); i++) {
                        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof QueueHolder) {
                            QueueHolder viewHolder = (QueueHolder) holder;
                            if (StringUtils.equals(currentHymnNumber(), queueAdapter.getItem(i).get("HYMN_NUMBER").getAsString())) {
                                viewHolder.setWaving(true);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (id == R.id.shuffle) {
            if (!checked) {
                // Turning shuffle off restores the stored order. The current hymn's index in the
                // adapter is found first, so currentPosition still points at the same hymn once
                // queueList is rebuilt from the adapter's items.
                for (int i = 0; i < queueAdapter.getItemCount(); i++) {
                    if (StringUtils.equals(currentHymnNumber(), queueAdapter.getItem(i).get("HYMN_NUMBER").getAsString())) {
                        currentPosition = i;
                        break;
                    }
                }
                queueList.clear();
                for (int i = 0; i < queueAdapter.getItemCount(); i++) {
                    queueList.add(queueAdapter.getItem(i));
                }
            } else {
                // The fixed seed gives the same permutation every time for the same list order. The
                // hymn that was current stays current at its new place.
                JsonObject current = queueList.get(currentPosition);
                Collections.shuffle(queueList, new Random(3));
                currentPosition = queueList.indexOf(current);
            }
        } else if (id == R.id.mute) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Muting uses ADJUST_MUTE from Android M on and lowers the volume one step on
                // older releases; unchecking reverses this the same way.
                if (checked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_VIBRATE);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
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
        // Shows the time remaining, truncated to whole seconds. For example, a max of 185000 ms
        // with progress 65000 leaves 120 seconds, shown as "-02:00".
        int seconds = (seekBar.getMax() - progress) / 1000;
        countdown.setText(String.format(Locale.getDefault(), "-%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playback jumps only when the user lets go of the bar, not on every progress change.
        mediaPlayer.seekTo(seekBar.getProgress());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        resetAudioController();

        // The queue wraps after its last entry: with 3 entries, position 2 goes to 0. Each wrap
        // shows the interstitial if one has loaded, and its close listener then loads the next
        // one. A one-entry queue wraps on every completion.
        currentPosition = currentPosition < (queueList.size() - 1) ? currentPosition + 1 : 0;
        if (currentPosition == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        switchHymn();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The reset leaves the play toggle unchecked, so the later performClick checks it and
        // starts playback through onCheckedChanged.
        resetAudioController();

        for (int i = 0; i < queueAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(i);
            if (holder instanceof QueueHolder) {
                QueueHolder viewHolder = (QueueHolder) holder;
                // Only the bound row whose hymn number matches the current entry is marked
                // selected, and every other bound row is cleared.
                if (StringUtils.equals(currentHymnNumber(), queueAdapter.getItem(i).get("HYMN_NUMBER").getAsString())) {
                    viewHolder.setSelected(true);
                } else {
                    viewHolder.setSelected(false);
                }
            }
        }

        play.performClick();
    }

    public void initializeAudio(int audioFileId) {

        // The previous player is released before it is replaced, so only one player is ever held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // MediaPlayer.create loads the hymn's raw audio resource. The reset that follows reads the
        // new player's duration into the seek bar.
        mediaPlayer = MediaPlayer.create(this, audioFileId);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        resetAudioController();
    }

    private void resetAudioController() {
        // Unchecking these toggles fires onCheckedChanged: play pauses if the player is still
        // playing, and mute restores the volume.
        play.setChecked(false);
        mute.setChecked(false);

        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int seconds = duration / 1000;
            progress.setProgress(0);
            // The seek bar works in milliseconds. A duration of 185000 gives a max of 185000 and a
            // countdown of "-03:05".
            progress.setMax(duration);
            countdown.setText(String.format(Locale.getDefault(), "-%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    private void switchHymn() {
        JsonObject jsonObject = queueList.get(currentPosition);
        // An entry with no number, or a number for which HymnUtil finds no audio file, loads
        // nothing, so the previous player is kept.
        if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull()) {
            Integer audioFile = HymnUtil.findAudioFileId(jsonObject.get("HYMN_NUMBER").getAsString());
            if (audioFile != null) {
                initializeAudio(audioFile);
            }
        }
    }

    /**
     * Reads the shared static queue state. Callers compare the result with adapter items to find
     * the current hymn's row, because the adapter and the queue may be in different orders.
     */
    public static String currentHymnNumber() {
        return queueList.get(currentPosition).get("HYMN_NUMBER").getAsString();
    }
}
