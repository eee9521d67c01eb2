package com.rentenor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ToolKits
{
    public interface InitCallback
    {
        void onResult(boolean success);
    }

    private static ToolKits instance;

    /** The game's settings as the endpoint last answered them. */
    public String appSettingStr = "";

    public static synchronized ToolKits getInstance()
    {
        if (instance == null)
        {
            instance = new ToolKits();
        }
        return instance;
    }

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
        new Thread(() -> {
            boolean success = false;
            try
            {
                URL url = new URL(endpoint + "?key=" + URLEncoder.encode(gameKey, StandardCharsets.UTF_8));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    try (InputStream in = connection.getInputStream())
                    {
                        appSettingStr = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    success = true;
                }
                connection.disconnect();
            }
            catch (Exception e)
            {
                Log.e("Unity", "获取配置失败: " + e);
            }
            callback.onResult(success);
        }).start();
    }

    public static void ShowDebugMessage(Activity activity, String text)
    {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
