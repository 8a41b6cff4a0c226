/*
 * Starts the Mobile Ads SDK once when the app process is created, passing itself as the completion
 * listener, whose callback ignores the returned status.
 */
package com.prirezo.guhimbaza;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class HymnApplication extends Application implements OnInitializationCompleteListener {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, this);
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {

    }
}
