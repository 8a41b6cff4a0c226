/*
 * Robolectric tests of keyword search, driven from the main screen's search field through to the
 * search screen and the search engine. The search screen's flipper shows a LoadingView as child 0,
 * results as child 1 and an empty view as child 2. A finished search is detected by waiting with
 * MainActivityTest.idleUntil until the flipper leaves child 0. Later queries typed into the
 * toolbar field refilter the list in place, while a submitted query restarts the screen. The
 * engine test bypasses the screens and collects matches through a SearchCallback.
 */
package com.prirezo.guhimbaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.callback.SearchCallback;
import com.prirezo.guhimbaza.task.SearchEngine;
import com.prirezo.guhimbaza.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Submits the keyword in the main screen's search field and opens the search screen it asks for. */
    static SearchActivity submit(String keyword) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((SearchView) main.findViewById(R.id.search)).setQuery(keyword, true);
        // getNextStartedActivity takes the recorded intent, so the search screen gets exactly the
        // extras the main screen sent.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        // Leaving child 0 means loading is over, whether it ends in results (1) or the empty view
        // (2).
        MainActivityTest.idleUntil(() -> flipper.getDisplayedChild() != 0);
        return activity;
    }

    /** Each row as "title|verse". */
    static List<String> rows(RecyclerView list) {
        return MainActivityTest.rows(list, R.id.hymn_title, R.id.hymn_lyrics);
    }

    @Test
    public void keywordListsEachHymnHoldingItAndOpensOne() throws InterruptedException {
        SearchActivity activity = submit("thee");
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        RecyclerView list = activity.findViewById(R.id.list_view);

        Spanned label = (Spanned) ((TextView) activity.findViewById(R.id.keyword)).getText();
        assertEquals("Results for \"thee\"", label.toString());
        // "Results for " takes indices 0 to 11 and the opening quote is index 12, so the span runs
        // from 13 up to 17 (exclusive) and covers just "thee".
        BackgroundColorSpan highlight = label.getSpans(0, label.length(), BackgroundColorSpan.class)[0];
        assertEquals(13, label.getSpanStart(highlight));
        assertEquals(17, label.getSpanEnd(highlight));
        assertTrue(flipper.getChildAt(0) instanceof LoadingView);
        assertEquals(1, flipper.getDisplayedChild());
        // Both hymns hold "Thee" with a capital, so the expected rows show that matching ignores
        // case.
        assertEquals(List.of(
                "002.   Holy, Holy, Holy|Holy, holy, holy! Lord God Almighty!\nEarly in the morning our song shall rise to Thee;\n"
                        + "Holy, holy, holy, merciful and mighty!\nGod in three Persons, blessed Trinity!",
                "003.   Rock of Ages|Rock of Ages, cleft for me,\nLet me hide myself in Thee;\nLet the water and the blood,\n"
                        + "From Thy riven side which flowed,\nBe of sin the double cure,\nCleanse me from its guilt and power."),
                rows(list));

        SearchView field = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing false only changes the text; the list refilters without finishing the screen.
        field.setQuery("holy", false);
        MainActivityTest.idleUntil(() -> rows(list).stream().noneMatch(row -> row.startsWith("003.")));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("002."));
        // "zion" empties the list, and "holy" then brings hymn 002 back, so refiltering does not
        // start from only the rows still shown.
        field.setQuery("zion", false);
        MainActivityTest.idleUntil(() -> rows(list).isEmpty());
        field.setQuery("holy", false);
        MainActivityTest.idleUntil(() -> rows(list).size() == 1);

        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra carries the hymn as JSON text, so the check looks for its number field inside
        // that string.
        assertTrue(details.getStringExtra("HYMN_INFO").contains("\"HYMN_NUMBER\":\"002\""));

        // Submitting a new keyword finishes this screen and starts another search screen with that
        // keyword.
        field.setQuery("grace", true);
        assertTrue(activity.isFinishing());
        assertEquals("grace", shadowOf(activity).getNextStartedActivity().getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void noResultShowsItsViewAndNoKeywordCloses() throws InterruptedException {
        // No hymn holds "zion", so the flipper ends on the empty view.
        assertEquals(2, ((ViewFlipper) submit("zion").findViewById(R.id.flipper)).getDisplayedChild());

        // An empty keyword and a missing extra both make the screen finish during setup.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("SEARCH_KEYWORD", "");
        assertTrue(Robolectric.buildActivity(SearchActivity.class, empty).setup().get().isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        assertTrue(Robolectric.buildActivity(SearchActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void engineReportsOneMatchPerHymnIgnoringCase() throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, since a captured local
        // must be effectively final.
        boolean[] finished = {false};
        // The keyword is upper case while the hymn text holds "grace" in lower case.
        new SearchEngine("GRACE", new SearchCallback() {
            @Override
            public void onStartSearching() {
            }

            @Override
            public void onHymnFound(JsonObject jsonObject) {
                found.add(jsonObject);
            }

            @Override
            public void onFinishSearching() {
                finished[0] = true;
            }
        }).execute(RuntimeEnvironment.getApplication());
        // Results are only read after onFinishSearching, so every match has been reported by then.
        MainActivityTest.idleUntil(() -> finished[0]);

        assertEquals(1, found.size());
        assertEquals("001", found.get(0).get("HYMN_NUMBER").getAsString());
        // The "p" field holds the lyrics text, starting with the hymn's first line.
        assertTrue(found.get(0).get("p").getAsString().startsWith("Amazing grace! how sweet the sound\n"));
    }
}
