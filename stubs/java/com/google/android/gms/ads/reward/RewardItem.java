// Stand-in for Google Mobile Ads' RewardItem: a type in the listener's signature only (no reward is ever given).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
