// Stand-in for the Baidu game SDK (a sign-in and billing service, not served by any registry; not rebuilt).
// It answers init with 0, logs in with a uid and token it makes, and answers pay as unpaid (-31) unless a
// test's own call sets the next code. It keeps what it was given, and the listeners, for a run to read or fire.
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.update.GameUpdateModel;

import java.util.Random;
import java.util.UUID;

public class BDGameSDK {

    public static BDGameSDKSetting setting;
    public static boolean resumed;
    public static IResponse<Void> sessionInvalidListener;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Long> antiAddictionListener;
    public static OnGameExitListener exitListener;
    public static int dialogsForceClosed;
    /** Update queries of the form without a callback, where the SDK itself would show the update. */
    public static int updateQueries;
    public static boolean floatViewShown;
    public static PayOrderInfo lastOrder;
    public static String userData;

    private static int nextLoginCode = 0;
    private static int nextPayCode = -31;
    private static long sessionStart;
    private static String loginUid;
    private static String accessToken;

    /** For tests: the code the next login answers (then 0 again). */
    public static void setNextLoginCode(int code) { nextLoginCode = code; }

    /** For tests: the code the next pay answers (then unpaid, -31, again). */
    public static void setNextPayCode(int code) { nextPayCode = code; }

    public static void init(Activity activity, BDGameSDKSetting sdkSetting, IResponse<Void> callback) {
        setting = sdkSetting;
        sessionStart = System.currentTimeMillis();
        logout();
        callback.onResponse(0, "init ok", null);
    }

    public static void login(IResponse<Void> callback) {
        int code = nextLoginCode;
        nextLoginCode = 0;
        if (code == 0) {
            loginUid = String.valueOf(100000 + new Random().nextInt(900000));
            accessToken = UUID.randomUUID().toString();
        }
        callback.onResponse(code, code == 0 ? "login ok" : code == -20 ? "login cancelled" : "login failed", null);
    }

    public static boolean isLogined() { return loginUid != null; }

    public static String getLoginUid() { return loginUid; }

    public static String getLoginAccessToken() { return accessToken; }

    public static void logout() {
        loginUid = null;
        accessToken = null;
        floatViewShown = false;
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> callback) {
        lastOrder = order;
        int code = nextPayCode;
        nextPayCode = -31;
        String desc = switch (code) {
            case 0 -> "paid";
            case -30 -> "cancelled";
            case -31 -> "unpaid";
            default -> "result unknown";
        };
        callback.onResponse(code, desc, order);
    }

    public static void reportUserData(String data) { userData = data; }

    public static void showFloatView(Activity activity) { floatViewShown = true; }

    public static void closeFloatView(Activity activity) { floatViewShown = false; }

    public static void onResume(Context context) { resumed = true; }

    public static void onPause(Context context) { resumed = false; }

    public static void setSessionInvalidListener(IResponse<Void> listener) { sessionInvalidListener = listener; }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setAntiAddictionListener(IResponse<Long> listener) { antiAddictionListener = listener; }

    public static void forceCloseDialog(Activity activity) { dialogsForceClosed++; }

    /** Answers with the milliseconds played since init. */
    public static void queryAntiAddiction(Activity activity, IResponse<Long> callback) {
        callback.onResponse(0, "played", System.currentTimeMillis() - sessionStart);
    }

    /** Answers that the logged-in user is not verified (0): there is no real-name data here. */
    public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> callback) {
        callback.onResponse(0, "not verified", 0);
    }

    public static void queryGameUpdateInfo(Activity activity) { updateQueries++; }

    public static void queryGameUpdateInfo(Activity activity, ICallback<GameUpdateModel> callback) {
        callback.onCallback(0, "no update", new GameUpdateModel());
    }

    /** Keeps the listener and confirms on the UI thread's next turn, as if the player confirmed the exit. */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        exitListener = listener;
        new Handler(Looper.getMainLooper()).post(listener::onGameExit);
    }
}
