/*
 * Sends debug messages to the Android log under the fixed USDK tag.
 */
package com.ky.com.usdk.tool;

import android.util.Log;

public class Logger {

    public static final String TAG = "USDK";

    public static void msg(String msg) {
        Log.d(TAG, msg);
    }
}
