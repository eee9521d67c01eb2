/*
 * Registers the host activity as the SDK's shared activity and then starts the channel adapter.
 * The order inside onCreate matters, because the adapter locates its settings file through that
 * shared activity.
 */
package com.ky.com.usdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ky.com.usdk.model.AgentAdapter;

/**
 * Base of a channel's host activity: it becomes the USDK activity and starts the channel adapter.
 */
public class UsdkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the next line. AgentAdapter.manager() opens the channel settings
        // through this activity, and it would throw if no activity had been stored yet.
        UsdkManager.manager().activity = this;
        AgentAdapter.manager().initAgentSdk();
    }

    /**
     * Returns the activity itself.
     */
    public Context getContext() {
        return this;
    }
}
