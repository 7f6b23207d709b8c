/*
 * Static factories for the app's dialogs. The sized factories take 80% of the shorter screen side
 * as the width and pass it with a WRAP_CONTENT height to the dialog's constructor. The confirm and
 * hint factories switch to 60% of the raw width on car builds. createInfoDlg shows its tip at once
 * instead of returning it, and createFlowRemindDialog returns null when no data-usage reminder is
 * due, so callers must check its result.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.flowcontrol.FlowControlService;

import java.util.List;

public class DialogUitls {

    /**
     * 创建短时间的提示
     * @param content 内容
     * @param okOrfailOrNone 成功/失败/无状态
     */
    public static void createInfoDlg(Context context, String content, int okOrfailOrNone){
        WaitingDialog waitDlg = new WaitingDialog(context, DlgID.SHORT_TIP_DLG, content);
        // 1 sets the selected icon, 2 sets the tip icon, and any other value hides the progress
        // bar without setting an icon; show then receives 3.
        if(okOrfailOrNone == 1) {
            waitDlg.setIconResId(R.drawable.comm_select_btn);
        }else if(okOrfailOrNone == 2) {
            waitDlg.setIconResId(R.drawable.icon_circle_tip);
        }else {
            waitDlg.setProgressBarVisible(false);
        }
        waitDlg.show(3);
    }

    /**创建一个只有标题的确认对话框*/
    public static InfoSimpleDlg createConfirmDlg(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgMinWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }

        //车机上宽度占比为0.6
        if(GlobalConfig.isCarVersion()) {
            dlgMinWidth = (int) (dm.widthPixels * 0.6f);
        }
        InfoSimpleDlg dlg=new InfoSimpleDlg(context, title, dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * 创建只有一个确定按钮的信息对话框
     */
    public static InfoHintConfirmDlg createInfoHintDlg(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgMinWidth;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }

        //车机上宽度占比为0.6
        if(GlobalConfig.isCarVersion()) {
            dlgMinWidth = (int) (dm.widthPixels * 0.6f);
        }

        InfoHintConfirmDlg dlg = new InfoHintConfirmDlg(context, title,
                dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**创建一个编辑框的对话框*/
    public static InfoEditDlg createInfoEditDlg(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgMinWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }

        InfoEditDlg dlg=new InfoEditDlg(context, title, dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * Same sizing as createInfoEditDlg, but passes an extra true argument to InfoEditDlg.
     */
    public static InfoEditDlg createInfoEditDlgWithLimit(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgMinWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }

        InfoEditDlg dlg=new InfoEditDlg(context, title, dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return dlg;
    }
    
    /**
     * Same sizing again, but passes two extra true arguments to InfoEditDlg.
     */
    public static InfoEditDlg createInfoEditDlgAutoPopInputMethod(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgMinWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }

        InfoEditDlg dlg=new InfoEditDlg(context, title, dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true, true);
        return dlg;
    }

    /**
     * 创建一个事件原因编辑框的对话框
     */
    public static ReasonEditDlg createReasonEditDlg(Context context, List<String> reasonList) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels=dm.widthPixels;
        int screenHeightPixels=dm.heightPixels;

        int dlgWidth = 0;
        //在横屏的状态下，以高度来设置对话繁殖
        if(screenWidthPixels > screenHeightPixels){
            dlgWidth = (int)(screenHeightPixels * 0.8f);
        }
        else {
            dlgWidth = (int)(screenWidthPixels * 0.8f);
        }

        // Passes an empty title and hands the reason list straight to the dialog.
        ReasonEditDlg dlg = new ReasonEditDlg(context, "", dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, reasonList);
        return dlg;
    }

    /**
     * 创建流量提醒对话框
     */
    public static FlowRemindDialog createFlowRemindDialog(Context context, boolean appBootRemind){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels = dm.widthPixels;
        int screenHeightPixels = dm.heightPixels;

        int dlgWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if (screenWidthPixels>screenHeightPixels){
            dlgWidth = (int)(screenHeightPixels*0.8f);
        } else{
            dlgWidth = (int)(screenWidthPixels*0.8f);
        }

        // At app start only the level reminder is checked. Otherwise the first-time reminder is
        // checked first and the level reminder only when it does not apply. The last constructor
        // argument is true only for the first-time reminder.
        if(appBootRemind){
            if(AppLib.getInstance().flowControlMgr.isLevelRemind(true)) {
                // The total mobile data since start is turned into text by getFlowText and put
                // into the level message.
                String totalFlow = FlowControlService.getFlowText(AppLib.getInstance().flowControlMgr.getTotalMobileDataFromStart());
                String msg = String.format(context.getString(R.string.flow_remind_level), totalFlow);
                FlowRemindDialog dialog = new FlowRemindDialog(context, msg, dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                return dialog;
            }
        }
        else{
            if(AppLib.getInstance().flowControlMgr.isFirstRemind()) {
                String msg = context.getString(R.string.flow_remind_first);
                FlowRemindDialog dialog = new FlowRemindDialog(context, msg, dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                return dialog;
            }
            else if(AppLib.getInstance().flowControlMgr.isLevelRemind(true)) {
                String totalFlow = FlowControlService.getFlowText(AppLib.getInstance().flowControlMgr.getTotalMobileDataFromStart());
                String msg = String.format(context.getString(R.string.flow_remind_level), totalFlow);
                FlowRemindDialog dialog = new FlowRemindDialog(context, msg, dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                return dialog;
            }
        }

        // Reached when none of the reminder conditions held.
        return null;
    }

    /**
     * 创建手机号码编辑框
     */
    public static PhoneEditDialog createPhoneEditDialog(Context context, String title){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidthPixels = dm.widthPixels;
        int screenHeightPixels = dm.heightPixels;

        int dlgMinWidth=0;
        //在横屏的状态下，以高度来设置对话繁殖
        if (screenWidthPixels>screenHeightPixels){
            dlgMinWidth = (int)(screenHeightPixels*0.8f);
        }
        else{
            dlgMinWidth= (int)(screenWidthPixels*0.8f);
        }
        // Passes null as the third constructor argument.
        PhoneEditDialog dlg = new PhoneEditDialog(context, title, null, dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * 创建每日签到的对话框
     */
    public static DailyLoginDlg createDailLoginDlg(Context context){
       // Unlike the other sized factories, this one leaves the sizing to the DailyLoginDlg
       // constructor.
       return new DailyLoginDlg(context);
    }

}
