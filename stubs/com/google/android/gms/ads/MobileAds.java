// Stand-in for Google Mobile Ads (not served by the registry): MobileAds start-up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /** The stand-in ad service needs no start-up work. */
    public static void initialize(Context context) {
    }
}
