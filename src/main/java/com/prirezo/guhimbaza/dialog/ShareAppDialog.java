/*
 * Grid dialog of the apps that accept plain text, used to share a link to this app's store page.
 * onInitiate asks the package manager for activities that handle ACTION_SEND with text/plain. It
 * sorts them by app label, ignoring case, and stores them in that order in a LinkedHashMap with
 * the action each should launch. It then hands the map to AppAdapter, with this dialog as the
 * click listener. onClick turns the tapped item's adapter position back into the map's key at that
 * index and launches that exact activity with the app name and store link.
 */
package com.prirezo.guhimbaza.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirezo.guhimbaza.R;
import com.prirezo.guhimbaza.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ShareAppDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Insertion order matches the sorted list and the adapter positions, which is what lets
     * onClick find an entry by its index. Every value is ACTION_SEND.
     */
    private LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap;

    public static ShareAppDialog newInstance() {
        return new ShareAppDialog();
    }

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final Intent activityIntent = new Intent(Intent.ACTION_SEND);
        activityIntent.setType("text/plain");
        if (getActivity() != null) {
            List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Case is ignored, so "gmail" sorts before "Messages". Both labels are looked up again
            // on every comparison.
            Collections.sort(resolveInfoList, (obj1, obj2) -> getActivity().getPackageManager().getApplicationLabel(obj1.activityInfo.applicationInfo).toString().compareToIgnoreCase(getActivity().getPackageManager().getApplicationLabel(obj2.activityInfo.applicationInfo).toString()));
            resolveInfoStringLinkedHashMap = new LinkedHashMap<>();
            for (ResolveInfo info : resolveInfoList) {
                resolveInfoStringLinkedHashMap.put(info, Intent.ACTION_SEND);
            }
            // The inflated layout itself is the RecyclerView, and it becomes the dialog body. The
            // column count comes from a resource.
            recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_app, getRootView(), false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.dialog_view_column)));
            setContentView(recyclerView);
            recyclerView.setAdapter(new AppAdapter(resolveInfoStringLinkedHashMap, this));
        } else dismiss();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, and the share intent is then started from this fragment.
        dismiss();
        final Context context = getContext();
        if (context != null) {
            // If the view is no longer bound to an adapter position this gives -1, and the get
            // call below would throw IndexOutOfBoundsException.
            int position = recyclerView.getChildAdapterPosition(v);
            // The key set is copied into a list so it can be indexed by the same position as the
            // adapter.
            ResolveInfo resolveInfo = new ArrayList<>(resolveInfoStringLinkedHashMap.keySet()).get(position);
            String action = resolveInfoStringLinkedHashMap.get(resolveInfo);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // An explicit component sends the intent straight to the chosen activity rather than
            // through a system chooser.
            ComponentName componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
            Intent intent = new Intent(action);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The text is the app name, a newline, then a store page link built from this app's
            // package name.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), "%s:\n%s", getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.setComponent(componentName);
            startActivity(intent);
            // Replaces the default activity transition with a fade.
            if (getActivity() != null) getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }
}
