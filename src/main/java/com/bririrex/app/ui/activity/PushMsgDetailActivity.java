/*
 * Shows one push message: its date, title and body appear in a header view inside a
 * pull-to-refresh list whose comment adapter is always empty, along with an optional link row.
 * Tapping the link does one of two things. For a story message, it loads the story by id in the
 * background and opens one of two detail screens, chosen by storyShowType. For any other message,
 * it opens WebActivity with the raw link. When the activity is launched with the jump-into-main
 * flag, finish() also brings up MainActivity with CLEAR_TOP before closing.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

public class PushMsgDetailActivity extends InternetNeedActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {
    private static final String TAG                 = "PushMsgDetailActivity";
    public static final String  EXTRA_PUSH_MAG      = "extra_vPushMsg";
    private boolean             isJumpMainActivity  = false;
    private VPushMsg            vPushMsg;
    private PullToRefreshListView commentListView;
    private CommentListAdapter  commentAdapter;

    private ViewGroup           mainContentView;
    private CircleNetworkImageView avatarIv;
    private EmojiconTextView    fragNickName;
    private TextView            fragDate;
    private TextView            commentNoView;
    private View                waitView;
    private View traceArea;
    private EmojiconTextView fragDesTv;
    private EmojiconTextView fragDesTitle;

    private ImageView fragLocImg;
    private TextView fragLoc;

    @Override
    protected void onCreate ( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg_detail_activity_detail);
        this.getSupportActionBar().setTitle(R.string.activity_title_paiu_detail);

        // The intent must carry extras. The message is read as a Serializable under
        // EXTRA_PUSH_MAG, and the jump flag defaults to false.
        vPushMsg = (VPushMsg) getIntent().getExtras().getSerializable(EXTRA_PUSH_MAG);
        isJumpMainActivity = getIntent().getExtras().getBoolean("extra_jumpInto_main", false);

        // initView must run first, because initData writes into views found inside the inflated
        // header.
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void initData() {

        initMainWebLink();

        initHeadContent(vPushMsg);

        initTitleAndContent(vPushMsg);
    }

    private void initHeadContent(VPushMsg pushMsg) {
        // Reads the field vPushMsg; initData passes the same object as the parameter.
        fragDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), vPushMsg.msgCreatTime));
    }

    private void initMainWebLink() {

        View linkView = mainContentView.findViewById(R.id.web_url_layout);
        TextView linkTag = (TextView) mainContentView.findViewById(R.id.main_frag_tag);
        // removeNull makes a null link count as no link. Only a non-empty link shows the row and
        // its tag and registers the click handler.
        if (!StringUtils.isEmpty(StringUtils.removeNull(vPushMsg.msgLink))) {
            linkView.setVisibility(View.VISIBLE);
            linkTag.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(this);

        } else {
            linkView.setVisibility(View.GONE);
            linkTag.setVisibility(View.GONE);
        }

    }

    private void initTitleAndContent(VPushMsg pushMsg) {
        fragDesTitle.setString(pushMsg.msgTheme);
        fragDesTv.setString(pushMsg.msgContent);
    }

    private void initView() {
        waitView = findViewById(R.id.wait_progress);
        waitView.setVisibility(View.GONE);
        commentListView = (PullToRefreshListView) findViewById(R.id.push_msg_detail_pull_refresh_list);

        commentAdapter = new CommentListAdapter();
        commentListView.setAdapter(commentAdapter);

        // The header is inflated without a parent and added to the inner ListView so that it
        // scrolls with the list. All header widgets are then looked up inside mainContentView
        // rather than the activity layout.
        mainContentView = (ViewGroup) View.inflate(this, R.layout.push_msg_detail_head, null);
        commentListView.getRefreshableView().addHeaderView(mainContentView);

        // Only pulling from the end is enabled, and onRefresh does nothing.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentListView.setOnRefreshListener(this);
        commentNoView = (TextView) mainContentView.findViewById(R.id.comment_no);
        avatarIv = (CircleNetworkImageView) mainContentView.findViewById(R.id.user_avatar);
        avatarIv.setDefaultImageResId(R.drawable.user_img_unknown_user);
        fragDate = (TextView) mainContentView.findViewById(R.id.frag_create_date);
         fragNickName = (EmojiconTextView) mainContentView.findViewById(R.id.frag_title);
        fragDesTitle = (EmojiconTextView) mainContentView.findViewById(R.id.des_title);
        fragDesTv = (EmojiconTextView) mainContentView.findViewById(R.id.des_area);

        // The comment footer is looked up in the activity layout and kept hidden.
        View commentViewfoot=findViewById(R.id.comment_foot_view);
        commentViewfoot.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh (final PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * getCount is always 0, so the list displays only the message header.
     */
    static class CommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem (final int position) {
            return null;
        }

        @Override
        public long getItemId (final int position) {
            return position;
        }

        @Override
        public View getView (final int position, final View convertView, final ViewGroup parent) {
            return convertView;
        }

    }

    @Override
    public void finish() {
        if (isJumpMainActivity) {
            Intent mainAct = new Intent(this, MainActivity.class);
            // CLEAR_TOP makes an existing MainActivity in the task come to the front, with the
            // activities above it removed.
            mainAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainAct);
        }
        super.finish();
    }

    @Override
    protected void onInternetResult(boolean isInternetOk) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_url_layout) {
            // The wait indicator stays visible until the story query finishes; the web branch
            // hides it right after starting WebActivity.
            waitView.setVisibility(View.VISIBLE);
            networkMgr.startInternetConnectTask(null);

            if (vPushMsg.isStoryType()) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Resfrag>() {

                    @Override
                    protected Resfrag doInBackground(Object... params) {
                        SvrRstWrapper rstWrapper = AppLib.getInstance().userMgr.storageMgr
                                .querySingleFrag(vPushMsg.getMsgLinkStoryId());
                        // faultNo 0 means success, and obj is then cast to Resfrag. Any other
                        // value returns null, and onPostExecute only hides the wait indicator.
                        if (rstWrapper.faultNo == 0) {
                            return (Resfrag) rstWrapper.obj;
                        } else {
                            VLog.e(TAG, "querySingleFrag farld");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Resfrag resfrag) {
                        waitView.setVisibility(View.GONE);
                        if (resfrag == null) {
                            return;
                        }
                        // storyShowType 为 2 时打开游记详情页
                        if (resfrag.storyShowType != Resfrag.STROY_TYPE_REPORT_ID) {
                            Intent detailIntent = new Intent(PushMsgDetailActivity.this, OnroadDetailActivityVideo.class);
                            detailIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(detailIntent);
                        } else {
                            // Only this branch opens its screen for a result, using the request
                            // code from UiConst; other storyShowType values open the video detail
                            // screen without one.
                            Intent detailIntent = new Intent(PushMsgDetailActivity.this,
                                    OnroadTravelDetailActivity.class);
                            detailIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(detailIntent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                        }
                    }
                });
            } else {
                // Non-story links open WebActivity with the raw msgLink and an empty title. No
                // background work is needed, so the wait indicator is hidden at once.
                Intent intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", vPushMsg.msgLink);
                intent.putExtra("title", "");
                startActivity(intent);
                waitView.setVisibility(View.GONE);
            }
        }
    }
}
