/*
 * Shows a list of message records handed in through the launching intent and lets the user act on
 * them: swiping a row offers one delete button that removes it from the local list only, tapping a
 * row fetches the related fragment from the server and opens its detail screen, and pulling up
 * loads the next page. The list msgList and the cursor lastId are shared by all these paths; the
 * adapter's notifyDataSetChanged re-sorts the list and recomputes lastId after every change. When
 * the screen is destroyed, the current user's stored messages are deleted in the background.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragMsg;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenu;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuItem;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgListActivity extends InternetNeedActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private static String TAG = "MsgListActivity";

    /**
     * Doubled when it is passed as the page size, so each load asks for 20 records.
     */
    private static final int  HOT_PAGE_SIZE = 10;

    private ActionBar           actionBar;
    private PullToRefreshAndSwipeMenu msgListView;
    private AccountService      userMgr;

    private StorageService storageMgr;
    private SwipeMenuCreator menuCreator;
    private MsgBaseAdaper msgAdaper;
    private int trackSpac;
    /**
     * Paging cursor: the id of the last entry in the sorted msgList, or -1 when the list is empty;
     * it is sent as the starting point of the next page query.
     */
    private long lastId = -1;
    private User user =null;
    private List<ResfragMsg> msgList;
    private WaitingDialog waitDialog;
    public MsgListActivity() {
        actionBar = null;
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK with no data, whether the screen is left by the home button or
        // by back.
        setResult(RESULT_OK, null);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_collect_onroad_fragment_list);
        Bundle b = getIntent().getExtras();
        // Every element of this array must be a ResfragMsg, or the cast below throws; a missing
        // array just leaves the list empty.
        Parcelable[] bcolums = b.getParcelableArray("extra_msg_list");
        if(bcolums!=null)
        {
            msgList = new ArrayList<ResfragMsg>(bcolums.length);

            for(Parcelable column : bcolums)
            {
                msgList.add((ResfragMsg) column);
            }
            // Sorting comes before reading lastId, so lastId is the id of the last item in sorted
            // order. An empty array leaves lastId at -1.
            Collections.sort(msgList);
            if(bcolums.length>0)
                lastId = msgList.get(bcolums.length-1).id;
        }
        else
        {
            msgList = new ArrayList<ResfragMsg>();
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delete runs off the UI thread, and its boolean result is not read by any override
        // here.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.storageMgr.delCurUserFragMsg();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onInternetResult(boolean internetAvailable) {

    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The adapter's notifyDataSetChanged re-sorts the list and updates lastId, so deleting the
     * last row moves the paging cursor back, or to -1 if nothing is left.
     */
    private void doDelete(int position){
        msgAdaper.notifyDataSetInvalidated();
        msgList.remove(position);
        msgAdaper.notifyDataSetChanged();
    }
    private void initSwipeMenuCreator(){
        // create a MenuCreator
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(MsgListActivity.this);
                deleteItem.setBackground(MsgListActivity.this.getResources().getDrawable(R.drawable.listview_item_delete_red_bg));
                // set item width
                deleteItem.setWidth(trackSpac);
                // set a icon
                deleteItem.setIcon(R.drawable.swipemenu_delete);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        msgListView.setMenuCreator(menuCreator);

        msgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 exists, because the creator adds a single delete item; any other
                // index does nothing.
                switch (index){
                    case 0:
                        doDelete(position);
                        break;
                }

                return false;
            }
        });
    }
    private void initView()
    {
        msgListView = (PullToRefreshAndSwipeMenu) findViewById(R.id.listView);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.activity_title_msg));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must be set before initSwipeMenuCreator runs, since the delete button takes its width
        // from it.
        trackSpac = getResources().getDimensionPixelSize(R.dimen.capture_thumb_height);
        userMgr = AppLib.getInstance().userMgr;
        user = userMgr.getUser();
        this.storageMgr= userMgr.storageMgr;
        msgAdaper = new MsgBaseAdaper();
        msgListView.setAdapter(msgAdaper);

        initSwipeMenuCreator();

        // Only pulling up from the end triggers loading, which is why onPullDownToRefresh has no
        // body.
        msgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        msgListView.setOnRefreshListener(this);

        msgAdaper.notifyDataSetChanged();

        //点击条目，打开对应片段详情
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SvrRstWrapper<Resfrag>>() {

                    @Override
                    protected void onPreExecute() {
                        waitDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_loading));
                        waitDialog.show(10);
                    }
                    @Override
                    protected SvrRstWrapper<Resfrag> doInBackground(Object... params) {
                        try {
                            // The list is indexed with position - 1, so click positions are
                            // treated as one greater than msgList indices; an out-of-range index
                            // or any other exception becomes a null result.
                            ResfragMsg msg = msgList.get(position - 1);
                            return storageMgr.querySingleFrag(msg.fragId);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(SvrRstWrapper<Resfrag> result) {
                        if(waitDialog!=null){
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                        // Null means the query threw, and it is shown to the user as a network
                        // error.
                        if (result == null) {
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }
                        if (result.faultNo == 0) {
                            Resfrag resfrag = result.obj;
                            Intent frag5Intent = new Intent(MsgListActivity.this, OnroadDetailActivityVideo.class);
                            frag5Intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                            frag5Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(frag5Intent);
                        }else if(result.faultNo == SErrCode.FRAGMENT_ERR_NO_EXIST){
                            doDelete(position-1);
                            VToast.makeLong(R.string.svr_res_miss_err);
                        }else{
                            VToast.makeLong(R.string.svr_network_err);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        updateRemoteData();
    }

    private void updateRemoteData()
    {
        // The callback runs the page load; when checkLogonAndDoSomething returns false, the
        // refresh indicator is stopped here so the pull-up spinner does not stay visible.
        if (!ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ResfragMsg>>() {

                    @Override
                    protected void onPreExecute() {}

                    @Override
                    protected List<ResfragMsg> doInBackground(Object... params) {
                        try {
                            // Fetches up to 20 messages for the current user, starting from
                            // lastId.
                            return storageMgr.queryFragMsgByUser(lastId, 1, HOT_PAGE_SIZE*2,user.id);
                        } catch (Exception e) {
                            // Returning msgList itself marks a failure: onPostExecute checks
                            // identity against msgList, so a failed load shows an error instead of
                            // adding the list to itself.
                            return msgList;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<ResfragMsg> result) {
                        // Called before any result check so the spinner stops on success, failure
                        // or a null result.
                        msgListView.onRefreshComplete();
                        if (result != null) {
                            if(msgList==result){
                                VToast.makeLong(R.string.svr_network_err);
                            }else{
                                msgAdaper.notifyDataSetInvalidated();
                                // New entries are appended, then notifyDataSetChanged sorts the
                                // whole list and moves lastId to the last sorted entry, ready for
                                // the next pull.
                                msgList.addAll(result);
                                msgAdaper.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        })){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgListView.onRefreshComplete();
                }
            });

        }
    }

    class MsgBaseAdaper  extends BaseAdapter{

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when rows are deleted or reordered by
            // sorting.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            View view = null;
            // Standard view-holder reuse: a new row inflates msg_item_detail and caches its three
            // child views in a tag; a recycled row reads them back.
            if (convertView == null) {
                holder = new Holder();
                view = View.inflate(MsgListActivity.this, R.layout.msg_item_detail, null);
                holder.avatar = (CircleNetworkImageView) view.findViewById(R.id.user_avatar);
                holder.userName = (EmojiconTextView) view.findViewById(R.id.occur_user_name);
                holder.msgInfo = (EmojiconTextView) view.findViewById(R.id.msg_info);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            ResfragMsg msg = msgList.get(position);

            User user = msg.occurUser;
            // A message without an occurring user is shown with a placeholder avatar and the
            // anonymous-user name.
            if(user==null){
                holder.avatar.setImageResource(R.drawable.user_img_unknown_user);
                holder.userName.setText(R.string.comment_anonymous_user);
            }else {
                String dSmallImgUrl = RemoteUtils.getImgDownUrls(user.coverPath);
                holder.avatar.setImageUrl(dSmallImgUrl);
                holder.userName.setText(StringUtils.phraseStr2EmojiText(msg.occurUser.getShowNickName()));
            }
            // The fragment title is wrapped in literal quotes around a colored bold span, for
            // example "Title" in bold green.
            StringBuilder fragTitle = new StringBuilder("\"");
            fragTitle.append("<font color=\"#00bbaa\"><strong>");
            fragTitle.append(StringUtils.phraseStr2EmojiText(msg.fragTitle));
            fragTitle.append("</strong></font>");
            fragTitle.append("\"");

            StringBuilder msgTitle = new StringBuilder();
            msgTitle.append("<font color=\"#00bbaa\">");
            msgTitle.append(StringUtils.phraseStr2EmojiText(msg.msg));
            msgTitle.append("</font>");
            // The two HTML pieces fill the resfrag_msg pattern as arguments {0} and {1} of
            // MessageFormat, and the result is parsed by Html.fromHtml into styled text.
            holder.msgInfo.setText(Html.fromHtml(MessageFormat.format(getString(R.string.resfrag_msg),fragTitle.toString(),msgTitle.toString())));

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every data change goes through here, so msgList stays sorted and lastId always
            // matches its last entry; an empty or null list resets lastId to -1.
            if(msgList!=null && msgList.size()>0) {
                Collections.sort(msgList);
                lastId = msgList.get(msgList.size() - 1).id;
            }else {
                lastId = -1;
            }
            super.notifyDataSetChanged();
        }

        class Holder {
            CircleNetworkImageView avatar;
            EmojiconTextView       userName;
            EmojiconTextView       msgInfo;
        }
    }
}
