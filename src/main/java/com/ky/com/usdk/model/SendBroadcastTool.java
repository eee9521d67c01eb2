/*
 * Reports each channel outcome to the game as one broadcast. Each broadcast is an Intent with a
 * fixed action and optional extras, sent from the activity stored in UsdkManager. That activity
 * must be set before any send, or the call throws. Receivers tell outcomes apart by action and
 * read the extras named by the EXTRA_ constants.
 */
package com.ky.com.usdk.model;

import android.content.Intent;

import com.ky.com.usdk.UsdkManager;

import org.json.JSONObject;

/**
 * Reports channel outcomes to the game: one broadcast per outcome, sent through the USDK
 * activity. The game registers a receiver for these actions.
 */
public class SendBroadcastTool {

    public static final String ACTION_INIT_SUCCESS = "com.ky.com.usdk.INIT_SUCCESS";
    public static final String ACTION_LOGIN_SUCCESS = "com.ky.com.usdk.LOGIN_SUCCESS";
    public static final String ACTION_PAY_RESULT = "com.ky.com.usdk.PAY_RESULT";
    public static final String ACTION_LOGOUT = "com.ky.com.usdk.LOGOUT";
    public static final String ACTION_ACCOUNT_FROM_SDK = "com.ky.com.usdk.ACCOUNT_FROM_SDK";

    /**
     * Carries the channel's login payload as a single string. The Baidu adapter puts JSON text
     * here.
     */
    public static final String EXTRA_LOGIN_DATA = "login_data";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_MSG = "msg";

    public static void sendAgentInitSuccessBroadcast() {
        send(new Intent(ACTION_INIT_SUCCESS));
    }

    public static void sendAgentLoginSuccessBroadcast(String loginData) {
        send(new Intent(ACTION_LOGIN_SUCCESS).putExtra(EXTRA_LOGIN_DATA, loginData));
    }

    /**
     * The order id is read from the SDK order JSON's "order_id" entry. It becomes "" when that
     * entry is absent. The message string is passed through as given.
     */
    public static void sendAgentPayBroadcast(boolean success, PayParams game_orderInfo, JSONObject usdk_orderInfo, String msg) {
        send(new Intent(ACTION_PAY_RESULT)
                .putExtra(EXTRA_SUCCESS, success)
                .putExtra(EXTRA_ORDER_ID, usdk_orderInfo.optString("order_id"))
                .putExtra(EXTRA_MSG, msg));
    }

    public static void sendLogoutFromGameBroadcast() {
        send(new Intent(ACTION_LOGOUT));
    }

    public static void sendAccountFromSdkBroadcast() {
        send(new Intent(ACTION_ACCOUNT_FROM_SDK));
    }

    private static void send(Intent intent) {
        UsdkManager.manager().activity.sendBroadcast(intent);
    }
}
