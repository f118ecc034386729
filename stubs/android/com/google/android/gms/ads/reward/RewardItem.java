/*
 * Stand-in for the Google Mobile Ads SDK (ad service, not served here): what a rewarded video gives.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
