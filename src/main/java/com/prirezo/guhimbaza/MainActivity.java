/*
 * Home screen listing every hymn from the hymns_titles array, either as titled rows or as a grid
 * of numbers depending on a HymnPrefs setting. Tapping an entry opens DetailsActivity with that
 * entry's JSON; typing in the search box filters the adapter, while submitting a query opens
 * SearchActivity. Switching between list and grid stores the choice and relaunches this activity,
 * because the layout manager and entry contents are only chosen in onCreate. The drawer's handlers
 * close the drawer first, then share the app, open the store page or open playlists, and a banner
 * ad is requested at the end of onCreate.
 */
package com.prirezo.guhimbaza;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.adapter.TitleAdapter;
import com.prirezo.guhimbaza.dialog.ShareAppDialog;
import com.prirezo.guhimbaza.util.HymnPrefs;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    private SearchView searchView;
    private RecyclerView listView;
    private DrawerLayout drawer;

    /**
     * Wraps the hymnArray built in onCreate; onClick and the search filter both go through it.
     */
    private TitleAdapter titleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        searchView = findViewById(R.id.search);
        listView = findViewById(R.id.list_view);

        drawer = findViewById(R.id.drawer);

        // Ties the drawer to the toolbar's navigation icon; syncState sets the icon to match
        // whether the drawer is currently open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.action_drawer_open,
                R.string.action_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        JsonArray hymnArray = new JsonArray();

        String[] hymnTitles = getResources().getStringArray(R.array.hymns_titles);
        // List mode gives each entry a title and a number formatted like "001", "002" and so on.
        if (HymnPrefs.isShowingAsList(this)) {
            for (int i = 0; i < hymnTitles.length; i++) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("HYMN_TITLE", hymnTitles[i]);
                jsonObject.addProperty("HYMN_NUMBER", String.format(Locale.ROOT, "%03d", (i + 1)));
                hymnArray.add(jsonObject);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            listView.setLayoutManager(layoutManager);
        } else {
            // Grid mode stores only the number; DetailsActivity looks the title up from the
            // number, so it still finds it.
            for (int i = 0; i < hymnTitles.length; i++) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("HYMN_NUMBER", String.format(Locale.ROOT, "%03d", (i + 1)));
                hymnArray.add(jsonObject);
            }

            // The column count comes from an integer resource, so it can vary by device
            // configuration.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,
                    getResources().getInteger(R.integer.hymn_grid_view_column));
            listView.setLayoutManager(layoutManager);
        }

        titleAdapter = new TitleAdapter(hymnArray, this);
        listView.setAdapter(titleAdapter);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // getSystemService may return null, in which case the searchable configuration is simply
        // not attached.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        // Clears focus so the search field does not start focused.
        searchView.clearFocus();

        AdView adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Only the item for the mode not in use is shown, so the menu always offers the switch to
        // the other layout.
        menu.findItem(R.id.action_view_as_list).setVisible(!HymnPrefs.isShowingAsList(this));
        menu.findItem(R.id.action_view_as_grid).setVisible(HymnPrefs.isShowingAsList(this));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_as_list) {
            // The new mode is saved before relaunching so the fresh MainActivity's onCreate reads
            // it; finish() drops this instance so back does not return to the old layout.
            HymnPrefs.setShowingAsList(this, true);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            finish();
            return true;
        } else if (item.getItemId() == R.id.action_view_as_grid) {
            HymnPrefs.setShowingAsList(this, false);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Find out the position of the selected item
        int position = listView.getChildAdapterPosition(view);

        Intent intent = new Intent(this, DetailsActivity.class);
        // The entry's string form travels as HYMN_INFO, and DetailsActivity parses it with Gson
        // into a JsonObject to read HYMN_NUMBER.
        intent.putExtra("HYMN_INFO", titleAdapter.getItem(position).toString());

        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a non-empty query is handled: the box is cleared without resubmitting and focus
        // removed before SearchActivity opens; false leaves an empty submit to the default
        // handling.
        if (StringUtils.isNotEmpty(query)) {
            searchView.setQuery(null, false);
            searchView.clearFocus();

            startSearchActivity(query);
            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change to the text re-filters the list in place; true marks the change as handled.
        titleAdapter.getFilter().filter(newText);
        return true;
    }

    // Shows the share app dialog
    public void onShare(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);

        final ShareAppDialog dialog = ShareAppDialog.newInstance();
        dialog.setTitle(getString(R.string.title_share))
                .setNegativeButton(getString(R.string.action_close),
                        view -> dialog.dismiss());

        // Commits even if the activity state was already saved, so the dialog may be lost on
        // restore rather than throwing.
        getSupportFragmentManager().beginTransaction()
                .add(dialog, DialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    // Opens Google Play Store for Application Rating
    public void onRating(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);

        try {
            // Tries the market: scheme first; if no installed app handles it,
            // ActivityNotFoundException leads to the same details page over https in any browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    // Show playlist activity
    public void onPlayList(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);

        // Closes the drawer before leaving so it is not left open on return.
        startActivity(new Intent(this, PlayListActivity.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    // Launches the Search Activity
    private void startSearchActivity(String searchKeyword) {
        Intent intent = new Intent(this, SearchActivity.class);
        // The keyword travels under SEARCH_KEYWORD.
        intent.putExtra("SEARCH_KEYWORD", searchKeyword);

        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
