/*
 * Reloads the message list on every resume and redraws it. Each time a row is bound, the adapter
 * checks whether an alarm message still lacks a downloaded picture. If so, it records the message
 * in downing under the target path and starts a download task. When the task finishes, it posts
 * MSG_THUMB_DOWN with that path to msgHandler. On the main thread, onThumbDown clears the entry,
 * writes thumbLocalUrl into the message's extend JSON, saves the message and redraws. downing is
 * only touched from getView and the main-looper handler, so all of its changes run on the main
 * thread.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The received push messages, newest first. A camera alarm's picture is fetched to the phone
 * (its path kept in the message as "thumbLocalUrl"); a tap marks the message read and opens it in
 * CameraAlarmDetailActivity (alarms) or PushMsgDetailActivity.
 */
public class PushMsgShowActivity extends AbsActionbarActivity {
    public static final String TAG = "PushMsgShowActivity";
    /** msgHandler what: a picture was downloaded, obj is its local path. */
    static final int MSG_THUMB_DOWN = 5;

    /**
     * The same list is read by the adapter; it is replaced as a whole on each resume, so changes
     * made on a detail screen show up on return.
     */
    private final List<VPushMsg> msgs = new ArrayList<>();
    /** Messages whose picture is being downloaded, by local path. */
    private final Map<String, VPushMsg> downing = new HashMap<>();
    private MsgBaseAdaper adapter;

    /**
     * Bound to the main looper, so onThumbDown and its changes to downing and the adapter run on
     * the UI thread whichever thread posts the message.
     */
    final Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_THUMB_DOWN) {
                onThumbDown((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new MsgBaseAdaper(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMsg(msgs.get(position));
            }
        });
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_title_msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        msgs.clear();
        msgs.addAll(AppLib.getInstance().pushMgr.getPushMsgList());
        adapter.notifyDataSetChanged();
    }

    private void openMsg(VPushMsg msg) {
        // Saves only when something changes: a message that is new or unviewed gets both flags set
        // and is written once, while a message already read is not saved again.
        if (msg.msgIsNew || !msg.isViewed) {
            msg.msgIsNew = false;
            msg.isViewed = true;
            AppLib.getInstance().pushMgr.updateMsg(msg);
        }
        // Uses the same test as the picture download: an extend that parses and has a non-null
        // "url" opens the alarm detail, and anything else opens the plain detail.
        Class<?> target = alarmJson(msg) != null ? CameraAlarmDetailActivity.class : PushMsgDetailActivity.class;
        Intent intent = new Intent(this, target);
        intent.putExtra(PushMsgDetailActivity.EXTRA_PUSH_MAG, (Serializable) msg);
        startActivity(intent);
    }

    /** The extend JSON of a message that carries a camera picture ("url"), else null. */
    static JSONObject alarmJson(VPushMsg msg) {
        if (StringUtils.isEmpty(msg.extend)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(msg.extend);
            // isNull is true both when "url" is missing and when it holds JSON null; for example,
            // {"url":null} gives null while {"url":"x"} returns the object. An extend that cannot
            // be parsed falls into the catch and counts as an ordinary message.
            return json.isNull("url") ? null : json;
        } catch (Exception e) {
            return null;
        }
    }

    private void onThumbDown(String localPath) {
        // Removing the entry ends the in-flight mark for this path; a path that was not being
        // tracked, or a message that no longer carries a picture, leaves everything unchanged.
        VPushMsg msg = downing.remove(localPath);
        // Re-parses the message's current extend rather than reusing the JSON given to the task,
        // so only the newest text gets the added key.
        JSONObject json = msg == null ? null : alarmJson(msg);
        if (json == null) {
            return;
        }
        try {
            json.put("thumbLocalUrl", localPath);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // extend is stored as text, so the edited JSON is written back as a string and saved. On
        // the next bind the row finds thumbLocalUrl with an existing file and starts no new
        // download.
        msg.extend = json.toString();
        AppLib.getInstance().pushMgr.updateMsg(msg);
        adapter.notifyDataSetChanged();
    }

    /** The task that downloads a message's picture to localPath. */
    protected VRunnable newThumbDownTask(MsgBaseAdaper adapter, JSONObject json, String localPath, VPushMsg msg) {
        return new PushMsgShowActivityThumbDownTask(adapter, "push_msg_thumb_down", json, localPath, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    /**
     * Static, with an explicit activity reference, and reads activity.msgs directly, so the list
     * and the adapter always share one list.
     */
    static class MsgBaseAdaper extends BaseAdapter {
        final PushMsgShowActivity activity;

        MsgBaseAdaper(PushMsgShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The push message id serves as the row id.
            return activity.msgs.get(position).msgId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row uses the same two-line layout, so any recycled view can be reused as it
            // is.
            View view = convertView != null ? convertView
                    : View.inflate(activity, android.R.layout.simple_list_item_2, null);
            VPushMsg msg = activity.msgs.get(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView content = view.findViewById(android.R.id.text2);
            title.setText(msg.msgTheme);
            // Unread messages are shown in bold.
            title.setTypeface(null, msg.msgIsNew ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            content.setText(TimeUtils.formatShort(msg.msgCreatTime, true) + "  "
                    + (msg.msgContent == null ? "" : msg.msgContent));
            // Runs on every bind; the checks in downThumbIfNeeded keep repeated binds from
            // starting duplicate downloads.
            downThumbIfNeeded(msg);
            return view;
        }

        private void downThumbIfNeeded(VPushMsg msg) {
            JSONObject json = alarmJson(msg);
            if (json == null) {
                return;
            }
            String thumb = json.optString("thumbLocalUrl");
            // Skips only while the recorded file still exists; if the recorded file was deleted,
            // the picture is downloaded again.
            if (!StringUtils.isEmpty(thumb) && new File(thumb).exists()) {
                return;
            }
            // The path is the device's trunk directory for deviceBssid, then camAlarmThumb/A_, the
            // alarm time formatted to the second in the default time zone, and _thumb.jpg. Two
            // alarms from one device in the same second therefore map to the same path.
            String localPath = StorageMgr.getTrunkPathByBssid(json.optString("deviceBssid")) + "camAlarmThumb/A_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(json.optLong("time"))) + "_thumb.jpg";
            // A path already being downloaded is not requested twice; the entry is cleared only in
            // onThumbDown.
            if (activity.downing.containsKey(localPath)) {
                return;
            }
            activity.downing.put(localPath, msg);
            // The entry is recorded before the task starts, so a rebind while the download runs
            // sees it and returns.
            activity.newThumbDownTask(this, json, localPath, msg).start();
        }
    }
}
