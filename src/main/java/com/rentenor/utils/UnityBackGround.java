/*
 * Covers the game's content with a full-size black view while Unity starts, and removes it when
 * HideSplash arrives. A single shared instance keeps the cover and its activity between the two
 * calls.
 */
package com.rentenor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain cover over the game's content while Unity starts, until the game sends HideSplash.
 */
public class UnityBackGround
{
    private static UnityBackGround instance;

    private Activity activity;
    private View cover;

    public static synchronized UnityBackGround getInstance()
    {
        if (instance == null)
        {
            instance = new UnityBackGround();
        }
        return instance;
    }

    public void OnShowSplash(Activity activity)
    {
        this.activity = activity;
        cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        // addContentView places the view on top of the content the activity already has, so it
        // hides everything beneath it.
        activity.addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void OnHideSplash()
    {
        // The field is copied and cleared before the removal is posted. A repeated hide, or a hide
        // with nothing shown, therefore returns at once.
        View shown = cover;
        if (shown == null)
        {
            return;
        }
        cover = null;
        // The removal is posted to the UI thread because views may only be changed there. When the
        // caller is already on the UI thread, runOnUiThread runs it at once.
        activity.runOnUiThread(() -> ((ViewGroup) shown.getParent()).removeView(shown));
    }
}
