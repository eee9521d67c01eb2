/*
 * Gathers helpers for the Unity side. A lazily created singleton fetches the game's settings from
 * an HTTP endpoint on a worker thread, stores the response text in appSettingStr, and reports
 * success through a callback. Static helpers read the battery level and show a toast.
 */
package com.rentenor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ToolKits
{
    /**
     * Receives the outcome of Init exactly once. The call arrives on the worker thread, not the UI
     * thread.
     */
    public interface InitCallback
    {
        void onResult(boolean success);
    }

    private static ToolKits instance;

    /** The game's settings as the endpoint last answered them. */
    public String appSettingStr = "";

    /**
     * The same object is returned every time, so appSettingStr is shared by all callers.
     */
    public static synchronized ToolKits getInstance()
    {
        if (instance == null)
        {
            instance = new ToolKits();
        }
        return instance;
    }

    /**
     * Returns the charge as a percentage, from BatteryManager's capacity property.
     */
    public static int QueryBatteryCapacity(Activity activity)
    {
        BatteryManager manager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Fetches the game's settings from the endpoint on a background thread and reports whether
     * the endpoint answered 200.
     */
    public void Init(String gameKey, String endpoint, InitCallback callback)
    {
        // All network work runs on a new thread, so Init returns at once.
        new Thread(() -> {
            boolean success = false;
            try
            {
                // The key is URL-encoded, so spaces or '&' in it cannot break the query string.
                URL url = new URL(endpoint + "?key=" + URLEncoder.encode(gameKey, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 leaves success false without reading the body.
                // appSettingStr then keeps its previous value.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    try (InputStream in = connection.getInputStream())
                    {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; )
                        {
                            body.write(buffer, 0, n);
                        }
                        // This is assigned only after the whole body has been read, so a failure
                        // partway through leaves the old value in place.
                        appSettingStr = body.toString("UTF-8");
                    }
                    success = true;
                }
                connection.disconnect();
            }
            catch (Exception e)
            {
                Log.e("Unity", "获取配置失败: " + e);
            }
            // This runs after both success and any exception, so the callback is always called
            // exactly once.
            callback.onResult(success);
        }).start();
    }

    public static void ShowDebugMessage(Activity activity, String text)
    {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
