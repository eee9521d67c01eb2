/*
 * Bridges the USDK agent interface to BDGameSDK. The overrides turn USDK requests (init, login,
 * pay, role upload, account switch, logout, exit, float view) into BDGameSDK calls and report
 * outcomes to the game through SendBroadcastTool broadcasts. initAgentSdk initialises the SDK with
 * app_id and app_key from the agent params and registers listeners for session expiry, account
 * switching from the floating window, and anti-addiction. Logins started by loginAgentSdk and by
 * the session-expiry listener both end in the shared BdLoginCallback, which packs uid, token and
 * channel_id into JSON for the login broadcast.
 */
package com.calberen.channel_baidu2;

import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.ky.com.usdk.UsdkManager;
import com.ky.com.usdk.model.AgentAdapter;
import com.ky.com.usdk.model.PayParams;
import com.ky.com.usdk.model.RoleParams;
import com.ky.com.usdk.model.SendBroadcastTool;
import com.ky.com.usdk.tool.Logger;
import com.ky.com.usdk.tool.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Baidu2AgentAdapter extends AgentAdapter {


    @Override
    public void initAgentSdk() {
        // Init is requested before the listeners are attached. Its success is signalled later by
        // the init callback, not by this method returning.
        initBDGameSDK();
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Only resultCode 0 starts a new login; other codes are ignored. Because it goes
                // through BdLoginCallback, a successful re-login sends the login-success broadcast
                // again.
                if (resultCode == 0) {
                    Logger.msg("baidu会话失效，请重新登录");
                    BDGameSDK.login(new BdLoginCallback());

                }
            }
        });
        // Bound to the activity that UsdkManager holds when init runs.
        BDGameSDK.setSuspendWindowChangeAccountListener(
                UsdkManager.manager().activity,
                new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc,
                                           Void extraData) {
                        // A switch with code 0 is reported to the game as a logout; -21 and -20 are toasted.
                        if (resultCode == 0) {
                            // 切换成功,刷新游戏状态
                            Logger.msg("baidu切换账号回调，登录成功");
                            SendBroadcastTool.sendLogoutFromGameBroadcast();
                        } else if (resultCode == -21) {
                            ToastUtil.show(UsdkManager.manager().activity, "登录失败");
                        } else if (resultCode == -20) {
                            ToastUtil.show(UsdkManager.manager().activity, "操作前后的登录状态没变化");
                        }

                    }
                });
        BDGameSDK.setAntiAddictionListener(new IResponse<Long>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Long extraData) {
                // Any anti-addiction notification, whatever its code, closes the SDK dialog on the
                // current activity.
                BDGameSDK.forceCloseDialog(getActivity());
            }
        });
        BDGameSDK.queryAntiAddiction(getActivity(), new IResponse<Long>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Long extraData) {
                     // The result is only printed; extraData is divided by 1000 first, so 3600000
                     // prints as 3600.
                     System.out.println("[USDK]ywtime:" + (extraData / 1000) + "resDesc:" + resultDesc + "-" + resultCode);
            }
        });
    }

    @Override
    public void initAgentSdkWithData(JSONObject data) {
        Logger.msg("[USDK]initAgentSdkWithData data:" + data.toString() + "--auto_update:" + data.optString("auto_update", "true"));
        // auto_update defaults to "true" when the key is absent, so only an explicit value other
        // than "true" selects the callback variant.
        if (data.optString("auto_update", "true").equals("true")) {
            // The one-argument query leaves update handling to the SDK; the else branch only logs
            // what comes back.
            BDGameSDK.queryGameUpdateInfo(getActivity());
        } else {
            BDGameSDK.queryGameUpdateInfo(getActivity(), new ICallback<GameUpdateModel>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, GameUpdateModel extraData) {
                    Logger.msg("[USDK]update:resultDesc" + resultDesc + "--extraData:" + extraData);
                     System.out.println("[USDK]update:resultDesc" + resultDesc + "--extraData:" + extraData);
                }
            });

        }
    }

    @Override
    public void loginAgentSdk() {
        BDGameSDK.login(new BdLoginCallback());
    }

    @Override
    public void pay(final PayParams game_orderInfo, final JSONObject usdk_orderInfo) {
        final PayOrderInfo payOrderInfo = new PayOrderInfo();
        // optString returns an empty string when order_id is missing, so the serial is then empty
        // rather than null.
        payOrderInfo.setCooperatorOrderSerial(usdk_orderInfo.optString("order_id"));//订单号
        payOrderInfo.setProductName(game_orderInfo.getProductName());
        // The price is scaled to cents and rounded to the nearest cent, so 19.99 gives 1999.
        payOrderInfo.setTotalPriceCent(Math.round(game_orderInfo.getPrice() * 100.0));
        // The ratio comes from the baidu_rate agent param; parseInt throws NumberFormatException
        // if it is not a decimal integer, which ends pay before the SDK is called.
        payOrderInfo.setRatio(Integer.parseInt(getAgentParam("baidu_rate")));
        payOrderInfo.setExtInfo(game_orderInfo.getExtension());
        // The cp uid is the current BDGameSDK login uid.
        payOrderInfo.setCpUid(BDGameSDK.getLoginUid());
        BDGameSDK.pay(getActivity(), payOrderInfo, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                String result;
                // Only 0 and -31 send a pay broadcast to the game; -30 (cancel), -32 and any other
                // code only log.
                switch (resultCode) {
                    case 0:

                        result = "支付成功:" + resultDesc;
                        SendBroadcastTool.sendAgentPayBroadcast(true, game_orderInfo, usdk_orderInfo, result);
                        break;
                    case -30:
                        Logger.msg("取消支付");
                        break;
                    case -31:
                        result = "支付失败：" + resultDesc;
                        SendBroadcastTool.sendAgentPayBroadcast(false, game_orderInfo, usdk_orderInfo, result);
                        break;
                    case -32:
                        Logger.msg("订单已经提交，支付结果未知...");
                        break;
                    default:// 支付结果未知
                        Logger.msg("订单已经提交，支付结果未知");
                        break;
                }
                // Runs after the switch for every code, so the SDK's description is toasted on
                // success and on cancel as well.
                ToastUtil.show(getContext(), resultDesc);
            }
        });
    }

    @Override
    public void uploadRoleInfo(RoleParams roleParams) {
        JSONObject data = new JSONObject();
        try {

            // nick and role both take the role name, while region and power are fixed values that
            // do not come from roleParams.
            data.put("nick", roleParams.getRoleName());
            data.put("role", roleParams.getRoleName());
            data.put("region", "中国");
            data.put("server", roleParams.getServerName());
            data.put("level", roleParams.getRoleLevel());
            data.put("power", 99999);
            // Reported only if every put succeeded; a JSONException skips the report and prints
            // the stack trace.
            BDGameSDK.reportUserData(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void switchAccount() {
        // Logs out of BDGameSDK first, then sends the account-from-SDK broadcast, where logout
        // sends the logout-from-game broadcast instead.
        BDGameSDK.logout();
        SendBroadcastTool.sendAccountFromSdkBroadcast();
    }


    @Override
    public void logout() {
        BDGameSDK.logout();
        SendBroadcastTool.sendLogoutFromGameBroadcast();
    }

    @Override
    public void exitGame() {
        // The process ends only when the SDK calls onGameExit; without that callback the game
        // keeps running.
        BDGameSDK.gameExit(getActivity(), new OnGameExitListener() {
            @Override
            public void onGameExit() {
                System.exit(0);
            }
        });
    }

    /**
     * IResponse 传入的resultCode通用定义： 正常情况为0
     */
    private void initBDGameSDK() {
        //初始化百度游戏SDK
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();

        // app_id must parse as a long; a non-numeric value throws NumberFormatException before
        // BDGameSDK.init is reached.
        mBDGameSDKSetting
                .setAppID(Long.parseLong(AgentAdapter.manager().getAgentParam("app_id")));// APP_ID 设置
        mBDGameSDKSetting.setAppKey(AgentAdapter.manager().getAgentParam("app_key")); // APP_KEY 设置

        mBDGameSDKSetting.setMode(BDGameSDKSetting.SDKMode.ONLINE); // ONLINE/OFFLINE 设置
        mBDGameSDKSetting.setEnableAds(false); // 是否显示游戏启动广告
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE); // 设置游戏默认横竖屏显示
        // 将初始化信息传入百度游戏SDK
        BDGameSDK.init(getActivity(), mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {

                // 0 成功，其余为失败
                switch (resultCode) {
                    case 0:
                        Logger.msg("初始化成功-" + resultDesc);
                        SendBroadcastTool.sendAgentInitSuccessBroadcast();
                        break;
                    default:
                        ToastUtil.show(Baidu2AgentAdapter.this.getContext(), "启动失败");
                        break;
                }
            }
        });
    }


    /**
     * 登录监听，resultCode 为 IResponse 传入的resultCode通用定义
     */
    private class BdLoginCallback implements IResponse<Void> {

        /**
         * Shared by loginAgentSdk and the session-invalid listener, so both paths report a login
         * the same way.
         */
        @Override
        public void onResponse(int resultCode, String resultDesc, Void extraData) {
            Logger.msg("[USDK]this resultCode is " + resultCode);
            switch (resultCode) {
                case 0:
                    // The floating window is shown right after a successful login, before the
                    // login broadcast.
                    BDGameSDK.showFloatView(getActivity());
                    //调用登录成功的回调接口

                    String uid = BDGameSDK.getLoginUid();
                    String token = BDGameSDK.getLoginAccessToken();
                    JSONObject jsonObject = new JSONObject();
                    try {

                        // mem_id, access_token and channel_id form the payload of the
                        // login-success broadcast; a JSONException on any put skips the broadcast.
                        jsonObject.put("mem_id", uid);
                        jsonObject.put("access_token", token);
                        jsonObject.put("channel_id", getAgentParam("channel_id"));
                        SendBroadcastTool.sendAgentLoginSuccessBroadcast(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 查询实名认证状态
                    BDGameSDK.queryLoginUserAuthenticateState(context, new IResponse<Integer>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Integer extraData) {
                            Logger.msg("[USDK]实名认证回调：" + "resultCode--" + resultCode + "--resultDesc:" + resultDesc + "-" + extraData);


                        }
                    });

                    break;
                // -20 is treated as a cancel and only toasts; every other nonzero code shows a
                // generic failure toast. Neither case sends a login-failure broadcast.
                case -20:
                    ToastUtil.show(getContext(), "取消登录");
                    break;
                default:
                    Toast.makeText(context, "登录失败，请稍后重试...", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    }

    @Override
    public void hideFloatView() {
        // Both float-view methods do nothing unless a BDGameSDK user is logged in.
        if (BDGameSDK.isLogined()) {
            BDGameSDK.closeFloatView(getActivity());
        }
    }

    @Override
    public void showFloatView() {
        if (BDGameSDK.isLogined()) {
            BDGameSDK.showFloatView(getActivity());
        }
    }
}
