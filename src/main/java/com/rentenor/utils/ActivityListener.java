/*
 * Acts as a base class that an activity forwards its lifecycle callbacks to, and that answers
 * calls from the Unity side. OnUnityMessage maps a method name to a handler and returns a string
 * result at once. Names not in its switch fall back to reflection over the public methods cached
 * by the constructor. Results that arrive later are pushed back through SendMessageToUnity as
 * "name@@payload" to the SDKBack object. Most hooks (DoPay, DoUploadGameData, GetAppKey, OnLogin
 * and the like) are empty defaults for a subclass to override. onCreate must run first, since
 * almost every method dereferences mainActivity.
 */
package com.rentenor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.easypermission.EasyPermission;
import com.easypermission.GrantResult;
import com.easypermission.NextActionType;
import com.easypermission.PermissionRequestListener;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class ActivityListener
{
    protected Activity mainActivity;
    protected String ListenerName = "";
    protected String TAG = "Unity";
    /**
     * Limit on failed endpoint-initialisation attempts counted by currentCount in Init;
     * currentCount is reset by each GetEndPoint call.
     */
    private int totalCount = 3;
    private int currentCount = 0;
    /**
     * Set after the first successful Init, so the success message is shown only once even if
     * GetEndPoint is called again.
     */
    private boolean initSuccess = false;

    /**
     * getMethods returns the public methods of the runtime subclass, inherited ones included, so
     * protected and private handlers are reachable only through the switch.
     */
    protected Method[] methods;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;
        UnityBackGround.getInstance().OnShowSplash(activity);
    }

    public void onStart() { }
    protected void onRestart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    /**
     * Ends the whole process whenever the forwarding activity is destroyed; any exception thrown
     * is logged through Error.
     */
    public void onDestroy() {
        try {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
            Error(e.getMessage());
        }
    }
    public void finish() { }
    public  void onBackPressed() { }

    public void onNewIntent(Intent intent) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public boolean onKeyDown(int keyCode, KeyEvent event) { return true; }
    public boolean onKeyUp(int keyCode, KeyEvent event) { return true; }

    protected void Info(String s) {
        Log.i(TAG, s);
    }

    protected void Error(String s) {
        Log.e(TAG, s);
    }

    public ActivityListener()
    {
        methods = this.getClass().getMethods();
    }

    protected void SendMessageToUnity(String functionName, String functionMsg)
    {
        // A null payload is silently dropped, while an empty string is still sent, producing
        // "name@@".
        if (functionMsg == null)
        {
            return;
        }
        Error("发送到Unity =>方法名: " + functionName + " 参数: " + functionMsg);
        // For example, ("OnGetEndPoint", "{...}") becomes "OnGetEndPoint@@{...}", delivered to
        // SDKBack.OnSDKCallBack on the UI thread.
        String callback = functionName + "@@" + functionMsg;
        mainActivity.runOnUiThread(() -> { UnityPlayer.UnitySendMessage("SDKBack", "OnSDKCallBack", callback); });
    }

    protected String OnUnityMessage(String methodName, String param)
    {
        Error("方法名: " + methodName + " 参数: " + param);
        // Null or empty names return "" without dispatching anything.
        if (methodName == null || methodName.isEmpty())
        {
            Error(this.getClass().getName() + " Methods 为空");
            return "";
        }

        try
        {
            String callback = "";

            // Cases whose handler returns void leave callback as "", so Unity gets an empty
            // synchronous result and must wait for any later message.
            switch (methodName)
            {
                case "QuerySDKInt":
                    callback = QuerySDKInt();
                    break;
                case "QueryVersion":
                    callback = QueryVersion();
                    break;
                case "QueryBatteryCapacity":
                    callback = QueryBatteryCapacity();
                    break;
                case "QueryPermissions":
                    callback = QueryPermissions();
                    break;
                case "QueryIMEI":
                    callback = QueryIMEI();
                    break;
                case "GetEndPoint":
                    callback = GetEndPoint();
                    break;
                case "QueryTelNo":
                    callback = QueryTelephoneNo();
                    break;
                case "HideSplash":
                    callback = OnHideSplash();
                    break;
                case "OnLogin":
                    callback = OnLogin(param);
                    break;
                case "OnGetProductNewPrice":
                    callback = GetProductRealPrice(param);
                    break;
                case "OnLogout":
                    callback = OnLogout(param);
                    break;
                case "OnSwitchAccount":
                    OnSwitchAccount(param);
                    break;
                case "OnExitGame":
                    callback = OnExitGame(param);
                    break;
                case "OnPay":
                    OnPay(param);
                    break;
                case "OnUploadGameData":
                    OnUploadGameData(param);
                    break;
                case "OnCheckServer":
                    OnCheckServer(param);
                    break;
                case "SetScreenBrightness":
                    SetScreenBrightness(param);
                    break;
                default:
                    Method method = null;
                    // Takes the first public method with a matching name regardless of its
                    // parameter list; a method not taking exactly one String makes invoke throw,
                    // which the catch turns into "". The reflected method's return value is
                    // discarded, so this path also returns "".
                    for (Method m : methods)
                    {
                        if (m.getName().equals(methodName))
                        {
                            method = m;
                            break;
                        }
                    }
                    if (method != null)
                    {
                        method.invoke(this, param);
                    }
                    break;
            }

            return callback;
        }
        catch (Exception e)
        {
            // Any handler failure, including a failed reflective call, is logged and reported to
            // Unity as an empty string.
            e.printStackTrace();
            Log.e(TAG, "执行方法出现异常: " + e);
            return "";
        }
    }

    protected String OnHideSplash()
    {
        UnityBackGround.getInstance().OnHideSplash();
        return "";
    }

    protected String QuerySDKInt()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    protected String QueryVersion()
    {
        return "0.9";
    }

    /**
     * The capacity comes from ToolKits and is converted to text, so Unity receives it as a string.
     */
    protected String QueryBatteryCapacity()
    {
        String result = String.valueOf(ToolKits.QueryBatteryCapacity(mainActivity));
        Log.e(TAG, result);
        return result;
    }

    protected String QueryPermissions()
    {
        return "";
    }

    protected String QueryIMEI()
    {
        return "";
    }

    @SuppressLint("MissingPermission")
    protected String QueryTelephoneNo()
    {
        String[] permissionType = new String[] { Manifest.permission.READ_PHONE_STATE };
        String number = "";
        try
        {
            // The number is read only when READ_PHONE_STATE is already granted; otherwise this
            // call returns "" and only starts a permission request.
            if (EasyPermission.isPermissionGrant(mainActivity, Manifest.permission.READ_PHONE_STATE))
            {
                TelephonyManager manager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                number = manager.getLine1Number();
                if (number == null)
                {
                    number = "";
                }
                else if (number.startsWith("+82"))
                {
                    // replace changes every occurrence, e.g. "+821012345678" becomes
                    // "01012345678".
                    number = number.replace("+82", "0");
                }
            }
            else
            {
                // The request runs on the UI thread, its rationale handler proceeds without
                // showing anything, and both listener callbacks are empty, so Unity has to ask
                // again after the user grants access.
                mainActivity.runOnUiThread(() -> {
                    EasyPermission.with(mainActivity)
                            .addPermissions(permissionType)
                            .addRequestPermissionRationaleHandler(Manifest.permission.READ_PHONE_STATE, (permissions, showRationale, action) -> {
                                action.next(NextActionType.NEXT);
                            })
                            .request(new PermissionRequestListener()
                            {
                                @Override
                                public void onGrant(Map<String, GrantResult> grantResults)
                                {
                                }

                                @Override
                                public void onCancel(String permission)
                                {
                                }
                            });
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Error(e.getMessage());
        }
        return number;
    }

    protected String GetEndPoint()
    {
        // Resets the failure counter so each GetEndPoint call gets the full number of attempts;
        // the result reaches Unity later as OnGetEndPoint, not in this return value.
        currentCount = 0;
        Init(GetAppKey(), GetAppEndPoint());
        return "";
    }

    protected String OnLogin(String param) { return ""; }

    protected String OnLogout(String param) { return ""; }

    protected String OnExitGame(String param) { return ""; }

    protected void OnCheckServer(String param) { }

    private void OnPay(String param)
    {
        try
        {
            // Every key below is required, and roleBalance, buyNum and coinNum must be integers
            // and price a number; a missing or mistyped key throws JSONException, which is logged,
            // and DoPay is not called.
            JSONObject json = new JSONObject(param);

            DoPay(json.getString("roleID"),
                    json.getString("orderID"),
                    json.getString("orderDesc"),
                    json.getString("roleVip"),
                    json.getString("roleName"),
                    json.getString("serverID"),
                    json.getString("serverName"),
                    json.getString("roleLevel"),
                    json.getInt("roleBalance"),
                    json.getString("productID"),
                    json.getString("productName"),
                    json.getString("productDesc"),
                    json.getInt("buyNum"),
                    json.getInt("coinNum"),
                    json.getDouble("price"),
                    json.getString("productIdAlias"),
                    json.getString("ext"));
        }
        catch (Exception e)
        {
            Log.e(TAG, "解析支付信息失败: " + e.getMessage());
        }
    }

    protected void DoPay(String roleId,
                         String orderID,
                         String orderDesc,
                         String roleVip,
                         String roleName,
                         String serverId,
                         String serverName,
                         String roleLevel,
                         int roleBalance,
                         String productID,
                         String productName,
                         String productDesc,
                         int buyNum,
                         int coinNum,
                         double price,
                         String productIdAlias,
                         String ext) { }

    private void OnUploadGameData(String param)
    {
        try
        {
            // Here roleBalance is read as a string and createTime and levelUpTime as longs; any
            // missing key skips DoUploadGameData and only logs.
            JSONObject json = new JSONObject(param);

            DoUploadGameData(json.getInt("dataType"),
                    json.getString("roleID"),
                    json.getString("roleVip"),
                    json.getString("roleName"),
                    json.getString("serverID"),
                    json.getString("serverName"),
                    json.getString("partyName"),
                    json.getString("roleLevel"),
                    json.getString("roleBalance"),
                    json.getString("currencyName"),
                    json.getLong("createTime"),
                    json.getLong("levelUpTime"));
        }
        catch (Exception e)
        {
            Log.e(TAG, "解析上传信息失败: " + e.getMessage());
        }
    }

    protected void DoUploadGameData(int dataType, String roleId, String roleVip, String roleName, String serverId, String serverName, String partyName, String roleLevel, String roleBalance, String currencyName, long createTime, long levelUpTime) { }

    protected void OnSwitchAccount(String param) { }

    /**
     * Always returns "0", whether or not parsing succeeds; GetNewPrice's return value is not used
     * here.
     */
    private String GetProductRealPrice(String param)
    {
        try
        {
            JSONObject json = new JSONObject(param);
            String productId = json.getString("productId");
            String productIdAlias = json.getString("productIdAlias");
            String defPrice = json.getString("defPrice");

            GetNewPrice(productId, productIdAlias, defPrice);
        }
        catch (Exception e)
        {
            Log.e(TAG, "解析GetProductRealPrice信息失败: " + e.getMessage());
        }
        return "0";
    }

    protected String GetNewPrice(String productId, String productIdAlias, String defPrice)
    {
        return defPrice;
    }

    protected void SetScreenBrightness(String param) { }

    protected String GetAppKey()
    {
        return "";
    }

    protected String GetAppEndPoint()
    {
        return "";
    }

    private void Init(String gameKey, String endpoint)
    {
        // The callback may run more than once over the object's life. Each success sends the
        // endpoint to Unity, but only the first shows the success message. With totalCount 3,
        // failures raise currentCount to 1 and 2 with a retry each time; the third failure reaches
        // 3 and stops, giving three attempts in all.
        ToolKits.getInstance().Init(gameKey, endpoint, success -> {
            if (success)
            {
                GetEndPointResult();
                if (initSuccess)
                {
                    return;
                }
                initSuccess = true;
                Log.e("Unity", "获取配置成功");
                mainActivity.runOnUiThread(() -> ToolKits.ShowDebugMessage(mainActivity, mainActivity.getString(R.string.blz_init_success)));
            } else {
                currentCount++;
                if (currentCount >= totalCount) {
                    return;
                }
                mainActivity.runOnUiThread(() -> ToolKits.ShowDebugMessage(mainActivity, mainActivity.getString(R.string.blz_init_failed_msg)));
                Init(gameKey, endpoint);
            }
        });
    }

    private void GetEndPointResult() {
        try {
            // Sends {"Result":0,"endPoint":appSettingStr}, where 0 is the only Result value this
            // class produces.
            JSONObject json = new JSONObject();
            json.put("Result", 0);
            json.put("endPoint", ToolKits.getInstance().appSettingStr);
            SendMessageToUnity("OnGetEndPoint", json.toString());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取复制内容
     */
    public String GetContent(String str)
    {
        ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboardManager.getPrimaryClip();
        // An empty clipboard yields "", and only the first item of the clip is read.
        if (data == null || data.getItemCount() == 0) return "";
        ClipData.Item item = data.getItemAt(0);
        String content = item.coerceToText(mainActivity.getApplicationContext()).toString();
        if (content == null) return "";
        //清空剪切板数据
        ClipData clipData = ClipData.newPlainText("null", "");
        clipboardManager.setPrimaryClip(clipData);
        return content;
    }

    public String GetOptions()
    {
        // The launch URI is handed out once. Afterwards the data is set to Uri.EMPTY, which is
        // non-null, so later calls return its string form, the empty string.
        Uri uri = mainActivity.getIntent().getData();
        if (uri != null) {
            String params = uri.toString();
            mainActivity.getIntent().setData(Uri.EMPTY);// 清空Scheme
            return params;
        }
        return "";
    }

    /**
     * Parameters arrive as (text, label) but newPlainText takes (label, text), hence the swapped
     * order below.
     */
    public void SetContent(final String text, final String label)
    {
        ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        //创建一个剪切板内容对象，第一个参数注释，第二个参数文本内容
        ClipData clipData = ClipData.newPlainText(label, text);
        //添加数据到剪切板
        clipboardManager.setPrimaryClip(clipData);
    }
}
