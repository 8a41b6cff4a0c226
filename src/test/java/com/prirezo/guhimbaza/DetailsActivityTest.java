/*
 * Robolectric tests of the hymn details screen, reached the way a user gets there: by tapping a
 * row of the main list and starting the intent that the tap records. The tests check the title and
 * verses across pager swipes, favourites stored through HymnPrefs, copying a verse, sharing, and
 * the play, seek, stop and mute controls. setUp registers the three recordings before any screen
 * is built, and the create listener fills players, so a test takes the newest player as the one
 * the screen uses. The static helpers open, verseList, verses and registerRecordings are reused by
 * PlayListTest.
 */
package com.prirezo.guhimbaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.prirezo.guhimbaza.MainActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.holder.LyricsHolder;
import com.prirezo.guhimbaza.util.HymnPrefs;
import com.prirezo.guhimbaza.view.AudioView;
import com.prirezo.guhimbaza.view.LyricsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Filled by the MediaPlayer create listener in creation order; the last entry is the player
     * made most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        registerRecordings(players);
    }

    /**
     * Robolectric's MediaPlayer decodes nothing: each raw recording is told its duration, and each
     * player made is kept in the list.
     */
    static void registerRecordings(List<MediaPlayer> players) {
        // Replaces any earlier listener, so only the list passed by the latest caller receives new
        // players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Only hymns 001 to 003 get a recording here, which is why the audio test can find hymn
        // 004 without one.
        for (int id : new int[]{R.raw.hymn_001, R.raw.hymn_002, R.raw.hymn_003}) {
            // 185000 ms is the length every recording reports: 3 minutes 5 seconds, shown by the
            // countdown as "-03:05".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.prirezo.guhimbaza/" + id),
                    new ShadowMediaPlayer.MediaInfo(185000, 0));
        }
    }

    /** Taps the row of the main list that shows the given hymn, as a user does. */
    static DetailsActivity open(int row) {
        // A fresh main screen is started each time, so the row shown reflects the current stored
        // preferences.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_view);
        // Forces a layout so the list creates its child views; without it getChildAt would find no
        // row to click.
        MainActivityTest.rows(list, R.id.title);
        list.getChildAt(row).performClick();
        // The click only records the intent, so the details screen is built here from that same
        // intent, extras included.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().visible().get();
    }

    /** The list of verses on the current page. */
    static RecyclerView verseList(DetailsActivity activity) {
        // Runs pending main-looper work so the pager's fragments are attached and have views
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Asks the adapter for the page at the current position; its view holds the verse list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.list_view);
    }

    /** The verses the current page lists, one "label|lines" each. */
    static String verses(DetailsActivity activity) {
        // The trailing newline gives the last verse the same line ending as the others, so a
        // contains check with "\n" on both sides also matches it.
        return String.join("\n", MainActivityTest.rows(verseList(activity), R.id.label, R.id.lyrics)) + "\n";
    }

    @Test
    public void opensTheTappedHymnAndSwipes() {
        // Row 2 is hymn 003; the pager must open on the same index, which the next assertions
        // check.
        DetailsActivity activity = open(2);
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals("003 - Rock of Ages", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals(2, pager.getCurrentItem());
        String verses = verses(activity);
        assertTrue(verses, verses.startsWith("1|Rock of Ages, cleft for me,\nLet me hide myself in Thee;\n"));
        assertTrue(verses, verses.contains("\n2|Not the labours of my hands\n"));

        // Swiping back to index 1 must update the toolbar title and the verses to hymn 002.
        pager.setCurrentItem(1);
        assertEquals("002 - Holy, Holy, Holy", text(activity.getWindow().getDecorView(), R.id.title));
        assertTrue(verses(activity).startsWith("1|Holy, holy, holy! Lord God Almighty!\n"));
    }

    @Test
    public void favouriteIsAddedThenRemoved() {
        DetailsActivity activity = open(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // Adding a favourite swaps which of the two menu items is visible, so the toolbar offers
        // only the opposite action.
        shadowOf(activity).clickMenuItem(R.id.action_add_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_favorite).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_remove_favorite).isVisible());
        // Read from a newly started main screen: a favourite's card takes the active colour, and
        // after removal it goes back to white.
        assertEquals(ContextCompat.getColor(activity, R.color.colorActive), firstCardColour());

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(toolbar.getMenu().findItem(R.id.action_add_favorite).isVisible());
        assertEquals(android.graphics.Color.WHITE, firstCardColour());
    }

    @Test
    public void favouritesAreKeptOnceAndRemovedAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // Three puts with one number repeated must raise only two toasts, so adding a number that
        // is already stored shows nothing new.
        HymnPrefs.putFavorite(context, "001");
        HymnPrefs.putFavorite(context, "003");
        HymnPrefs.putFavorite(context, "001");
        assertEquals(2, ShadowToast.shownToastCount());

        // Removing one number must leave the other favourites stored.
        HymnPrefs.removeFavorite(context, "001");
        assertFalse(HymnPrefs.isFavorite(context, "001"));
        assertTrue(HymnPrefs.isFavorite(context, "003"));

        // A number held inside a longer one is a hymn of its own.
        HymnPrefs.putFavorite(context, "1000");
        // With 1000 stored, 100 must not count as a favourite, and removing 100 must leave 1000 in
        // place.
        assertFalse(HymnPrefs.isFavorite(context, "100"));
        HymnPrefs.putFavorite(context, "100");
        HymnPrefs.removeFavorite(context, "100");
        assertTrue(HymnPrefs.isFavorite(context, "1000"));
        assertTrue(HymnPrefs.isFavorite(context, "003"));
    }

    @Test
    public void aVerseWithoutLinesShowsNoneOfTheLastOnes() {
        // The holder is bound twice in a row, as when a recycled row is reused for another verse.
        LyricsHolder holder = new LyricsHolder(new LyricsView(Robolectric.setupActivity(MainActivity.class)));
        JsonObject verse = new JsonObject();
        JsonArray lines = new JsonArray();
        lines.add("Amazing grace!");
        verse.add("p", lines);
        holder.bind(verse);

        // The second verse has no "p" array, so the lines from the first bind must be cleared
        // rather than kept.
        holder.bind(new JsonObject());
        assertEquals("", text(holder.itemView, R.id.lyrics));
    }

    /**
     * Opens its own main screen so the colour reflects whatever favourites are stored at the time
     * of the call.
     */
    static int firstCardColour() {
        RecyclerView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.list_view);
        MainActivityTest.rows(list, R.id.title);
        return ((CardView) list.getChildAt(0).findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void longPressCopiesTheVerse() {
        DetailsActivity activity = open(0);
        RecyclerView list = verseList(activity);
        // Lays out the verse list so its rows exist; child 1 is the second verse of hymn 001.
        MainActivityTest.rows(list, R.id.lyrics);

        // A long press opens a popup menu, and choosing its copy item puts that verse's lines on
        // the clipboard.
        list.getChildAt(1).performLongClick();
        MainActivityTest.clickPopupItem(activity, "Copy to clipboard");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("'Twas grace that taught my heart to fear,\nAnd grace my fears relieved;\n"
                        + "How precious did that grace appear\nThe hour I first believed!",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheHymnWithThePickedApp() {
        // Registered before the screen opens so the share dialog finds the two apps, alpha first
        // by label.
        MainActivityTest.registerTextApps();
        DetailsActivity activity = open(2);

        // On this screen the home item opens the share dialog that pickApp then reads.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Position 0 is alpha, because the dialog lists apps by label and not in the order they
        // were registered.
        Intent sent = MainActivityTest.pickApp(activity, 0);

        assertEquals("org.example.alpha", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Hymn Book - 003. Rock of Ages", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Hymn Book - 003. Rock of Ages\n\n1\nRock of Ages, cleft for me,\nLet me hide myself in Thee;\n"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Cleanse me from its guilt and power.\n\n2\nNot the labours"));
    }

    @Test
    public void audioPlaysPausesStopsAndMutes() {
        // Hymn 001 has a recording, so play starts enabled and the countdown shows the full
        // length.
        DetailsActivity activity = open(0);
        AudioView audio = activity.findViewById(R.id.audio);
        CheckBox play = audio.findViewById(R.id.play);
        CheckBox mute = audio.findViewById(R.id.mute);
        // The player made while the screen opened is the newest one in the list.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(play.isEnabled());
        assertEquals("-03:05", text(audio, R.id.countdown));

        play.performClick();
        assertTrue(player.isPlaying());
        ((SeekBar) audio.findViewById(R.id.progress)).setProgress(60000);
        // Seeking to 60000 ms of 185000 leaves 125000 ms, which the countdown shows as "-02:05".
        assertEquals("-02:05", text(audio, R.id.countdown));
        play.performClick();
        assertFalse(player.isPlaying());

        play.performClick();
        mute.performClick();
        assertTrue(mute.isChecked());
        // Stop must pause, uncheck play and mute, and reset the countdown to the full length.
        audio.findViewById(R.id.stop).performClick();
        assertFalse(player.isPlaying());
        assertFalse(play.isChecked());
        assertFalse(mute.isChecked());
        assertEquals("-03:05", text(audio, R.id.countdown));
        // The seek back to the start is only seen after the looper runs, hence the idle before
        // reading the position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());

        // The next hymn's recording takes the player's place. Hymn 004 has no recording: the one
        // playing stops and its controls are disabled.
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // Moving to the next page releases the old player, so its shadow reaches the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        play.performClick();
        player = players.get(players.size() - 1);
        // Index 3 is hymn 004, which has no recording: the player that was playing stops and the
        // audio controls become disabled.
        pager.setCurrentItem(3);
        assertFalse(player.isPlaying());
        assertFalse(audio.isEnabled());
        assertFalse(play.isEnabled());
    }
}
