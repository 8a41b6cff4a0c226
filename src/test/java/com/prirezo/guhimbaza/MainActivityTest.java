/*
 * Robolectric tests of the main screen, along with the helpers the other test classes use to drive
 * it. The tests check the list in list and grid mode, the saved grid choice that restarts the
 * activity, search filtering that runs off the main thread, opening the store, and sharing the
 * app. Reading rows forces a layout first so the RecyclerView has child views; dialogs and popups
 * are found only after the main looper has run. The fake share targets are registered with the
 * package manager so the share dialog's grid has exactly two apps.
 */
package com.prirezo.guhimbaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.adapter.TitleAdapter;
import com.prirezo.guhimbaza.util.HymnPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each row the list shows, laid out on a phone-sized screen: the texts of those views, joined by "|". */
    static List<String> rows(RecyclerView list, int... ids) {
        // A measure spec of 0 is UNSPECIFIED, so the list sizes itself freely before being laid
        // out.
        list.measure(0, 0);
        // 2000 pixels high is tall enough for all four hymns, so each one gets a child view that
        // getChildAt can reach.
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int id : ids) {
                // Text of the view with that id inside the row; a row without such a view throws,
                // which fails the test.
                row.add(text(list.getChildAt(i), id));
            }
            // With ids title and date, a row reads for example "BETA|dd-MM-yyyy".
            rows.add(String.join("|", row));
        }
        return rows;
    }

    static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks an item of the drawer's menu. */
    static void clickDrawerItem(MainActivity activity, int id) {
        ((NavigationView) ((DrawerLayout) activity.findViewById(R.id.drawer)).getChildAt(1))
                .getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Runs the main looper so pending fragment transactions are committed, then looks the dialog
     * up by the tag DialogFragment's simple class name; returns null if none is shown.
     */
    static DialogFragment shownDialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogFragment.class.getSimpleName());
    }

    /** Lets the main looper run until the condition holds (filters and tasks work on threads). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms sleep plus an idle, about two seconds, so work on other
        // threads can post its results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensWithEveryTitleInListMode() {
        // List mode is the default, so titles show as number, dot and title.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(RuntimeEnvironment.getApplication() instanceof HymnApplication);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getParent());
        assertTrue(activity.findViewById(R.id.drawer) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.search) instanceof SearchView);
        assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView);
        assertEquals(List.of("001.   Amazing Grace", "002.   Holy, Holy, Holy", "003.   Rock of Ages",
                "004.   Abide with Me"), rows(activity.findViewById(R.id.list_view), R.id.title));
    }

    @Test
    public void gridChoiceIsSavedAndTheScreenRestartsInIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // In list mode only the grid choice is offered in the menu.
        assertFalse(menu.findItem(R.id.action_view_as_list).isVisible());

        // Choosing grid saves the preference, finishes this activity and starts the main screen
        // again.
        shadowOf(activity).clickMenuItem(R.id.action_view_as_grid);

        assertFalse(HymnPrefs.isShowingAsList(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restart intent is turned into a new activity, as the system would do; it must come
        // up in grid mode.
        MainActivity grid = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        RecyclerView list = grid.findViewById(R.id.list_view);
        assertEquals(activity.getResources().getInteger(R.integer.hymn_grid_view_column),
                ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Grid cells show only the numbers, not the titles.
        assertEquals(List.of("001", "002", "003", "004"), rows(list, R.id.title));
        menu = ((Toolbar) grid.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_view_as_list).isVisible());
        assertFalse(menu.findItem(R.id.action_view_as_grid).isVisible());
    }

    @Test
    public void typingNarrowsTheRowsByNumberOrTitle() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SearchView search = activity.findViewById(R.id.search);
        RecyclerView list = activity.findViewById(R.id.list_view);

        // Matching ignores case: "ROCK" finds "Rock of Ages".
        search.setQuery("ROCK", false);
        // Filtering runs off the main thread, so the rows are polled until the result arrives.
        idleUntil(() -> rows(list, R.id.title).size() == 1);
        assertEquals(List.of("003.   Rock of Ages"), rows(list, R.id.title));

        // "02" matches no title, only the number 002.
        search.setQuery("02", false);
        idleUntil(() -> rows(list, R.id.title).get(0).startsWith("002"));
        assertEquals(List.of("002.   Holy, Holy, Holy"), rows(list, R.id.title));

        // Nothing matches, so the list must become empty.
        search.setQuery("zion", false);
        idleUntil(() -> rows(list, R.id.title).isEmpty());

        // An empty query brings back all four hymns.
        search.setQuery("", false);
        idleUntil(() -> rows(list, R.id.title).size() == 4);
    }

    @Test
    public void hymnMatchingOnNumberAndTitleIsListedOnce() throws InterruptedException {
        JsonArray hymns = new JsonArray();
        JsonObject psalm = new JsonObject();
        psalm.addProperty("HYMN_NUMBER", "023");
        psalm.addProperty("HYMN_TITLE", "Psalm 23");
        hymns.add(psalm);
        // Built without a listener, since only the filter result is read.
        TitleAdapter adapter = new TitleAdapter(hymns, null);

        boolean[] done = {false};
        // "23" matches both the number "023" and the title "Psalm 23"; the callback fires once
        // filtering is done.
        adapter.getFilter().filter("23", count -> done[0] = true);
        idleUntil(() -> done[0]);
        // A hymn matching on both fields must still count once.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void ratingOpensTheStoreAppOrElseItsPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With activity checks on, startActivity throws when no activity resolves the intent, so
        // the market link fails until a store app is registered.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.prirezo.guhimbaza");
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.prirezo.guhimbaza");
        // Only the web page can be opened at first, so the rate action falls back to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), app("browser"));

        clickDrawerItem(activity, R.id.action_rate);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());

        // Once the market link resolves, the rate action opens it in preference to the page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), app("store"));
        clickDrawerItem(activity, R.id.action_rate);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void sharesTheAppWithThePickedApp() {
        registerTextApps();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        clickDrawerItem(activity, R.id.action_share_app);
        // Position 1 is beta once the dialog sorts by label.
        Intent sent = pickApp(activity, 1);

        assertEquals("org.example.beta", sent.getComponent().getPackageName());
        assertEquals("Hymn Book", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hymn Book:\nhttps://play.google.com/store/apps/details?id=com.prirezo.guhimbaza",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Two apps take plain text, registered out of label order. */
    static void registerTextApps() {
        // The type must match the share intent for these entries to resolve.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Beta is added before alpha, so the alphabetical order that pickApp checks differs from
        // registration order.
        packageManager.addResolveInfoForIntent(send, app("beta"));
        packageManager.addResolveInfoForIntent(send, app("alpha"));
    }

    /** Picks the app at that place of the share dialog's grid and returns what was sent to it. */
    static Intent pickApp(FragmentActivity activity, int position) {
        // The share grid is the first child of the dialog's body.
        ViewGroup body = shownDialog(activity).getView().findViewById(R.id.fragment_dialog_base_body);
        RecyclerView grid = (RecyclerView) body.getChildAt(0);
        // Laid out so the grid creates its two cells before they are read and clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getChildCount());
        // Confirms the apps are shown by label, alpha before beta.
        assertEquals("alpha", text(grid.getChildAt(0), R.id.app_name));
        grid.getChildAt(position).performClick();
        // The click starts the send intent aimed at the chosen app's component.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the item with that title in the popup menu shown last. */
    static void clickPopupItem(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the window added last to the activity's window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The first ListView found in that window holds the menu items.
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, so titles are compared exactly, case included.
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // Passing no view is enough for the click listener, which acts on the position.
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The test fails if no item has that title.
        throw new AssertionError("no popup item " + title);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first, parent before children: the first matching view in that order is returned,
        // or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A fake app entry whose package is "org.example." plus the name; the name is also used as
     * both labels so the dialog shows it as the app name.
     */
    static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "org.example." + name;
        info.activityInfo.name = "org.example." + name + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        info.activityInfo.applicationInfo.name = name;
        info.activityInfo.applicationInfo.nonLocalizedLabel = name;
        info.nonLocalizedLabel = name;
        return info;
    }
}
