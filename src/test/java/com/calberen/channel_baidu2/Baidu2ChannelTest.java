/*
 * Runs the Baidu channel activity and adapter under Robolectric against the BDGameSDK test double.
 * The tests check what the settings, game calls and SDK callbacks turn into: SDK state, broadcasts
 * to the game, log lines and toasts. Every launch first stores the activity as the shared SDK
 * activity and runs the adapter's init. Because the adapter is a static singleton, any test that
 * changes its settings restores them in a finally block.
 */
package com.calberen.channel_baidu2;

import static com.ky.com.usdk.model.SendBroadcastTool.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;
import com.ky.com.usdk.UsdkManager;
import com.ky.com.usdk.model.AgentAdapter;
import com.ky.com.usdk.model.PayParams;
import com.ky.com.usdk.model.RoleParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Baidu2ChannelTest {

    /**
     * setup() takes the activity through create, start and resume, so UsdkActivity.onCreate has
     * already set the shared activity and run the adapter's init.
     */
    private static Baidu2AgentActivity launch() {
        return Robolectric.buildActivity(Baidu2AgentActivity.class).setup().get();
    }

    /**
     * Launching first ensures the settings lookup in manager() finds an activity to read assets
     * through.
     */
    private static AgentAdapter adapter() {
        launch();
        return AgentAdapter.manager();
    }

    /**
     * Broadcasts sent through the activity are recorded by the application's shadow. The filter
     * counts only those with the given action.
     */
    private static List<Intent> broadcasts(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith(start));
    }

    /** Puts a value into the channel settings that the adapter read, and gives back the old one. */
    private static Object setParam(String key, Object value) throws Exception {
        Field field = AgentAdapter.class.getDeclaredField("params");
        field.setAccessible(true);
        JSONObject params = (JSONObject) field.get(AgentAdapter.manager());
        Object old = params.get(key);
        params.put(key, value);
        return old;
    }

    private static PayParams order(String name, double price) {
        PayParams params = new PayParams();
        params.setProductName(name);
        params.setPrice(price);
        params.setExtension("ext-" + name);
        return params;
    }

    @Test
    public void startInitialisesBaiduFromChannelSettingsAndBroadcastsInitSuccess() throws Exception {
        // The launched activity must be the shared one. The app id and key must come from the
        // settings file, and one init broadcast must be sent per launch.
        assertSame(launch(), UsdkManager.manager().activity);
        assertTrue(AgentAdapter.manager() instanceof Baidu2AgentAdapter);
        assertEquals(10000001L, BDGameSDK.setting.getAppID());
        assertEquals("your_baidu_app_key", BDGameSDK.setting.getAppKey());
        assertEquals(1, broadcasts(ACTION_INIT_SUCCESS).size());

        // A non-numeric app_id makes the next launch throw NumberFormatException. This shows that
        // the id is parsed on every init, not only on the first one.
        Object appId = setParam("app_id", "not-a-number");
        try {
            assertThrows(NumberFormatException.class, Baidu2ChannelTest::launch);
        } finally {
            setParam("app_id", appId);
        }
    }

    @Test
    public void permissionsAreRequestedAtStartAndTheResultIsPassedOn() {
        int g = PackageManager.PERMISSION_GRANTED;
        // These are the three permissions the activity is expected to request, in this order.
        String[] three = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        Baidu2AgentActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(three, request.requestedPermissions);
        // The result is fed back directly, because Robolectric does not answer permission requests
        // by itself.
        activity.onRequestPermissionsResult(request.requestCode, three, new int[] {g, g, g});
        assertTrue(logged("[USDK]权限申请通过"));

        // This reuses the first launch's request code, which assumes the activity asks with the
        // same code on every launch.
        activity = launch();
        // Denying only the third permission must log exactly that permission in brackets and show
        // the settings hint as a toast.
        activity.onRequestPermissionsResult(request.requestCode, three, new int[] {g, g, PackageManager.PERMISSION_DENIED});
        assertTrue(logged("[USDK]获取权限失败：[android.permission.READ_PHONE_STATE]"));
        assertEquals("获取权限失败\n请在系统设置为应用添加权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesBaiduAndBackGoesToGameExit() {
        ActivityController<Baidu2AgentActivity> controller = Robolectric.buildActivity(Baidu2AgentActivity.class).setup();
        // The double's resumed flag follows the activity's onResume and onPause.
        assertTrue(BDGameSDK.resumed);
        controller.pause();
        assertFalse(BDGameSDK.resumed);
        // Clearing the listener first means a non-null value afterwards can only have come from
        // this back press.
        BDGameSDK.exitListener = null;
        // The SDK confirms on the UI thread's next turn, which would end the test JVM: the looper is not run again.
        controller.get().onBackPressed();
        assertNotNull(BDGameSDK.exitListener);
    }

    @Test
    public void loginBroadcastsItsPayloadAndShowsTheFloatViewOrToastsTheFailure() throws Exception {
        // A successful login must show the float view and broadcast a JSON payload. That payload
        // carries the SDK's uid as mem_id, its access token, and the channel id "baidu2".
        AgentAdapter adapter = adapter();
        adapter.loginAgentSdk();
        assertTrue(BDGameSDK.floatViewShown);
        JSONObject data = new JSONObject(broadcasts(ACTION_LOGIN_SUCCESS).get(0).getStringExtra(EXTRA_LOGIN_DATA));
        assertEquals(BDGameSDK.getLoginUid(), data.getString("mem_id"));
        assertEquals(BDGameSDK.getLoginAccessToken(), data.getString("access_token"));
        assertEquals("baidu2", data.getString("channel_id"));

        // Codes -20 and -21 each show their own toast and send no login broadcast, so the count
        // stays at one.
        BDGameSDK.setNextLoginCode(-20);
        adapter.loginAgentSdk();
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        BDGameSDK.setNextLoginCode(-21);
        adapter.loginAgentSdk();
        assertEquals("登录失败，请稍后重试...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, broadcasts(ACTION_LOGIN_SUCCESS).size());
    }

    @Test
    public void sdkEventsLogInAgainBroadcastLogoutAndCloseTheDialog() {
        // The launch prints to standard output, which is captured by swapping System.out. The
        // original stream is restored in a finally block so later output is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            launch();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("[USDK]ywtime:"));

        // An invalid session must lead to a new login, which shows up as the first login
        // broadcast.
        BDGameSDK.sessionInvalidListener.onResponse(0, "session lost", null);
        assertEquals(1, broadcasts(ACTION_LOGIN_SUCCESS).size());
        // An account change from the SDK is passed to the game as a logout broadcast.
        BDGameSDK.changeAccountListener.onResponse(0, "switched", null);
        assertEquals(1, broadcasts(ACTION_LOGOUT).size());
        int closed = BDGameSDK.dialogsForceClosed;
        // An anti-addiction callback with code 1 must force-close exactly one SDK dialog.
        BDGameSDK.antiAddictionListener.onResponse(1, "play time over", 7200000L);
        assertEquals(closed + 1, BDGameSDK.dialogsForceClosed);
    }

    @Test
    public void updateQueryTakesTheNoCallbackFormUnlessAutoUpdateIsOff() throws Exception {
        AgentAdapter adapter = adapter();
        // The counter is read first because earlier launches in this test may already have
        // queried.
        int queries = BDGameSDK.updateQueries;
        // With no auto_update key and with "true" the adapter queries once each, so the count
        // rises by two.
        adapter.initAgentSdkWithData(new JSONObject());
        adapter.initAgentSdkWithData(new JSONObject().put("auto_update", "true"));
        assertEquals(queries + 2, BDGameSDK.updateQueries);
        // Only the value "false" suppresses the query, so the count stays the same.
        adapter.initAgentSdkWithData(new JSONObject().put("auto_update", "false"));
        assertEquals(queries + 2, BDGameSDK.updateQueries);
        assertTrue(logged("[USDK]update:resultDesc"));
    }

    @Test
    public void payHandsTheOrderToBaiduAndBroadcastsPaidAndUnpaidOnly() throws Exception {
        AgentAdapter adapter = adapter();
        adapter.loginAgentSdk();
        JSONObject usdkOrder = new JSONObject().put("order_id", "ORD-1");
        // Code 0 makes the first pay succeed. The order sent to the SDK must carry the SDK order
        // id, the product and extension from PayParams, the logged-in uid, and the price in cents.
        BDGameSDK.setNextPayCode(0);
        adapter.pay(order("钻石", 19.99), usdkOrder);
        PayOrderInfo sent = BDGameSDK.lastOrder;
        assertEquals("ORD-1", sent.getCooperatorOrderSerial());
        assertEquals("钻石", sent.getProductName());
        // 19.99 yuan becomes 1999 cents.
        assertEquals(1999, sent.getTotalPriceCent());
        assertEquals(10, sent.getRatio());
        assertEquals("ext-钻石", sent.getExtInfo());
        assertEquals(BDGameSDK.getLoginUid(), sent.getCpUid());
        Intent paid = broadcasts(ACTION_PAY_RESULT).get(0);
        assertTrue(paid.getBooleanExtra(EXTRA_SUCCESS, false));
        assertEquals("ORD-1", paid.getStringExtra(EXTRA_ORDER_ID));
        assertEquals("支付成功:paid", paid.getStringExtra(EXTRA_MSG));

        // 0.29 times 100 is 28.999999999999996 as a double, so expecting 29 shows that the cents
        // are rounded, not truncated.
        adapter.pay(order("金币", 0.29), usdkOrder);
        assertEquals(29, BDGameSDK.lastOrder.getTotalPriceCent());
        // This second pay is answered as unpaid. It must broadcast a failure with the message and
        // also show the SDK's text as a toast.
        Intent unpaid = broadcasts(ACTION_PAY_RESULT).get(1);
        assertFalse(unpaid.getBooleanExtra(EXTRA_SUCCESS, true));
        assertEquals("支付失败：unpaid", unpaid.getStringExtra(EXTRA_MSG));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());

        // Code -30 is a cancel. It is only logged and toasted, with no broadcast, so the count
        // stays at two.
        BDGameSDK.setNextPayCode(-30);
        adapter.pay(order("金币", 0.29), usdkOrder);
        assertEquals(2, broadcasts(ACTION_PAY_RESULT).size());
        assertTrue(logged("取消支付"));
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast());

        // A non-numeric baidu_rate must throw NumberFormatException before any order reaches the
        // SDK, which is why lastOrder stays null.
        Object rate = setParam("baidu_rate", "ten");
        BDGameSDK.lastOrder = null;
        try {
            assertThrows(NumberFormatException.class, () -> adapter.pay(order("金币", 1), usdkOrder));
            assertNull(BDGameSDK.lastOrder);
        } finally {
            setParam("baidu_rate", rate);
        }
    }

    @Test
    public void roleUploadReportsTheRoleData() throws Exception {
        RoleParams role = new RoleParams();
        role.setRoleName("剑客");
        role.setServerName("一区");
        role.setRoleLevel("12");
        adapter().uploadRoleInfo(role);
        // The expected string pins the field order and shows that the role name fills both nick
        // and role. Region and power are constants here, not taken from RoleParams.
        assertEquals("{\"nick\":\"剑客\",\"role\":\"剑客\",\"region\":\"中国\",\"server\":\"一区\",\"level\":\"12\",\"power\":99999}", BDGameSDK.userData);
    }

    @Test
    public void logoutAndSwitchAccountLogOutAndBroadcast() {
        // Logout and switchAccount both log out of the SDK, but they differ in the broadcast they
        // send: ACTION_LOGOUT for the first, ACTION_ACCOUNT_FROM_SDK for the second.
        AgentAdapter adapter = adapter();
        adapter.loginAgentSdk();
        adapter.logout();
        assertFalse(BDGameSDK.isLogined());
        assertEquals(1, broadcasts(ACTION_LOGOUT).size());
        adapter.loginAgentSdk();
        adapter.switchAccount();
        assertFalse(BDGameSDK.isLogined());
        assertEquals(1, broadcasts(ACTION_ACCOUNT_FROM_SDK).size());
    }

    @Test
    public void floatViewActsOnlyWhileLoggedIn() {
        AgentAdapter adapter = adapter();
        // Showing the float view before login must have no effect.
        adapter.showFloatView();
        assertFalse(BDGameSDK.floatViewShown);
        adapter.loginAgentSdk();
        adapter.hideFloatView();
        assertFalse(BDGameSDK.floatViewShown);
        adapter.showFloatView();
        assertTrue(BDGameSDK.floatViewShown);
    }
}
