// Stand-in for Play Games Services v2 (not served by the registry): SDK start-up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    /** The stand-in sign-in service needs no start-up work. */
    public static void initialize(Context context) {
    }
}
