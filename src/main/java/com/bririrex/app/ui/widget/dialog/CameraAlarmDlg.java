/*
 * Top-of-screen alert dialog that previews up to two camera push messages and links to the full
 * message screen. The constructor copies at most two messages into the adapter list and inflates
 * the layout. It sizes the layout to the screen width in portrait, or to the window width
 * otherwise. Tapping a row or the more link opens PushMsgShowActivity and dismisses the dialog.
 * Dismissal marks every message it was given as shown at the top, saves each through the push
 * manager, and empties the list the caller passed in.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.PushMsgShowActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 警报信息类
 */
public class CameraAlarmDlg extends VDialog implements View.OnClickListener {
    /** 任务弹框数据源 */
    private List<VPushMsg> msgs, msgforAdapter = new ArrayList<>();
    /** 弹框显示超时 */
    private int timeOut = 5;
    private MsgAdapter adapter;
    private PullToRefreshAndSwipeMenu msgLv;
    private TextView scanMoreTv;
    private View viewDialog;
    private Context context;

    public CameraAlarmDlg(Context context, List<VPushMsg> msgs) {
        super(context, "camera_alarm_dlg");
        // The whole list is logged first; a null list throws here before anything else is built.
        VLog.d("VDialog", msgs.toString());
        this.context = context;
        this.msgs = msgs;
        // Fills msgforAdapter before the adapter is built below, and the adapter keeps that same
        // list.
        initMsgsAdapter();
        Window window = this.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_style);
        viewDialog = getLayoutInflater().inflate(R.layout.camera_alarm_dlg, null);
        msgLv = viewDialog.findViewById(R.id.msg_lv);
        scanMoreTv = viewDialog.findViewById(R.id.scan_more);
        scanMoreTv.setOnClickListener(this);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(context);
        // Portrait (width smaller than height) pins the content to the screen width in pixels,
        // e.g. 1080 on a 1080x1920 screen; landscape or square screens use MATCH_PARENT.
        if (dm.widthPixels < dm.heightPixels) {
            setViewLayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        adapter = new MsgAdapter(context, msgforAdapter);
        msgLv.setAdapter(adapter);
        msgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoPushMsgShowActivity();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every message passed in is flagged, not only the two shown, and each is then saved
        // through the push manager.
        for (int i = 0; i < msgs.size(); i++) {
            VPushMsg msg = msgs.get(i);
            msg.msgIsShowTop = true;
            AppLib.getInstance().pushMgr.updateMsg(msg);
        }
        // Clears the caller's own list object, so the same list is empty afterwards for whoever
        // passed it.
        msgs.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_more:
                gotoPushMsgShowActivity();
                break;
            default:
                break;
        }
    }

    public void setViewLayoutParams(int width, int hight) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, hight);
        this.setContentView(viewDialog, layoutParams);

    }

    @Override
    public void show() {
        // timeOut, which is 5, goes to VDialog's show; cancelable and outside-touch cancel are
        // enabled only after showing.
        super.show(timeOut);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void gotoPushMsgShowActivity() {
        Intent intent = new Intent(getContext(), PushMsgShowActivity.class);
        // If PushMsgShowActivity is already in the task, CLEAR_TOP closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
        // Dismissing here also runs this class's dismiss, which marks all messages as shown.
        this.dismiss();
    }

    private void initMsgsAdapter() {
        int msgSize = msgs.size();
        for (int i = 0; i < msgSize; i++) {
            // Stops at the third item: with five messages, indices 0 and 1 are copied and the loop
            // returns at i = 2.
            if (i < 2) {
                msgforAdapter.add(msgs.get(i));
            } else {
                return;
            }
        }
    }

    private class MsgAdapter extends BaseAdapter {
        private List<VPushMsg> msgs;
        private Context context;

        public MsgAdapter(Context context, List<VPushMsg> msgs) {
            this.msgs = msgs;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Caps the row count at two as well, so a longer list still shows only two rows.
            return msgs.size() <= 2 ? msgs.size() : 2;
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return msgs.get(position).msgId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are inflated and cached on first use; recycled rows reuse the holder
            // kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.camera_alarm_msg_item, null);
                holder = new ViewHolder();
                holder.thumbImg = (VNetworkImageView) convertView.findViewById(R.id.msg_thumb_img_iv);
                holder.locationTv = (TextView) convertView.findViewById(R.id.msg_location_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.msg_time_tv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.msg_title);
                holder.tipTv = (TextView) convertView.findViewById(R.id.msg_tip_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VPushMsg msg = msgs.get(position);
            // Hidden on every bind because only type 18 shows it, and rows are recycled across
            // types.
            holder.tipTv.setVisibility(View.GONE);
            switch (msg.msgType) {
                case 4: // 碰撞报警
                    holder.titleTv.setText(mContext.getString(R.string.g4_dev_collide_alarm));
                    JSONObject collisionObj;
                    try {
                        // Collision details arrive as JSON text in extend; the parsed object is
                        // cached on the message, and unparsable text falls back to an empty
                        // object.
                        collisionObj = new JSONObject(msg.extend);
                        msg.extentObj = collisionObj;
                    } catch (Exception e) {
                        collisionObj = new JSONObject();
                    }
                    holder.thumbImg.setImageResource(R.drawable.device_parking_alarm_icon);
                    // 转换纬度经度 转换位置啊名称
                    final double[] latLng = PositionUtil.format(new String[]{
                            String.valueOf(collisionObj.optDouble("latitude")),
                            String.valueOf(collisionObj.optDouble("longitude"))}, new double[2]);
                    // optDouble gives NaN for a missing key, so a message without coordinates
                    // hands the strings "NaN" to PositionUtil.format. The holder is copied into a
                    // final local so the background task can write to it.
                    final ViewHolder finalHolder = holder;
                    // Address lookup runs in the background; onPostExecute then updates the
                    // location text on the main thread, and a null result leaves whatever text the
                    // row already had.
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {
                        @Override
                        protected VLocationInfo doInBackground(Object... params) {
                            return GpsUtils.transLocation(new VLatLng(
                                    latLng[0], latLng[1], 0));
                        }

                        protected void onPostExecute(VLocationInfo result) {
                            if (result != null) {
                                finalHolder.locationTv.setText(context.getString(R.string.camera_alarm_location_tip)
                                        + result.getAddress());
                            }
                        }

                        ;
                    });
                    // The collision time comes from the JSON time field, 0 when absent, rather
                    // than from the message creation time used by the other types.
                    holder.timeTv.setText(context.getString(R.string.camera_alarm_time_tip)
                            + TimeUtils.formatFull(collisionObj.optLong("time"), true));
                    break;
                case 6: // 高温报警
                    holder.thumbImg.setImageResource(R.drawable.device_high_temperature_icon);
                    // Types 6, 7, 8 and 18 have no location line, so it is hidden.
                    holder.locationTv.setVisibility(View.GONE);
                    holder.titleTv.setText(mContext.getString(R.string.g4_dev_high_temperature_alarm));
                    holder.timeTv.setText(context.getString(R.string.camera_alarm_time_tip)
                            + TimeUtils.formatFull(msg.msgCreatTime, true));
                    break;
                case 7:
                // Type 7 shares the low-voltage display with type 8.
                case 8: // 低电压报警
                    holder.thumbImg.setImageResource(R.drawable.vpush_msg_8_low_oltage);
                    holder.locationTv.setVisibility(View.GONE);
                    holder.titleTv.setText(mContext.getString(R.string.g4_dev_low_voltate_alarm));
                    holder.timeTv.setText(context.getString(R.string.camera_alarm_time_tip)
                            + TimeUtils.formatFull(msg.msgCreatTime, true));
                    break;
                case 18: // SIM卡激活或更换
                    // isSimActivite picks between the activation and card-change icon, title and
                    // tip text.
                    holder.thumbImg.setImageResource(msg.isSimActivite() ? R.drawable.sim_activate : R.drawable.sim_card_change);
                    holder.locationTv.setVisibility(View.GONE);
                    holder.titleTv.setText(mContext.getString(msg.isSimActivite() ? R.string.sim_activated : R.string.sim_card_change));
                    holder.tipTv.setVisibility(View.VISIBLE);
                    holder.tipTv.setText(mContext.getString(msg.isSimActivite() ? R.string.sim_activated_tip : R.string.sim_change_tip));
                    holder.timeTv.setText(context.getString(R.string.camera_alarm_time_tip)
                            + TimeUtils.formatFull(msg.msgCreatTime, true));
                    break;
                // Other types leave the views as inflated or as last bound.
                default:
                    break;
            }
            return convertView;
        }
    }

    private static class ViewHolder {

        VNetworkImageView thumbImg;
        TextView locationTv;
        TextView timeTv;
        TextView titleTv;
        TextView tipTv;
    }
}
