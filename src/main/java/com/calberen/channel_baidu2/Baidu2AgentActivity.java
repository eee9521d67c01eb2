/*
 * Hosts the game activity for this channel. On Android 6.0 (API 23) and later it requests storage
 * and phone-state runtime permissions at creation and passes the system's answer back to
 * PermissionUtils. Resume and pause are mirrored to BDGameSDK, and Back becomes an exit request
 * through the agent adapter.
 */
package com.calberen.channel_baidu2;

import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.ky.com.usdk.UsdkActivity;
import com.ky.com.usdk.model.AgentAdapter;
import com.ky.com.usdk.tool.Logger;

import java.util.List;

public class Baidu2AgentActivity extends UsdkActivity {


    /**
     * All three permissions are requested together; any refused ones reach the denied callback as
     * a list.
     */
    private static String[] STARTUP_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestRuntimePermissions(getContext(), STARTUP_PERMISSIONS, new PermissionUtils.PermissionListener() {
                @Override
                public void granted() {
                    Logger.msg("[USDK]权限申请通过");
                }

                @Override
                public void denied(List<String> deniedList) {
                    Logger.msg("[USDK]获取权限失败：" + deniedList);
                    Toast.makeText(getContext(), "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Logger.msg("Android版本低于23，不用做任何处理");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]  permissions, int[]  grantResults) {
        // Hands the grant outcome to PermissionUtils, which reports it to the listener registered
        // in onCreate.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super so the base activity's resume work runs first.
        BDGameSDK.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        BDGameSDK.onPause(getContext());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity directly; the
        // adapter's exitGame decides.
        AgentAdapter.manager().exitGame();
    }
}
