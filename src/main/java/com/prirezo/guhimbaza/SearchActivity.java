/*
 * Shows the search results for a keyword that arrives in the launching intent under
 * SEARCH_KEYWORD, and closes at once if that keyword is missing or empty. onCreate highlights the
 * keyword in a label and starts a SearchEngine, passing this activity as its SearchCallback.
 * onStartSearching must run before the other callbacks, because it creates the result array and
 * adapter that onHymnFound fills and onFinishSearching reads. Typing in the toolbar search view
 * filters the results already shown. Submitting replaces this screen with a fresh search, and
 * tapping a row opens DetailsActivity with that hymn.
 */
package com.prirezo.guhimbaza;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.adapter.SearchAdapter;
import com.prirezo.guhimbaza.callback.SearchCallback;
import com.prirezo.guhimbaza.task.SearchEngine;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends AppCompatActivity implements SearchCallback, View.OnClickListener, View.OnFocusChangeListener, SearchView.OnQueryTextListener {

    /**
     * Kept so that onDestroy can cancel the search; it stays null when the activity finishes
     * before any search starts.
     */
    private SearchEngine searchEngine;
    private SearchAdapter searchAdapter;
    /**
     * Backing list shared with searchAdapter: results are appended here and the adapter is then
     * told to refresh, so onStartSearching replaces both together.
     */
    private JsonArray hymnInfoArray;

    private ViewFlipper flipper;
    private RecyclerView listView;

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(R.string.action_close);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back_space);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        flipper = findViewById(R.id.flipper);
        listView = findViewById(R.id.list_view);

        TextView keyword = findViewById(R.id.keyword);

        AdView adView = findViewById(R.id.ad_view);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        Intent intent = getIntent();
        // Without the extra there is nothing to search, so the screen closes before any search
        // starts.
        if (!intent.hasExtra("SEARCH_KEYWORD")) {
            finish();
        } else {
            String value = intent.getStringExtra("SEARCH_KEYWORD");
            if (StringUtils.isNotEmpty(value)) {
                // The keyword is quoted before it fills the template. The first place the bare
                // keyword appears in the label then gets a yellow background. For the keyword joy,
                // the span starts at indexOf("joy") and covers 3 characters, so the quotes are
                // left unhighlighted.
                String label = getString(R.string.search_keyword_template, String.format(Locale.getDefault(), "\"%s\"", value));
                Spannable spannable = new SpannableString(label);
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), label.indexOf(value), label.indexOf(value) + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                keyword.setText(spannable);

                searchEngine = new SearchEngine(value, this);
                searchEngine.execute(this);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A search still in progress is cancelled with its interrupt flag set, because the
        // activity it reports to is being destroyed.
        if (searchEngine != null && !searchEngine.isCancelled()) {
            searchEngine.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        // The toolbar's up arrow, which onCreate gives a back icon, behaves like the back button.
        if (menuId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search view is wired only when the system search service is available; otherwise
        // searchView stays null.
        if (searchManager != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);

            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string.content_search_hint));
            searchView.setSubmitButtonEnabled(true);
            // This activity handles both kinds of event: text changes filter the current results,
            // and a submit starts a new search.
            searchView.setOnQueryTextListener(this);
            searchView.setOnQueryTextFocusChangeListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The view is collapsed and loses focus before leaving, which makes onFocusChange show the
        // title again.
        searchView.setIconified(true);
        searchView.clearFocus();
        searchView.onActionViewCollapsed();

        startSearchActivity(query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the current results in place as the user types, without running a new search.
        searchAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // INVISIBLE rather than GONE keeps the title's space, so the surrounding layout does not
        // shift while the search field has focus.
        findViewById(R.id.title).setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
    }

    private void startSearchActivity(String keyword) {

        // A new copy of this activity runs the search and this one finishes, so repeated searches
        // replace one another instead of stacking.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SEARCH_KEYWORD", keyword);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        finish();
    }

    @Override
    public void onClick(View view) {
        // The clicked row view gives its adapter position, and that position's JSON item is passed
        // to DetailsActivity as a string under HYMN_INFO.
        int position = listView.getChildAdapterPosition(view);

        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("HYMN_INFO", searchAdapter.getItem(position).toString());
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onStartSearching() {
        // A fresh array and adapter are made for each search run, and onHymnFound and
        // onFinishSearching depend on them being set first.
        hymnInfoArray = new JsonArray();
        searchAdapter = new SearchAdapter(hymnInfoArray, this);
        listView.setAdapter(searchAdapter);
    }

    @Override
    public void onFinishSearching() {
        // Child 1, the result list, is shown when at least one hymn was found; otherwise child 2
        // is shown.
        flipper.setDisplayedChild(hymnInfoArray.size() > 0 ? 1 : 2);
    }

    @Override
    public void onHymnFound(JsonObject jsonObject) {
        // Each found hymn is appended and the whole list is then refreshed.
        hymnInfoArray.add(jsonObject);
        searchAdapter.notifyDataSetChanged();
    }
}
