/*
 * Lazily creates one shared holder whose public activity field carries the current host activity
 * to the adapter, the broadcast sender and other SDK code.
 */
package com.ky.com.usdk;

import android.app.Activity;

/**
 * Holds the USDK's shared state: the activity the channel works on.
 */
public class UsdkManager {

    private static UsdkManager instance;

    /**
     * Each UsdkActivity.onCreate overwrites this, so the most recently created host activity wins.
     * It stays null until the first onCreate.
     */
    public Activity activity;

    public static synchronized UsdkManager manager() {
        if (instance == null) {
            instance = new UsdkManager();
        }
        return instance;
    }
}
