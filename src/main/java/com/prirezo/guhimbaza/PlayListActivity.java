/*
 * Lists saved playlists loaded through PlayListDAO and opens StreamingActivity for the one tapped.
 * The list object is created once and shared with the adapter, so every reload clears and refills
 * it in place and then notifies the adapter. onStart reloads in the DAO's default order each time
 * the screen becomes visible, and the sort popup reloads by name or by latest until the next
 * onStart. A ViewFlipper switches between the list and its empty-state child.
 */
package com.prirezo.guhimbaza;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prirezo.guhimbaza.adapter.PlayListAdapter;
import com.prirezo.guhimbaza.dao.PlayListDAO;
import com.prirezo.guhimbaza.model.PlayList;

import java.util.ArrayList;
import java.util.List;

public class PlayListActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewFlipper flipper;

    private RecyclerView listView;
    private PlayListAdapter playListAdapter;

    /**
     * The adapter holds this same instance, so it is never reassigned, only cleared and refilled.
     */
    private List<PlayList> playList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_playlist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(R.string.action_close);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back_space);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        playList = new ArrayList<>();
        playListAdapter = new PlayListAdapter(playList, this);

        flipper = findViewById(R.id.flipper);

        listView = findViewById(R.id.list_view);
        listView.setAdapter(playListAdapter);

        AdView adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh DAO is opened for each load and closed right after the results are copied into
        // the list.
        PlayListDAO dao = new PlayListDAO(this);

        playList.clear();
        // Because this runs on every start, playlists changed in other screens show up when the
        // user returns here, and any chosen sort order is replaced by the default one.
        playList.addAll(dao.findPlayLists());
        playListAdapter.notifyDataSetChanged();

        dao.close();

        // The flipper's second child is shown when there are no playlists, the list otherwise.
        flipper.setDisplayedChild(playList.isEmpty() ? 1 : 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves exactly like back.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_sort) {
            // The toolbar item's own view anchors the popup.
            View view = findViewById(R.id.action_sort);
            PopupMenu sortMenu = new PopupMenu(this, view);
            sortMenu.setOnMenuItemClickListener(sortItem -> {
                PlayListDAO dao = new PlayListDAO(PlayListActivity.this);

                // Ids 1 and 2 match the items added below; any other id leaves the list as it was.
                if (sortItem.getItemId() == 1) {
                    playList.clear();
                    playList.addAll(dao.findPlayListsByName());
                    playListAdapter.notifyDataSetChanged();
                } else if (sortItem.getItemId() == 2) {
                    playList.clear();
                    playList.addAll(dao.findPlayListsByLatest());
                    playListAdapter.notifyDataSetChanged();
                }

                dao.close();
                return true;
            });

            Menu menu = sortMenu.getMenu();
            menu.add(1, 1, 1, R.string.action_sort_by_name);
            menu.add(1, 2, 2, R.string.action_sort_by_latest);

            // The helper displays the PopupMenu's own menu object, anchored to the end side and
            // forcing item icons to show.
            MenuBuilder menuBuilder = (MenuBuilder) sortMenu.getMenu();
            MenuPopupHelper menuPopup = new MenuPopupHelper(PlayListActivity.this, menuBuilder, view);
            menuPopup.setGravity(Gravity.END);
            menuPopup.setForceShowIcon(true);
            menuPopup.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Find out the position of the selected item
        int position = listView.getChildAdapterPosition(view);

        Intent intent = new Intent(this, StreamingActivity.class);

        Bundle bundle = new Bundle();
        // The tapped playlist is passed whole under PLAYLIST, which requires PlayList to be
        // Serializable.
        bundle.putSerializable("PLAYLIST", playListAdapter.getItem(position));

        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
