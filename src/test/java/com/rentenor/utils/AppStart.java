/*
 * Runs the app's channel and Unity paths under Robolectric and prints what each action causes.
 * launch() registers a receiver that prints every USDK broadcast, then starts the manifest's
 * launcher activity. step() drains the main looper, prints any new toast and then the step's
 * label, so each "----" line follows the output of the action before it. app() answers the
 * permission request and drives login, two pays, role upload and logout through AgentAdapter,
 * reading what the BDGameSDK stub kept. It then serves settings from a loopback SettingsServer and
 * sends Unity messages to a GameListener. updateDialog() shows UpdateTipsDialog, presses its use
 * button and reads the first DownloadManager row.
 */
package com.rentenor.utils;

import static com.ky.com.usdk.model.SendBroadcastTool.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.ky.com.usdk.model.AgentAdapter;
import com.ky.com.usdk.model.PayParams;
import com.ky.com.usdk.model.RoleParams;
import com.ky.com.usdk.view.UpdateTipsDialog;
import com.unity3d.player.UnityPlayer;

import gameserver.SettingsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Starts the app under Robolectric and prints what the game receives. Not a test; the test command leaves it out:
 * mvn -q test -Dtest=AppStart#app (the channel, then Unity's part), or -Dtest=AppStart#updateDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Number of toasts already printed, kept across steps so that each toast is printed once; if
     * several appear within one step, only the latest text is printed.
     */
    private int toasts;

    /**
     * The caller builds the label before this runs, so any value read into it is taken before the
     * looper is drained; only the toast line and later steps see work that the action posted.
     */
    private void step(String name) {
        // Runs the tasks queued on the main looper, so callbacks and broadcasts posted by the
        // previous action have happened before the label is printed.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("---- " + name);
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, with the game's receiver registered for the USDK broadcasts. */
    private Activity launch() throws Exception {
        // Sends android.util.Log output to standard out, so the app's log lines appear among the
        // printed steps.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        Arrays.asList(ACTION_INIT_SUCCESS, ACTION_LOGIN_SUCCESS, ACTION_PAY_RESULT, ACTION_LOGOUT, ACTION_ACCOUNT_FROM_SDK).forEach(filter::addAction);
        // The five actions come from the statically imported SendBroadcastTool;
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app and the system.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("[game] broadcast " + intent.getAction() + " " + intent.getExtras());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Resolves the MAIN/LAUNCHER activity from the manifest; if none is declared this gives
        // null and getComponent() throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // the launcher intent becomes its getIntent().
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        step("started " + activity.getClass().getName());
        return activity;
    }

    private void pay(String name, double price, String orderId) throws Exception {
        PayParams params = new PayParams();
        params.setProductName(name);
        params.setPrice(price);
        params.setExtension("demo");
        // Nothing here sets a pay code, so the BDGameSDK stub answers each pay as unpaid (-31);
        // lastOrder keeps the last order the stub received and is null if no pay has reached it,
        // in which case the label throws.
        AgentAdapter.manager().pay(params, new JSONObject().put("order_id", orderId));
        step("pay " + name + " " + price + ", Baidu was given " + BDGameSDK.lastOrder.getTotalPriceCent() + " cents");
    }

    @Test
    public void app() throws Exception {
        Activity activity = launch();
        // Reads the permissions the launcher activity asked for at start; this is null if it asked
        // for none, and the next line then throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A fresh int array is all zeros and PERMISSION_GRANTED is 0, so every permission asked
        // for is answered as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        step("permissions granted: " + Arrays.toString(asked.requestedPermissions));

        // With no login code set, the stub answers 0 and makes a uid from 100000 to 999999 and a
        // random UUID token.
        AgentAdapter.manager().loginAgentSdk();
        step("login");
        pay("60钻石", 6.99, "DEMO-1");
        pay("月卡", 0.29, "DEMO-2");
        RoleParams role = new RoleParams();
        role.setRoleName("剑客");
        role.setServerName("一区");
        role.setRoleLevel("12");
        AgentAdapter.manager().uploadRoleInfo(role);
        // userData is whatever string the channel last passed to reportUserData, or null if it
        // passed none.
        step("role upload, Baidu was given " + BDGameSDK.userData);
        AgentAdapter.manager().logout();
        step("logout");

        // The server listens on a free loopback port, and the settings are stored under the same
        // key given to listener.appKey, so a request for it gets 200 and the gateway JSON; any
        // other key gets 404.
        SettingsServer server = new SettingsServer();
        server.put("demo-game", "{\"gateway\":\"game.example:7001\"}");
        // Gives the battery service a fixed capacity of 80 so QueryBatteryCapacity has a known
        // value to answer.
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ActivityListenerTest.GameListener listener = new ActivityListenerTest.GameListener();
        listener.appKey = "demo-game";
        // appKey and endPoint are set before onCreate, which gets the launched activity and a null
        // state bundle.
        listener.endPoint = server.endpoint();
        listener.onCreate(activity, null);
        for (String message : new String[] {"QuerySDKInt", "QueryBatteryCapacity", "GetEndPoint", "HideSplash"}) {
            // OnUnityMessage runs while the label is built, so its answer is taken before the
            // looper is drained.
            step("Unity sent " + message + ", got \"" + listener.OnUnityMessage(message, "") + "\"");
        }
        // The wait ends as soon as any message has reached the UnityPlayer stub's list; it does
        // not check which message arrived.
        ActivityListenerTest.await(() -> !UnityPlayer.messages.isEmpty());
        step("settings fetched");
        listener.OnUnityMessage("OnPay", "{roleID:r1,orderID:DEMO-3,orderDesc:'',roleVip:'0',roleName:剑客,serverID:s1,serverName:一区,roleLevel:'12',"
                + "roleBalance:0,productID:p60,productName:60钻石,productDesc:'',buyNum:1,coinNum:60,price:6.99,productIdAlias:p60,ext:demo}");
        // listener.calls is read when the label is built, before step drains the looper, so
        // anything the OnPay call posted to the main looper is not yet in it.
        step("Unity sent OnPay, the game's hook got " + listener.calls);
        server.stop();
    }

    @Test
    public void updateDialog() throws Exception {
        Activity activity = launch();
        UpdateTipsDialog dialog = new UpdateTipsDialog(activity);
        dialog.show("发现新版本", "新版本修复了已知问题", false, "https://downloads.example/game-2.0.apk");
        // The title and tip are read back from the dialog's views through the ids in R.
        System.out.println("[dialog] " + ((TextView) dialog.findViewById(R.id.tv_dialog_title_yfjh)).getText()
                + " / " + ((TextView) dialog.findViewById(R.id.tv_dialog_tip_yfjh)).getText());
        // performClick runs the button's click listener directly; the cursor below lists the
        // requests enqueued on the download service.
        dialog.findViewById(R.id.btn_use_yfjh).performClick();
        Cursor download = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        // moveToFirst returns false when nothing was enqueued, and reading the URI column then
        // throws.
        download.moveToFirst();
        step("use pressed, dialog showing: " + dialog.isShowing() + ", download of " + download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
