/*
 * Tests the Unity bridge ActivityListener through a game subclass that records what reaches its
 * hooks. Each test launches the channel activity and creates a listener on it. Messages from Unity
 * then come in through OnUnityMessage, and results go out as UnityPlayer messages. Network results
 * arrive on other threads, so the await helper polls and runs main-looper work until a condition
 * holds.
 */
package com.rentenor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.calberen.channel_baidu2.Baidu2AgentActivity;
import com.unity3d.player.UnityPlayer;

import gameserver.SettingsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityListenerTest {

    /** A game's own listener, as Unity creates it: it records what reaches its hooks. */
    public static class GameListener extends ActivityListener {
        /**
         * Each hook call is recorded as its name followed by the list of its arguments, so one
         * equals check covers both order and values.
         */
        final List<String> calls = new ArrayList<>();
        String appKey = "";
        String endPoint = "";

        @Override
        protected String GetAppKey() { return appKey; }

        @Override
        protected String GetAppEndPoint() { return endPoint; }

        @Override
        protected void DoPay(String roleId, String orderID, String orderDesc, String roleVip, String roleName, String serverId, String serverName, String roleLevel, int roleBalance, String productID, String productName, String productDesc, int buyNum, int coinNum, double price, String productIdAlias, String ext) {
            calls.add("DoPay" + List.of(roleId, orderID, orderDesc, roleVip, roleName, serverId, serverName, roleLevel, roleBalance, productID, productName, productDesc, buyNum, coinNum, price, productIdAlias, ext));
        }

        @Override
        protected void DoUploadGameData(int dataType, String roleId, String roleVip, String roleName, String serverId, String serverName, String partyName, String roleLevel, String roleBalance, String currencyName, long createTime, long levelUpTime) {
            calls.add("DoUploadGameData" + List.of(dataType, roleId, roleVip, roleName, serverId, serverName, partyName, roleLevel, roleBalance, currencyName, createTime, levelUpTime));
        }

        @Override
        protected String GetNewPrice(String productId, String productIdAlias, String defPrice) {
            calls.add("GetNewPrice" + List.of(productId, productIdAlias, defPrice));
            return defPrice;
        }

        public void OpenShop(String param) {
            calls.add("OpenShop" + List.of(param));
        }
    }

    private Activity activity;
    private GameListener listener;

    private GameListener start(Intent intent) {
        activity = Robolectric.buildActivity(Baidu2AgentActivity.class, intent).setup().get();
        GameListener created = new GameListener();
        // onCreate is called directly, the way Unity creates a listener, with this activity as its
        // host.
        created.onCreate(activity, null);
        return created;
    }

    @Before
    public void startBridge() {
        // The recorded Unity messages are static, so they are cleared before each test starts its
        // listener.
        UnityPlayer.messages.clear();
        listener = start(null);
    }

    /**
     * This polls up to 250 times, 20 ms apart, for about five seconds in all. Each pass idles the
     * main looper so that posted toasts and Unity messages run.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void queriesAnswerTheDeviceState() {
        assertEquals("35", listener.OnUnityMessage("QuerySDKInt", ""));
        assertEquals("0.9", listener.OnUnityMessage("QueryVersion", ""));
        // The battery level is set through the shadow, so the query must return exactly 42 as a
        // string.
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals("42", listener.OnUnityMessage("QueryBatteryCapacity", ""));
    }

    @Test
    public void telephoneNumberNeedsThePermission() {
        // Without the permission, the query returns "" and requests READ_PHONE_STATE instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        assertEquals("", listener.OnUnityMessage("QueryTelNo", ""));
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        // Once permission is granted, the +82 country prefix is replaced by a leading 0.
        assertEquals("01012345678", listener.OnUnityMessage("QueryTelNo", ""));
    }

    @Test
    public void endPointIsFetchedForTheGameKeyAndRetriedAsCounted() throws Exception {
        SettingsServer server = new SettingsServer();
        try {
            // The test server answers the given JSON for this key, and it counts every request it
            // receives.
            server.put("game-key", "{\"region\":\"kr\"}");
            listener.appKey = "game-key";
            listener.endPoint = server.endpoint();
            listener.OnUnityMessage("GetEndPoint", "");
            await(() -> UnityPlayer.messages.size() == 1);
            // The settings text comes back escaped inside the endPoint field, with Result 0, and
            // is sent through the same SDK callback as other messages.
            assertArrayEquals(new String[] {"SDKBack", "OnSDKCallBack", "OnGetEndPoint@@{\"Result\":0,\"endPoint\":\"{\\\"region\\\":\\\"kr\\\"}\"}"}, UnityPlayer.messages.get(0));
            assertEquals(activity.getString(R.string.blz_init_success), ShadowToast.getTextOfLatestToast());
            // A second request with a known key must produce a second Unity message.
            listener.OnUnityMessage("GetEndPoint", "");
            await(() -> UnityPlayer.messages.size() == 2);

            GameListener other = start(null);
            other.appKey = "unknown-key";
            other.endPoint = server.endpoint();
            int toasts = ShadowToast.shownToastCount();
            // An unknown key must lead to five requests in all and two toasts, and send nothing to
            // Unity.
            other.OnUnityMessage("GetEndPoint", "");
            await(() -> server.requests.get() == 5 && ShadowToast.shownToastCount() == toasts + 2);
            // The pause leaves time for any further retry, which the following check on the count
            // would then catch.
            Thread.sleep(200);
            assertEquals(5, server.requests.get());
            assertEquals(activity.getString(R.string.blz_init_failed_msg), ShadowToast.getTextOfLatestToast());
            assertEquals(2, UnityPlayer.messages.size());
            // Once the server knows the key, a new request on the same listener must succeed.
            server.put("unknown-key", "{}");
            other.OnUnityMessage("GetEndPoint", "");
            await(() -> UnityPlayer.messages.size() == 3);
        } finally {
            server.stop();
        }
    }

    @Test
    public void hideSplashRemovesTheCover() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The listener's onCreate added the cover, so hiding it must leave one child fewer.
        int shown = content.getChildCount();
        listener.OnUnityMessage("HideSplash", "");
        assertEquals(shown - 1, content.getChildCount());
    }

    @Test
    public void messagesReachTheirHooksWithParsedJson() {
        // The keys are unquoted, which org.json accepts. roleLevel is quoted so it stays a string,
        // while the numeric fields arrive as numbers.
        listener.OnUnityMessage("OnPay", "{roleID:r1,orderID:o1,orderDesc:d,roleVip:v1,roleName:n,serverID:s1,serverName:sn,roleLevel:'10',"
                + "roleBalance:5,productID:p1,productName:pn,productDesc:pd,buyNum:2,coinNum:60,price:6.5,productIdAlias:a1,ext:e}");
        listener.OnUnityMessage("OnUploadGameData", "{dataType:3,roleID:r1,roleVip:v1,roleName:n,serverID:s1,serverName:sn,partyName:pa,"
                + "roleLevel:'10',roleBalance:'5',currencyName:c,createTime:1700000000,levelUpTime:1700000100}");
        // The message answers "0", while the hook still receives the default price string as
        // given.
        assertEquals("0", listener.OnUnityMessage("OnGetProductNewPrice", "{productId:p1,productIdAlias:a1,defPrice:'6.50'}"));
        listener.OnUnityMessage("OpenShop", "weapons");
        // A payload that lacks most fields never reaches DoPay. It only logs a parse failure, so
        // the list ends at OpenShop.
        listener.OnUnityMessage("OnPay", "{roleID:r1}");
        assertEquals(List.of("DoPay[r1, o1, d, v1, n, s1, sn, 10, 5, p1, pn, pd, 2, 60, 6.5, a1, e]",
                "DoUploadGameData[3, r1, v1, n, s1, sn, pa, 10, 5, c, 1700000000, 1700000100]",
                "GetNewPrice[p1, a1, 6.50]", "OpenShop[weapons]"), listener.calls);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("解析支付信息失败")));
    }

    @Test
    public void clipboardIsReadOnceAndOptionsComeFromTheIntent() {
        // Content that was set is returned by the first read and is "" after that.
        listener.SetContent("邀请码123", "invite");
        assertEquals("邀请码123", listener.GetContent(""));
        assertEquals("", listener.GetContent(""));

        // The intent's data URI is returned as the options once, then "".
        GameListener opened = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=7")));
        assertEquals("game://open?room=7", opened.GetOptions());
        assertEquals("", opened.GetOptions());
    }

    @Test
    public void messagesToUnityGoToTheSdkCallback() {
        // Only a message with a non-null payload is sent. It goes to SDKBack's OnSDKCallBack as
        // the name, then "@@", then the payload.
        listener.SendMessageToUnity("OnLogin", "ok");
        listener.SendMessageToUnity("OnLogout", null);
        assertEquals(1, UnityPlayer.messages.size());
        assertArrayEquals(new String[] {"SDKBack", "OnSDKCallBack", "OnLogin@@ok"}, UnityPlayer.messages.get(0));
    }
}
