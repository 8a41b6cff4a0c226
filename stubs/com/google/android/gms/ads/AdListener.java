// Stand-in for Google Mobile Ads (not served here, and an ad service): ad events, none by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
