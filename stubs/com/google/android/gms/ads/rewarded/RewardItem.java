// Stand-in for Google Mobile Ads (not served by the registry): the reward a shown ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
