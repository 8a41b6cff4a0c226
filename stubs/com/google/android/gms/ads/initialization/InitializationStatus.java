// Stand-in for Google Mobile Ads (not served here, and an ad service): what initialize reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
