/*
 * Binds one app entry, given as a ResolveInfo, into a list row that shows the app's label and
 * icon. The constructor looks up the two child views once. Each bind then reads both values from
 * the PackageManager and makes the icon view square.
 */
package com.prirezo.guhimbaza.holder;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirezo.guhimbaza.R;

public class AppHolder extends RecyclerView.ViewHolder {

    private TextView appName;
    private ImageView appIcon;

    public AppHolder(@NonNull View itemView) {
        super(itemView);

        appName = itemView.findViewById(R.id.app_name);
        appIcon = itemView.findViewById(R.id.app_icon);
    }

    public void bind(ResolveInfo info) {

        try {
            PackageManager packageManager = appName.getContext().getPackageManager();
            CharSequence title = packageManager.getApplicationLabel(info.activityInfo.applicationInfo);

            appName.setText(title);

            Drawable icon = packageManager.getApplicationIcon(info.activityInfo.packageName);
            // The resize is posted so it runs after layout, when getWidth returns the measured
            // width rather than 0. Height is set equal to width, so the icon is drawn square.
            appIcon.post(() -> appIcon.setLayoutParams(new LinearLayout.LayoutParams(appIcon.getWidth()
                    , appIcon.getWidth())));
            appIcon.setImageDrawable(icon);
        } catch (Exception exception) {
            // Any failure, such as getApplicationIcon throwing when the package cannot be found,
            // is only logged. The label may already have been set by then.
            Log.e(this.getClass().getName(), "Error while extracting App's icon", exception);
        }

    }


}
