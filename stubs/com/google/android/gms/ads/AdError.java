// Stand-in for Google Mobile Ads (not served by the registry): an ad failure.
package com.google.android.gms.ads;

public class AdError {
}
