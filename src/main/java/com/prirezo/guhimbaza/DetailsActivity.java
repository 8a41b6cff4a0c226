/*
 * Shows one hymn at a time in a swipeable pager and keeps the title, the audio player and the
 * favorite menu items in step with the page on screen. The launching intent carries HYMN_INFO, a
 * JSON object text whose HYMN_NUMBER picks the starting page, while the pager itself gets one
 * entry per title in the hymns_titles array. hymnArray and pager are shared state: the page
 * listener, menu preparation and menu actions all read the entry at pager.getCurrentItem(). The
 * toolbar's home button opens a share dialog for the current hymn, and the audio view is released
 * when the activity is destroyed.
 */
package com.prirezo.guhimbaza;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.adapter.HymnAdapter;
import com.prirezo.guhimbaza.callback.AudioCallBack;
import com.prirezo.guhimbaza.dialog.ShareHymnDialog;
import com.prirezo.guhimbaza.util.HymnPrefs;
import com.prirezo.guhimbaza.view.AudioView;

import java.util.Locale;

public class DetailsActivity extends AppCompatActivity implements AudioCallBack {

    /**
     * One JSON object per hymn in title-array order, each with HYMN_TITLE and a zero-padded
     * HYMN_NUMBER, so index i holds hymn number i + 1; it is built only when the intent has
     * HYMN_INFO.
     */
    private JsonArray hymnArray;

    private ViewPager pager;
    private AudioView audioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up slot gets a share icon and label; its presses arrive as android.R.id.home and
            // onOptionsItemSelected treats them as a share request.
            actionBar.setHomeActionContentDescription(R.string.action_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_share);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final TextView titleView = findViewById(R.id.title);
        pager = findViewById(R.id.pager);
        audioView = findViewById(R.id.audio);

        Intent intent = getIntent();
        if (intent.hasExtra("HYMN_INFO")) {
            hymnArray = new JsonArray();

            String[] hymnTitles = getResources().getStringArray(R.array.hymns_titles);
            for (int i = 0; i < hymnTitles.length; i++) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("HYMN_TITLE", hymnTitles[i]);
                // Pads the one-based position to three digits with the root locale so the digits
                // are always ASCII, e.g. i = 6 gives "007".
                jsonObject.addProperty("HYMN_NUMBER", String.format(Locale.ROOT, "%03d", (i + 1)));
                hymnArray.add(jsonObject);
            }
            pager.setAdapter(new HymnAdapter(getSupportFragmentManager(), hymnArray));

            String value = intent.getStringExtra("HYMN_INFO");
            Gson gson = new Gson();
            JsonObject hymnInfo = gson.fromJson(value, JsonObject.class);
            // Without a HYMN_NUMBER nothing below runs, so the pager stays on its first page, the
            // title stays unset and no page listener is added.
            if (hymnInfo.has("HYMN_NUMBER") && !hymnInfo.get("HYMN_NUMBER").isJsonNull()) {
                audioView.setHymnNumber(hymnInfo.get("HYMN_NUMBER").getAsString());

                // The number is parsed back to index the titles array: "042" parses to 42, and 42
                // - 1 = 41 is that hymn's title index.
                titleView.setText(String.format(Locale.getDefault(),
                        "%s - %s",
                        hymnInfo.get("HYMN_NUMBER").getAsString(),
                        hymnTitles[Integer.parseInt(hymnInfo.get("HYMN_NUMBER").getAsString()) - 1]));

                // The same zero-based index selects the starting page, with a smooth scroll.
                pager.setCurrentItem(Integer.parseInt(hymnInfo.get("HYMN_NUMBER").getAsString()) - 1, true);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Rebuilds the menu so onPrepareOptionsMenu shows the add or remove
                        // favorite item for the newly selected hymn.
                        invalidateOptionsMenu();

                        JsonObject jsonObject = hymnArray.get(pager.getCurrentItem()).getAsJsonObject();
                        if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull()) {
                            audioView.setHymnNumber(jsonObject.get("HYMN_NUMBER").getAsString());
                        }

                        titleView.setText(String.format(Locale.getDefault(),
                                "%s - %s",
                                jsonObject.get("HYMN_NUMBER").getAsString(),
                                jsonObject.get("HYMN_TITLE").getAsString()));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the audio view free whatever it holds once the activity is gone.
        audioView.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two favorite items ends up visible, decided by whether HymnPrefs
        // lists the current hymn number as a favorite.
        JsonObject jsonObject = hymnArray.get(pager.getCurrentItem()).getAsJsonObject();
        if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull()) {
            menu.findItem(R.id.action_add_favorite).setVisible(
                    !HymnPrefs.isFavorite(this, jsonObject.get("HYMN_NUMBER").getAsString()));
            menu.findItem(R.id.action_remove_favorite).setVisible(
                    HymnPrefs.isFavorite(this, jsonObject.get("HYMN_NUMBER").getAsString()));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The share dialog receives the JSON object of the hymn currently shown in the pager.
            final ShareHymnDialog dialog = ShareHymnDialog.newInstance(
                    hymnArray.get(pager.getCurrentItem()).getAsJsonObject());
            dialog.setTitle(getString(R.string.title_share_hymn))
                    .setNegativeButton(getString(R.string.action_close),
                            view -> dialog.dismiss());

            // commitAllowingStateLoss commits even after the activity state has been saved instead
            // of throwing, at the cost that the dialog may not be restored.
            getSupportFragmentManager().beginTransaction()
                    .add(dialog, DialogFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            JsonObject jsonObject = hymnArray.get(pager.getCurrentItem()).getAsJsonObject();
            if (jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull()) {

                // Add or remove only the current number; afterwards the menu is refreshed so the
                // visible item matches the new stored state.
                if (item.getItemId() == R.id.action_add_favorite) {
                    HymnPrefs.putFavorite(this, jsonObject.get("HYMN_NUMBER").getAsString());
                } else if (item.getItemId() == R.id.action_remove_favorite) {
                    HymnPrefs.removeFavorite(this, jsonObject.get("HYMN_NUMBER").getAsString());
                }

                invalidateOptionsMenu();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty: no action is taken when onFinishPlaying is called.
     */
    @Override
    public void onFinishPlaying() {

    }
}
