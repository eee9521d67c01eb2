/*
 * Turns a settings file into the one live channel adapter. The first manager() call reads the
 * settings through the shared activity, creates the adapter class named under "adapter" by
 * reflection, and keeps the parsed settings as its parameters. Every later call returns the same
 * object. UsdkManager's activity must be set before the first call. Subclasses then run the
 * channel SDK through the abstract operations and read their configuration with getAgentParam.
 */
package com.ky.com.usdk.model;

import android.app.Activity;
import android.content.Context;

import com.ky.com.usdk.UsdkManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The channel adapter the game calls through {@link #manager()}. The one adapter is created from
 * the class named under "adapter" in the channel settings (assets/usdk_channel.json), and reads
 * its parameters from the same file.
 */
public abstract class AgentAdapter {

    private static final String SETTINGS_FILE = "usdk_channel.json";

    private static AgentAdapter instance;

    /**
     * Holds the whole parsed settings object, including the "adapter" entry itself.
     */
    private JSONObject params;

    /**
     * This is rebound on every manager() call, so it is the activity that was current at the last
     * lookup.
     */
    protected Context context;

    /**
     * Any failure is wrapped in IllegalStateException: a missing file, bad JSON, an absent
     * "adapter" key, an unknown class, no usable no-argument constructor, or a class that is not
     * an AgentAdapter. In every one of these cases instance stays null, so the next call tries the
     * file again.
     */
    public static synchronized AgentAdapter manager() {
        Activity activity = UsdkManager.manager().activity;
        if (instance == null) {
            try (InputStream in = activity.getAssets().open(SETTINGS_FILE)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop stops when read returns -1 at end of stream. It never sees 0 here,
                // because the buffer is not empty.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                JSONObject settings = new JSONObject(text.toString("UTF-8"));
                // The named class needs an accessible no-argument constructor, because
                // getDeclaredConstructor().newInstance() passes no arguments.
                instance = (AgentAdapter) Class.forName(settings.getString("adapter")).getDeclaredConstructor().newInstance();
                instance.params = settings;
            } catch (Exception e) {
                throw new IllegalStateException("channel settings " + SETTINGS_FILE + " unusable", e);
            }
        }
        instance.context = activity;
        return instance;
    }

    /**
     * Returns "" for a missing key. Non-string values come back in their string form.
     */
    public String getAgentParam(String key) {
        return params.optString(key);
    }

    /**
     * Reads the shared activity live. It can differ from getContext() if another host activity was
     * created after the last manager() call.
     */
    public Activity getActivity() {
        return UsdkManager.manager().activity;
    }

    public Context getContext() {
        return context;
    }

    public abstract void initAgentSdk();

    public abstract void initAgentSdkWithData(JSONObject data);

    public abstract void loginAgentSdk();

    public abstract void pay(PayParams game_orderInfo, JSONObject usdk_orderInfo);

    public abstract void uploadRoleInfo(RoleParams roleParams);

    public abstract void switchAccount();

    public abstract void logout();

    public abstract void exitGame();

    public abstract void hideFloatView();

    public abstract void showFloatView();
}
