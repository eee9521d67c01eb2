/*
 * Shows a non-cancelable update prompt whose title, message, forced flag and download URL come
 * from either the full constructor or the show(...) overload. onCreate inflates a layout found by
 * name through MResource, binds the two texts and routes the close, cancel and confirm views to
 * onClick. Close and cancel both toast a download hint. When the update is forced they wait two
 * seconds on a new thread, then dismiss and end the process; otherwise they only dismiss. Confirm
 * dismisses and hands the URL to UpdateNew_background_Version for download.
 */
package com.ky.com.usdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ky.com.usdk.UsdkManager;
import com.ky.com.usdk.tool.MResource;
import com.ky.com.usdk.update.UpdateNew_background_Version;

public class UpdateTipsDialog extends Dialog implements View.OnClickListener {

    private Context  context;
    private TextView tvClose;
    private Button   btnUse ;
    private Button   btnUseCancel ;
    private TextView tvTips;
    private TextView titleTips;
    private Handler  updateGameHandler;
    private String   tipsMsg;
    private String   titleMsg;
    /**
     * When true, declining the update through close or cancel ends the process instead of just
     * dismissing.
     */
    private  boolean isForced;
    /**
     * Passed unchanged to UpdateNew_background_Version.download when the confirm button is
     * pressed.
     */
    private  String updateUrl;

    public static UpdateTipsDialog instance;


    public UpdateTipsDialog(Context mContext,String titleMsg,String msg ,boolean isForced,String url) {
        super(mContext);
        context = mContext;
        tipsMsg = msg;
        this.titleMsg = titleMsg;
        this.isForced = isForced;
        updateUrl = url;
        updateGameHandler = new Handler();
    }

    /**
     * Leaves title, message, flag and URL unset, so this form is meant to be followed by
     * show(String, String, boolean, String).
     */
    public UpdateTipsDialog(Context mContext) {
        super(mContext);
        context = mContext;
        updateGameHandler = new Handler();
    }


    /**
     * Fields are assigned before show() because show() triggers onCreate, whose initData reads
     * titleMsg and tipsMsg.
     */
    public void show(String titleMsg,String msg ,boolean isForced,String url){
        tipsMsg = msg;
        this.titleMsg = titleMsg;
        this.isForced = isForced;
        updateUrl = url;
        show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are resolved by resource name at run time, so the names used here
        // must exist in the host app's resources.
        View rootView = View.inflate(context, MResource.getIdByName(context, "layout", "layout_tips_dialog_yfjh"), null);
        initView(rootView);
        initData();
        // With both outside touch and back disabled, the dialog closes only through one of the
        // three clickable views.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(rootView);
    }


    private void initView(View rootView) {
        tvClose = rootView.findViewById(MResource.getIdByName(context, "id", "tv_dialog_close_yfjh"));
        btnUse = rootView.findViewById(MResource.getIdByName(context, "id", "btn_use_yfjh"));
        btnUseCancel = rootView.findViewById(MResource.getIdByName(context, "id", "btn_use_yfjh_cancel"));
        tvTips = rootView.findViewById(MResource.getIdByName(context, "id", "tv_dialog_tip_yfjh"));
        titleTips = rootView.findViewById(MResource.getIdByName(context, "id", "tv_dialog_title_yfjh"));
    }

    private void initData() {
        titleTips.setText(titleMsg);
        tvTips.setText(tipsMsg);
        btnUse.setOnClickListener(this);
        btnUseCancel.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        String downloadNewTip = context.getString(MResource.getIdByName(context, "string", "ky_download_new"));
        String startDownloadTip = context.getString(MResource.getIdByName(context, "string", "ky_start_download"));
        // Views are told apart by comparing their id with the id looked up by name, matching how
        // initView found them.
        if (v.getId() == MResource.getIdByName(context, "id", "tv_dialog_close_yfjh")) {
            //关闭
            Toast.makeText(context,downloadNewTip , Toast.LENGTH_LONG).show();
            if(isForced){
                // The two-second wait runs off the UI thread so the long toast stays visible
                // before the process exits, without freezing the screen.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                            dismiss();
                            System.exit(0);
                            UsdkManager.manager().activity.finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            } else {
                dismiss();
            }
        } else if(v.getId() == MResource.getIdByName(context, "id", "btn_use_yfjh_cancel")){
            Toast.makeText(context,downloadNewTip , Toast.LENGTH_LONG).show();
            if(isForced){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                            dismiss();
                            System.exit(0);
                            UsdkManager.manager().activity.finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                dismiss();
            }
        } else if(v.getId() == MResource.getIdByName(context, "id", "btn_use_yfjh")){
            // The dialog is dismissed before the download starts, so the prompt is gone whether or
            // not the download succeeds.
            dismiss();
            Toast.makeText(context,startDownloadTip , Toast.LENGTH_SHORT).show();
            UpdateNew_background_Version update = new UpdateNew_background_Version(context);
            update.download(updateUrl);
        }
    }

}
