/*
 * Shows the apps that accept a plain-text ACTION_SEND as a grid, and sends the chosen app the full
 * lyrics of one hymn. The hymn arrives as a JSON string in the arguments. onInitiate queries and
 * sorts the matching activities into an ordered map that it hands to the grid adapter. onClick
 * maps the tapped cell back to its entry by position, rebuilds the lyrics text and starts that
 * exact component. The map is shared between the two methods, so onClick relies on onInitiate
 * having filled it.
 */
package com.prirezo.guhimbaza.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.adapter.AppAdapter;
import com.prirezo.guhimbaza.util.HymnUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ShareHymnDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Keys are the share targets in sorted order, and each value is the intent action used to
     * launch them, which onInitiate sets to ACTION_SEND for every entry. LinkedHashMap keeps
     * insertion order, and that order is what lets onClick turn an adapter position back into a
     * key.
     */
    private LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap;

    /**
     * The hymn is passed as serialized JSON because a Bundle cannot hold a JsonObject. onClick
     * parses it back and needs its HYMN_NUMBER and HYMN_TITLE members.
     */
    public static ShareHymnDialog newInstance(JsonObject jsonObject) {
        final Bundle args = new Bundle();
        args.putString("HYMN_INFO", jsonObject.toString());
        final ShareHymnDialog fragment = new ShareHymnDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final Activity activity = getActivity();
        if(activity != null) {
            // MATCH_DEFAULT_ONLY limits the results to activities that can be started by an
            // implicit intent of this type.
            final List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Sorts by the user-visible app label, ignoring case, so labels "bravo" and "Alpha"
            // end up as Alpha then bravo. Both labels are looked up again on each comparison.
            Collections.sort(resolveInfoList, (ResolveInfo a, ResolveInfo b) -> activity.getPackageManager().getApplicationLabel(a.activityInfo.applicationInfo).toString().compareToIgnoreCase(activity.getPackageManager().getApplicationLabel(b.activityInfo.applicationInfo).toString()));
            resolveInfoStringLinkedHashMap = new LinkedHashMap<>();
            for(ResolveInfo resolveInfo : resolveInfoList) {
                resolveInfoStringLinkedHashMap.put(resolveInfo, Intent.ACTION_SEND);
            }
            recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_app, getRootView(), false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.dialog_view_column)));
            setContentView(recyclerView);
            recyclerView.setAdapter(new AppAdapter(resolveInfoStringLinkedHashMap, this));
        }
        else {
            // Without an activity there is no PackageManager to query, so the dialog closes
            // instead of showing an empty grid.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Relies on the adapter listing entries in the map's insertion order, so copying keySet
        // into a list lets this position pick the matching ResolveInfo.
        final int position = recyclerView.getChildAdapterPosition(v);
        final List<ResolveInfo> keys = new ArrayList<>(resolveInfoStringLinkedHashMap.keySet());
        final ResolveInfo resolveInfo = keys.get(position);
        final String action = resolveInfoStringLinkedHashMap.get(resolveInfo);
        final String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        // An explicit component sends the text straight to the tapped app instead of going through
        // the system chooser.
        final ComponentName componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
        final Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("HYMN_INFO")) {
            final Activity activity = getActivity();
            if(activity != null) {
                final String jsonString = bundle.getString("HYMN_INFO");
                final JsonObject jsonObject = new Gson().fromJson(jsonString, JsonObject.class);
                // Both members must be present and non-null because they feed the subject and the
                // heading; if either is missing, nothing is sent.
                if(jsonObject.has("HYMN_NUMBER") && !jsonObject.get("HYMN_NUMBER").isJsonNull() && jsonObject.has("HYMN_TITLE") && !jsonObject.get("HYMN_TITLE").isJsonNull()) {
                    final StringBuilder stringBuilder = new StringBuilder();
                    final JsonArray jsonArray = HymnUtil.loadLyrics(getContext(), jsonObject.get("HYMN_NUMBER").getAsString());
                    // Each entry becomes its label "l" on its own line, then its phrases "p" one
                    // per line, then a blank line. For example, {l:"1", p:["A","B"]} gives
                    // "1\nA\nB\n\n".
                    for(int i = 0; i < jsonArray.size(); i++) {
                        final JsonObject jsonObjectLyrics = jsonArray.get(i).getAsJsonObject();
                        if(jsonObjectLyrics.has("l") && !jsonObjectLyrics.get("l").isJsonNull()) {
                            stringBuilder.append(jsonObjectLyrics.get("l").getAsString()).append("\n");
                        }
                        if(jsonObjectLyrics.has("p") && !jsonObjectLyrics.get("p").isJsonNull()) {
                            final JsonArray jsonArrayPhrases = jsonObjectLyrics.getAsJsonArray("p");
                            for(int j = 0; j < jsonArrayPhrases.size(); j++) {
                                stringBuilder.append(jsonArrayPhrases.get(j).getAsString());
                                if(j < jsonArrayPhrases.size() - 1) {
                                    stringBuilder.append("\n");
                                }
                            }
                        }
                        stringBuilder.append("\n\n");
                    }
                    // Only an empty lyrics array leaves the builder empty, because every entry
                    // appends at least the blank line.
                    if(StringUtils.isNotEmpty(stringBuilder.toString())) {
                        final Intent intent = new Intent(action);
                        intent.setType("text/plain");
                        // For hymn 12 titled "Amen", the subject reads "<app name> - 12. Amen".
                        // The text repeats that heading, then a blank line, then the lyrics.
                        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), "%s - %s. %s", getString(R.string.app_name), jsonObject.get("HYMN_NUMBER").getAsString(), jsonObject.get("HYMN_TITLE").getAsString()));
                        intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), "%s - %s. %s\n\n%s", getString(R.string.app_name), jsonObject.get("HYMN_NUMBER").getAsString(), jsonObject.get("HYMN_TITLE").getAsString(), stringBuilder.toString()));
                        intent.setComponent(componentName);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
            }
        }
    }
}
