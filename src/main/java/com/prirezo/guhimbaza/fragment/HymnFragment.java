/*
 * Shows the lyrics of one hymn in a list with a banner ad, and lets a long press copy one verse to
 * the clipboard. onCreate parses the hymn JSON from the arguments and loads its lyrics into a
 * LyricsAdapter, which also receives this fragment as its long-click listener. onViewCreated
 * attaches that adapter to the list and requests an ad. onLongClick uses the list to resolve the
 * pressed row and the adapter to fetch that row's JSON entry.
 */
package com.prirezo.guhimbaza.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.adapter.LyricsAdapter;
import com.prirezo.guhimbaza.util.HymnUtil;

import org.apache.commons.lang3.StringUtils;

public class HymnFragment extends Fragment implements View.OnLongClickListener {

    /**
     * Kept so onLongClick can turn a pressed row view back into its adapter position.
     */
    private RecyclerView listView;
    /**
     * Built in onCreate, before any view exists. It stays null when the arguments carry no hymn,
     * which leaves the list empty.
     */
    private LyricsAdapter lyricsAdapter;

    /**
     * The hymn is stored as its JSON string because a Bundle cannot hold a JsonObject. It must
     * carry a HYMN_NUMBER member, which onCreate reads without checking.
     */
    public static HymnFragment newInstance(JsonObject jsonObject) {
        final HymnFragment fragment = new HymnFragment();
        final Bundle args = new Bundle();
        args.putString("HYMN_INFO", jsonObject.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("HYMN_INFO")) {
            final String jsonString = bundle.getString("HYMN_INFO");
            final JsonObject jsonObject = new Gson().fromJson(jsonString, JsonObject.class);
            // Lyrics are loaded once per fragment instance rather than once per view, so
            // recreating the view reuses the same adapter and data.
            final JsonArray jsonArray = HymnUtil.loadLyrics(getContext(), jsonObject.get("HYMN_NUMBER").getAsString());
            lyricsAdapter = new LyricsAdapter(jsonArray, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hymn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(lyricsAdapter);
        final AdView adView = view.findViewById(R.id.ad_view);
        // A default request with no extra options; a new ad is requested each time the view is
        // created.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onLongClick(View v) {
        // Assumes v is a row view of this list; the returned position indexes the adapter's items.
        final int position = listView.getChildAdapterPosition(v);
        final Context context = getContext();
        if(context != null && getActivity() != null) {
            final JsonObject jsonObject = lyricsAdapter.getItem(position);
            // Only the phrases "p" are copied, not the label "l". They are joined by newlines with
            // none at the end, so ["A","B"] copies "A\nB".
            if(jsonObject.has("p") && !jsonObject.get("p").isJsonNull()) {
                final JsonArray jsonArray = jsonObject.getAsJsonArray("p");
                final StringBuilder stringBuilder = new StringBuilder();
                for(int i = 0; i < jsonArray.size(); i++) {
                    stringBuilder.append(jsonArray.get(i).getAsString());
                    if(i < jsonArray.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }
                // An entry with an empty phrase array leaves nothing to copy, so no menu appears.
                if(StringUtils.isNotEmpty(stringBuilder.toString())) {
                    final CardView cardView = v.findViewById(R.id.card);
                    // The grey highlight marks the row while the menu is open; the dismiss
                    // listener below sets it back to white.
                    cardView.setCardBackgroundColor(Color.LTGRAY);
                    final PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                        switch(item.getItemId()) {
                            // Matches the item id 1 passed to add() below. Any other id does
                            // nothing but is still reported as handled.
                            case 1:
                                final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                if(clipboardManager != null) {
                                    // The clip label is the app name. The toast tells the user
                                    // whether a clipboard service was available.
                                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), stringBuilder.toString()));
                                    Toast.makeText(context, R.string.content_copied_to_clipboard, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(context, R.string.content_not_copied_to_clipboard, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                        return true;
                    });
                    popupMenu.getMenu().add(1, 1, 1, R.string.action_copy_to_clipboard).setIcon(R.drawable.ic_content_copy_black_24dp);
                    // Showing the menu through MenuPopupHelper makes the copy icon visible and
                    // aligns the popup to the end of the row.
                    final MenuBuilder menuBuilder = (MenuBuilder) popupMenu.getMenu();
                    final MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, menuBuilder, v);
                    menuPopupHelper.setGravity(Gravity.END);
                    menuPopupHelper.setForceShowIcon(true);
                    menuPopupHelper.setOnDismissListener(() -> cardView.setCardBackgroundColor(Color.WHITE));
                    menuPopupHelper.show();
                }
            }
        }
        // The long press is consumed even when no menu was shown, so no click follows it.
        return true;
    }
}
