/*
 * Holds one constant, a market-scheme URI to the store details page of one fixed package.
 */
package com.norlerel.androidui.utils;

/**
 * Market related constants
 */
public class MarketUtils {
    public static final String ANDROID_MARKET_URI = "market://details?id=com.cnn.mobile.android.phone";
}
