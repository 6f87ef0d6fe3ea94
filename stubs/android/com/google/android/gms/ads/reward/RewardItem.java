/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem, which no registry here serves.
 */
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
