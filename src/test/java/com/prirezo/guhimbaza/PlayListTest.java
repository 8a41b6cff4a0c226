/*
 * Robolectric tests of playlists: adding and removing hymns from the details screen, listing and
 * sorting them, playing them in order and deleting or renaming them from the streaming screen.
 * Each test opens a fresh PlayListDAO on the application and closes it afterwards, and the
 * playList helper uses it to store playlists and their hymns directly so screens can load them.
 * The recordings from DetailsActivityTest are registered first, because the streaming screen
 * starts playing as soon as it opens. Screens are reached through the same taps a user makes, main
 * drawer to playlist list to streaming screen, each started from the intent the previous one
 * recorded.
 */
package com.prirezo.guhimbaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prirezo.guhimbaza.MainActivityTest.rows;
import static com.prirezo.guhimbaza.MainActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.model.Hymn;
import com.prirezo.guhimbaza.model.PlayList;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    /**
     * Every MediaPlayer made during the test, newest last, filled by the listener
     * registerRecordings sets.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private PlayListDAO dao;

    @Before
    public void setUp() {
        DetailsActivityTest.registerRecordings(players);
        // Opened before each test and closed in tearDown, so no connection outlives a test.
        dao = new PlayListDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        dao.close();
    }

    /**
     * Saves the playlist, then one Hymn per number, all with the same timestamp; later calls use
     * the id of the returned object.
     */
    PlayList playList(String name, long createdAt, String... hymnNumbers) {
        PlayList playList = new PlayList(0, name, new Date(createdAt));
        dao.savePlayList(playList);
        for (String number : hymnNumbers) {
            dao.saveHymn(new Hymn(0, playList, number, new Date(createdAt)));
        }
        return playList;
    }

    static String day(long time) {
        // Same pattern as the date column of the playlist rows, so expected strings can be built
        // from a timestamp.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(time));
    }

    static PlayListActivity openPlayLists() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The drawer item only records an intent; the playlist screen is built from it here.
        MainActivityTest.clickDrawerItem(main, R.id.action_playlists);
        return Robolectric.buildActivity(PlayListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    static StreamingActivity play(int row) {
        return playing(row).get();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate the screen as if it
     * had been turned.
     */
    static ActivityController<StreamingActivity> playing(int row) {
        PlayListActivity playLists = openPlayLists();
        RecyclerView list = playLists.findViewById(R.id.list_view);
        // Lays out the list so the row at that index exists before it is clicked.
        rows(list, R.id.playlist);
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(playLists).getNextStartedActivity();
        return Robolectric.buildActivity(StreamingActivity.class, intent).setup().visible();
    }

    /** Types the name in the dialog shown last and presses the keyboard's done key. */
    static EditText typeName(FragmentActivity activity, String name) {
        // The name field of the dialog shown last; throws if no dialog is shown.
        EditText field = MainActivityTest.shownDialog(activity).getView().findViewById(R.id.name);
        field.setText(name);
        // Submitting is done through the keyboard's done action, not a button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets the dialog's result reach the activity before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    @Test
    public void hymnIsPutInANewPlaylistThenTakenOutAndInAgain() {
        DetailsActivity activity = DetailsActivityTest.open(0);
        View button = activity.findViewById(R.id.playlist);

        button.performClick();
        MainActivityTest.clickPopupItem(activity, "Create new playlist");
        // An empty name sets an error on the field and saves no playlist.
        assertEquals("A name is required", typeName(activity, "").getError().toString());
        assertTrue(dao.findPlayLists().isEmpty());

        typeName(activity, "Morning \"Best\"");
        // The name's quotes are kept as typed and placed inside the quotes of the message.
        assertEquals("Hymn \"001\" added to the playlist \"Morning \"Best\"\"", ShadowToast.getTextOfLatestToast());
        PlayList morning = dao.findPlayLists().get(0);
        assertTrue(dao.isHymnInPlaylist("001", morning));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        button.performClick();
        // The popup lists existing playlists by name in upper case.
        MainActivityTest.clickPopupItem(activity, "MORNING \"BEST\"");
        assertEquals("Hymn \"002\" added to the playlist \"Morning \"Best\"\"", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.isHymnInPlaylist("002", morning));

        button.performClick();
        // Choosing a playlist that already holds the hymn takes the hymn out again.
        MainActivityTest.clickPopupItem(activity, "MORNING \"BEST\"");
        assertEquals("Hymn \"002\" removed from the playlist \"Morning \"Best\"\"", ShadowToast.getTextOfLatestToast());
        assertFalse(dao.isHymnInPlaylist("002", morning));
        assertEquals(1, dao.findHymns(morning).size());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        button.performClick();
        MainActivityTest.clickPopupItem(activity, "MORNING \"BEST\"");
        // Removing the last hymn, 001, deletes the playlist itself.
        assertNull(dao.findPlayList(morning.getPlayListId()));
    }

    @Test
    public void playlistsAreListedAndSorted() {
        PlayListActivity activity = openPlayLists();
        // Child 1 of the flipper is shown while there is no playlist.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());

        // Playlists made elsewhere show when the screen comes back.
        long older = 1_700_000_000_000L;
        // Five days of 86,400,000 ms each, so the two dates differ in the date column.
        long newer = older + 5 * 86_400_000L;
        playList("beta", newer, "001");
        playList("alpha", older, "002");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stop, restart and start, in the order the system uses when the screen comes back, which
        // makes it reload the playlists.
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        RecyclerView list = activity.findViewById(R.id.list_view);
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        // Latest first by default, names in upper case, each with its creation day.
        assertEquals(List.of("BETA|" + day(newer), "ALPHA|" + day(older)), rows(list, R.id.playlist, R.id.date));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        MainActivityTest.clickPopupItem(activity, "By name");
        // Sorting by name puts alpha ahead of beta.
        assertEquals(List.of("ALPHA", "BETA"), rows(list, R.id.playlist));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        MainActivityTest.clickPopupItem(activity, "By latest");
        assertEquals(List.of("BETA", "ALPHA"), rows(list, R.id.playlist));
    }

    @Test
    public void playlistPlaysInNumberOrderAndWraps() {
        long created = 1_700_000_000_000L;
        // Stored as 003 then 001, but the queue and the play order must follow the hymn numbers.
        playList("evening", created, "003", "001");
        StreamingActivity activity = play(0);
        RecyclerView queue = activity.findViewById(R.id.list_view);

        assertEquals("evening", text(activity.getWindow().getDecorView(), R.id.playlist));
        assertEquals(day(created), text(activity.getWindow().getDecorView(), R.id.date));
        assertEquals(List.of("001 - Amazing Grace", "003 - Rock of Ages"), rows(queue, R.id.title));
        // The current hymn number is held statically, so it can be read without the activity.
        assertEquals("001", StreamingActivity.currentHymnNumber());
        MediaPlayer first = players.get(players.size() - 1);
        assertTrue(first.isPlaying());
        // The progress thread runs in real time, so the first milliseconds may already be counted.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.countdown).matches("-03:0[45]"));

        // 186000 ms is one second past the 185000 ms length, enough for the completion to fire and
        // the next hymn to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(186000));
        assertEquals("003", StreamingActivity.currentHymnNumber());
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The finished hymn's player has been released once the next one takes over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(186000));
        // After the last hymn in the queue, play wraps round to the first.
        assertEquals("001", StreamingActivity.currentHymnNumber());

        // Tapping a queue row jumps straight to that hymn.
        queue.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("003", StreamingActivity.currentHymnNumber());
        assertTrue(players.get(players.size() - 1).isPlaying());
        activity.finish();

        // A shorter playlist opened next starts at its own first hymn.
        playList("night", created, "002");
        activity = play(1);
        assertEquals("002", StreamingActivity.currentHymnNumber());
        activity.finish();
    }

    @Test
    public void shuffleKeepsThePlayingHymnCurrent() {
        playList("all", 1_700_000_000_000L, "001", "002", "003", "004");
        StreamingActivity activity = play(0);
        CheckBox shuffle = activity.findViewById(R.id.shuffle);

        shuffle.performClick();
        // Turning shuffle on or off must not change which hymn is current.
        assertEquals("001", StreamingActivity.currentHymnNumber());
        shuffle.performClick();
        assertEquals("001", StreamingActivity.currentHymnNumber());
    }

    static void clickButton(StreamingActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text contains the given string, ignoring case, and clicks the first
        // one found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Lets the click's dialog or other work run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playlistIsRenamed() {
        PlayList playList = playList("evening", 1_700_000_000_000L, "001");
        ActivityController<StreamingActivity> screen = playing(0);
        StreamingActivity activity = screen.get();

        clickButton(activity, "Rename");
        // Turned, the screen is made again with the dialog as it was.
        screen.recreate();
        activity = screen.get();
        assertEquals("Rename the playlist", text(MainActivityTest.shownDialog(activity).getView(), R.id.fragment_dialog_base_title));
        // An empty name is refused and the screen stays open.
        assertEquals("A name is required", typeName(activity, "").getError().toString());
        assertFalse(activity.isFinishing());

        typeName(activity, "Dawn");
        // A valid name is saved to the stored playlist and the screen closes.
        assertEquals("Dawn", dao.findPlayList(playList.getPlayListId()).getPlayListName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistIsDeletedOnYesAndKeptOnNo() {
        PlayList playList = playList("evening", 1_700_000_000_000L, "001", "002");
        ActivityController<StreamingActivity> screen = playing(0);
        StreamingActivity activity = screen.get();

        clickButton(activity, "Delete");
        DialogFragment dialog = MainActivityTest.shownDialog(activity);
        // The positive button only closes the dialog: both hymns stay stored and the screen stays
        // open.
        dialog.getView().findViewById(R.id.fragment_dialog_base_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(2, dao.findHymns(playList).size());
        assertFalse(activity.isFinishing());

        clickButton(activity, "Delete");
        // The delete dialog must survive recreation like the rename dialog.
        screen.recreate();
        activity = screen.get();
        dialog = MainActivityTest.shownDialog(activity);
        // The negative button deletes the playlist and its hymns, then closes the screen.
        dialog.getView().findViewById(R.id.fragment_dialog_base_negative_button).performClick();
        assertNull(dao.findPlayList(playList.getPlayListId()));
        assertTrue(dao.findHymns(playList).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hymnBelongsOnlyToThePlaylistItWasPutIn() {
        PlayList morning = playList("morning", 1_700_000_000_000L, "001");
        PlayList evening = playList("evening", 1_700_000_000_000L, "002");

        assertTrue(dao.isHymnInPlaylist("001", morning));
        assertFalse(dao.isHymnInPlaylist("001", evening));
        assertFalse(dao.isHymnInPlaylist("002", morning));

        // Deleting from evening must not touch the same number in morning, and no playlist may be
        // removed by it.
        dao.deleteHymn("001", evening);
        assertTrue(dao.isHymnInPlaylist("001", morning));
        assertEquals(2, dao.findPlayLists().size());
    }
}
