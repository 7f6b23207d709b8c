/*
 * Shows an order confirmation screen with the goods list, the total gold cost, the receiver
 * address and a remark field, and submits the order to the goods service. onCreate reads either an
 * order or a goods list from the intent, depending on EXTRA_FLAG. It then binds the adapter and
 * shows the default address. onResume re-selects the address that matches tempLocId, and a result
 * from the address picker replaces it. Submitting checks that an address is set, disables the
 * button and fills in the remark and status in the background. On success it deducts gold for
 * exchange orders and opens OrderCompleteActivity; on failure it re-enables the button and shows a
 * toast.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends AbsActionbarActivity implements View.OnClickListener{

    /**
     * Key read from the address picker's result intent in onActivityResult.
     */
    public static final String EXTRA_ADDR    = "extra_addr";
    /**
     * Key of the OrderInfo parcelable read for prize orders and goods-list orders.
     */
    public static final String EXTRA_ORDER     = "extra_order";
    /**
     * Key of the int that decides how initBundleData reads the intent. A missing extra gives 0,
     * which loads nothing.
     */
    public static final String EXTRA_FLAG      = "extra_flag";
    /**
     * Key of the GoodsInfo array list used by gold-exchange orders.
     */
    public static final String EXTRA_GOODS_LIST = "extra_goods_list";
    /**
     * 积分抽奖
     */
    public static final int    FLAG_PRIZE_ORDER        = 101;
    /**
     * 积分商城兑换
     */
    public static final int    FLAG_GOODSEXCHANGE_ORDER        = 102;
    /**
     *  商品列表多选入订单
     */
    public static final int   FLAG_GOODSLIST_ORDER   = 103;
    
    private Context            context;
    private ActionBar          actionBar;             
    private ListView           orderListView;
    private TextView           receiverNameTv;
    private TextView           receiverLocTv;
    private TextView           receiverPhoneTv;
    private LinearLayout       detailAddrLayout;
    private LinearLayout       addLocLayout;
    private LinearLayout       addrLayout;
    private TextView           totalGolds;
    private TextView           exchangeOrder;
    /**
     * The order being built. It stays null for an unknown flag, and then updateAddrAndData only
     * changes the views.
     */
    private OrderInfo          orderInfo;
    /**
     * Latest trimmed text of the remark field, written by the adapter's TextWatcher. setupData
     * copies it into the order only when it is not empty.
     */
    private String             remarks;  
    private OrderAdapter       orderAdapter;
    /**
     * Holds one of the FLAG_ constants, or 0. updateUserGold deducts gold only for
     * FLAG_GOODSEXCHANGE_ORDER.
     */
    private int                extra_flag = 0;
    /**
     * Goods that are listed and summed. The intent's list can replace it with null, so every
     * reader checks for null.
     */
    private List<GoodsInfo>    goodsList = new ArrayList<GoodsInfo>();;
    /**
     * 临时记录当前用户选择的地址id
     */
    private long                tempLocId = -1;
    /**
     * 收货地址联动连接符
     */
    private static final String SPLIT    = "-";
    private static final String TAG="OrderActivity";
    /**
     * Request code that routes the address picker's result back to onActivityResult.
     */
    public static final int ADDR_REQUEST = 7;
    
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        context = this;
        initView();
        // Must run before initData and updateView, because the adapter and the gold total read
        // goodsList and the default address is stored into orderInfo.
        initBundleData();
        initData();
        initListener();
        // Runs after initView, because it writes into the address and total views.
        updateView();
        initActionBar();
    }
    
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.order_title));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        //收货地址
        case R.id.addr_layout:
            intent = new Intent(OrderActivity.this, ReceiverLocListActivity.class);
            // SINGLE_TOP reuses the picker if it is already on top instead of stacking another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, ADDR_REQUEST);
            break;
        //提交订单
        case R.id.exchange_order_btn:
            if (checkData()) {
                // The button is disabled before the async submit so a second tap cannot send the
                // order twice. submitOrder re-enables it only on failure.
                exchangeOrder.setEnabled(false);
                submitOrder();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        addLocLayout = (LinearLayout)findViewById(R.id.add_loc_layout);
        totalGolds = (TextView)findViewById(R.id.total_golds);
        exchangeOrder = (TextView)findViewById(R.id.exchange_order_btn);
        orderListView = (ListView)findViewById(R.id.order_list);
        detailAddrLayout = (LinearLayout)findViewById(R.id.detail_addr_layout);
        receiverNameTv = (TextView)findViewById(R.id.receiver_name);
        receiverLocTv = (TextView)findViewById(R.id.receiver_loc);
        receiverPhoneTv = (TextView)findViewById(R.id.receiver_phone);
        addrLayout = (LinearLayout)findViewById(R.id.addr_layout);
        
    }

    
    /**
     * 初始化数据
     */
    private void initData() {
        orderAdapter = new OrderAdapter(this);
        orderListView.setAdapter(orderAdapter);
    }
    
    /**
     * 初始化监听器
     */
    private void initListener() {
        addrLayout.setOnClickListener(this);
        exchangeOrder.setOnClickListener(this);
    }
    
    /**
     * 获取Intent数据
     */
    private void initBundleData() {
        // Without the extra the flag is 0 and the switch falls through to default. That leaves
        // orderInfo null and goodsList empty.
        extra_flag = getIntent().getIntExtra(EXTRA_FLAG, 0);
        switch (extra_flag) {
            case FLAG_PRIZE_ORDER:
            case FLAG_GOODSLIST_ORDER:
                OrderInfo order = getIntent().getParcelableExtra(EXTRA_ORDER);
                orderInfo = order;
                // The order's own goods replace the empty default list only when they are present.
                if(order.goldItem!=null){
                    goodsList = order.goldItem;//商品信息
                }
                if(order.receiverAddr!=null){
                    // Remembers the order's address id so that updateLoc in onResume selects it
                    // again from the service list.
                    tempLocId = order.receiverAddr.id;
                }
                break;
            //积分商城兑换
            case FLAG_GOODSEXCHANGE_ORDER:
                // This list comes straight from the intent and may be null; getTotalGold and the
                // adapter handle null.
                goodsList = getIntent().getParcelableArrayListExtra(EXTRA_GOODS_LIST);
                orderInfo = new OrderInfo();
                orderInfo.goldItem = goodsList;
                orderInfo.type = 1;
                break;
            default:
                break;
        }
        
    }
    
    
    /**
     * 获取用户共花费积分数
     */
    private String getTotalGold() {
       // Sums the first entry of each item's getPrize() array. For example, items costing 30 and
       // 20 give "50", and a null list gives "0".
       int goldTotal = 0;
       if(goodsList!=null){
           for (GoodsInfo good : goodsList) {
               goldTotal += good.getPrize()[0];
           }
       }
        return goldTotal+"";
    }
    
    /**
     * 设置数据
     */
    private void setupData() {
        // An empty remark leaves any remark already on the order untouched.
        if(!StringUtils.isEmpty(remarks)){
            orderInfo.remark = remarks;
        }
        // 订单状态
        orderInfo.status = 3;
    }
    
    /**
     * 提交订单
     */
    private void submitOrder(){

            // setupData runs inside doInBackground, so the remark and status are written into the
            // order just before the service call, off the UI thread.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SvrRstWrapper<OrderInfo>>() {
                protected SvrRstWrapper<OrderInfo> doInBackground(Object... params) {
                    setupData();
                    return AppLib.getInstance().goodsService.updateOrder(orderInfo);
                }

                protected void onPostExecute(final SvrRstWrapper<OrderInfo> result) {
                    // A non-null obj means an order came back. Otherwise, a faultNo of 0 shows the
                    // order-failure toast and any other value shows the network-error toast.
                    if(result.obj!=null){
                        //更新用户积分并跳转到订单完成界面
                        updateUserGold(result.obj);
                        Intent intent = new Intent(OrderActivity.this, OrderCompleteActivity.class);
                        intent.putExtra(OrderCompleteActivity.EXTRA_ORDER, (Parcelable) result.obj);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }else{
                       exchangeOrder.setEnabled(true);
                       if(result.faultNo==0){
                           VToast.makeShort(R.string.order_num_fail_text);
                       }else{
                           VToast.makeShort(R.string.svr_network_err);
                       }
                    }
                    
                }
            });
    }
    
    /**
     *更新用户的兑换后的积分余额
     * @param updateOrderResult
     */
    private void updateUserGold(OrderInfo updateOrderResult) {
        //减掉用户积分
        if(updateOrderResult!=null && updateOrderResult.goldItem!=null){
            // Sums the goods of the returned order, not goodsList, in the same way as
            // getTotalGold. For example, spending 50 turns a balance of 200 into 150. Prize orders
            // and goods-list orders leave the balance unchanged.
            int goldTotal = 0;
            for (GoodsInfo good : updateOrderResult.goldItem) {
                goldTotal += good.getPrize()[0];
            }
            User user = AppLib.getInstance().userMgr.getUser();
            if (extra_flag == FLAG_GOODSEXCHANGE_ORDER) {
                user.grade.gold = user.grade.gold-goldTotal ;
            }
        }
      
    }
    
    /**
     * 检测数据是否合法
     */
    private boolean checkData() {
        //检测地址
        if(orderInfo.receiverAddr==null){
            // The address is the only field checked before submitting.
            VToast.makeShort(R.string.order_loc_toast);
            return false;
        }
        return true;
    }

    /**
     * 更新总积分数控件
     */
    private void updateTotalGoldView(){
        totalGolds.setText(getTotalGold());
    }
    
    /**
     * 更新VIew
     */
    private void updateView() {
        updateTotalGoldView();
        updateDefaultLocView();
    }
    
    /**
     * 刷新默认收货地址
     */
    private void updateDefaultLocView() {
        // Takes the first address flagged as default in the service's cached list. When there is
        // none, the address views keep their current state.
        List<ReceiverAddr> receiverAddrs =  AppLib.getInstance().goodsService.receiverAddrs;
        if(receiverAddrs!=null && !receiverAddrs.isEmpty()){
            for (ReceiverAddr receiverAddr : receiverAddrs) {
                if(receiverAddr.isDefaultLoc()){
                    updateAddrAndData(receiverAddr);
                    break;
                }
            }
        }
    }
    
    /**
     * 刷新LOC信息
     */
    private void updateLoc(){
        // Runs on every resume, after the default pick in onCreate. An address matching tempLocId
        // replaces the current one. When nothing matches, for example while tempLocId is still -1,
        // the current address stays. An empty or missing list clears it.
        List<ReceiverAddr> receiverAddrs =  AppLib.getInstance().goodsService.receiverAddrs;
        if(receiverAddrs!=null && !receiverAddrs.isEmpty()){
           for (ReceiverAddr receiverAddr : receiverAddrs) {
            if(receiverAddr.id==tempLocId){
                updateAddrAndData(receiverAddr);
                break;
               }
           }
        }else{
          updateAddrAndData(null);
        }
       
    }
    
   /**
    * 更新地址和相关数据信息
    * @param receiverAddr
    */
   private void updateAddrAndData(ReceiverAddr receiverAddr){
       // Null clears the order's address and swaps in the add-address layout, so checkData then
       // blocks submission.
       if(receiverAddr==null){
           if(orderInfo!=null){
               orderInfo.receiverAddr = receiverAddr;
           }
           addLocLayout.setVisibility(View.VISIBLE);
           detailAddrLayout.setVisibility(View.GONE);
       }else{
           if(orderInfo!=null){
               orderInfo.receiverAddr = receiverAddr;
           }
           addLocLayout.setVisibility(View.GONE);
           detailAddrLayout.setVisibility(View.VISIBLE);
           // The recipient and location are placed into localized format strings before they are
           // shown.
           String receiverNamre = String.format(getString(R.string.order_receiver_name), receiverAddr.recipient);
           String receiverloc= String.format(getString(R.string.order_loc), receiverAddr.location);
           receiverNameTv.setText(StringUtils.isEmpty(receiverNamre)?"":receiverNamre);
           receiverPhoneTv.setText(StringUtils.isEmpty(receiverAddr.phoneNo)?"":receiverAddr.phoneNo);
           // Hyphens are stripped from the formatted text for display, so "A-B-C" shows as "ABC".
           receiverLocTv.setText(StringUtils.isEmpty(receiverloc)?"":receiverloc.replaceAll(SPLIT, ""));
       }
   }
    /**
     * Lists goodsList with each item's cover, name, gold cost and prize flag, plus the order's
     * validity dates. Rows are reused through ViewHolder tags.
     */
    private class OrderAdapter extends BaseAdapter {
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            // A null list yields an empty list view instead of an exception.
            if (goodsList == null)
                return 0;
            else
                return goodsList.size();
        }

        public GoodsInfo getItem(int position) {
            return goodsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsInfo goods = null;
            View view = null;
            ViewHolder holder = null;
            // New rows are inflated and their child views cached in a holder. Recycled rows reuse
            // the holder from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_order_layout, null);
                //商品相关
                holder.coverImage = (VNetworkImageView)view.findViewById(R.id.order_good_iv);
                holder.goodsName = (TextView)view.findViewById(R.id.goods_name);
                holder.goodsPrize = (TextView)view.findViewById(R.id.goods_prize);
                holder.expiryDate = (TextView)view.findViewById(R.id.goods_expiry_date);
                holder.prizeFlag = (ImageView)view.findViewById(R.id.flag_prize_iv);

                //备注
                holder.remarkEdit = (EmojiconEditText)view.findViewById(R.id.order_remark_edit);
                // The remark watcher is attached only when a row is first inflated, so recycled
                // rows do not collect extra watchers. Every row writes to the same remarks field.
                updateRemarks(holder);

                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            //更新所有的信息
            goods = getItem(position);
            //名字
            updateGoodsName(holder, goods);
            //积分花费数
            updatePrize(holder,goods);
            //是否免费
            updatePrizeFlag(holder,goods);
            //可享时间
            updateDate(holder);
            return view;
        }

        /**
         * 可享受优惠时间
         * @param holder
         */
        private void updateDate(ViewHolder holder) {
            // The dates are shown only when both start and end times are positive. Otherwise the
            // line is hidden but keeps its space.
            if(orderInfo==null){
                holder.expiryDate.setVisibility(View.INVISIBLE);
                return;
            }
            if(orderInfo.startTime>0 && orderInfo.endTime>0){
                holder.expiryDate.setVisibility(View.VISIBLE);
                String dateText =  String.format(getString(R.string.order_list_availdate_text),
                        TimeUtils.formatDate(orderInfo.startTime, false),
                        TimeUtils.formatDate(orderInfo.endTime, false));
                holder.expiryDate.setText(dateText);
            }else{
                holder.expiryDate.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 免费使用标图标
         * @param holder
         * @param goods
         */
        private void updatePrizeFlag(ViewHolder holder, GoodsInfo goods) {
            // INVISIBLE rather than GONE keeps the row layout the same with or without the flag.
            if(goods.isPrize()){
                holder.prizeFlag.setVisibility(View.VISIBLE);
            }else{
                holder.prizeFlag.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 备注
         * @param holder
         */
        private void updateRemarks(ViewHolder holder) {
          // The watcher captures this holder and, after each change, stores the trimmed content in
          // remarks. The last edited row wins.
          holder.remarkEdit.addTextChangedListener(new TextWatcher() {
              
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed remark as the edit text codes it, emoji included.
                remarks = holder.remarkEdit.getString().trim();
            }
        });
            
        }

        /**
         * 消耗的金币数
         * @param holder
         * @param goods
         */
        private void updatePrize(ViewHolder holder, GoodsInfo goods) {
            // Shows only the first value of getPrize(), the same value that the totals sum.
            String gloldAllNum = goods.getPrize()[0] + "";
            holder.goodsPrize.setText(String.format(getString(R.string.gold_num_text), gloldAllNum));
        }

        /**
         * 商品名字和图片
         * @param holder
         * @param goods
         */
        private void updateGoodsName(ViewHolder holder, GoodsInfo goods) {
            // 商品名称
            holder.goodsName.setText(goods.name);
            // The image URL is set only when a cover path exists; otherwise the view keeps
            // whatever it showed before.
            if(!StringUtils.isEmpty(goods.coverPath)){
                // 商品图片
                holder.coverImage.setImageUrl(RemoteUtils.getImgDownUrls(goods.coverPath));
            }
        }

    }
    
    /**
     * Holds one row's child views and is stored as the row's tag, so getView skips findViewById on
     * reuse.
     */
    static class ViewHolder {
        VNetworkImageView coverImage;
        TextView          goodsName;
        TextView          goodsPrize;
        TextView          expiryDate;
        EmojiconEditText  remarkEdit;
        ImageView         prizeFlag;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current address untouched.
        if (resultCode != RESULT_OK)
            return;
        // 收货地址
        if (requestCode == ADDR_REQUEST) {
            //设置当前地址id
            ReceiverAddr receiverAddr = data.getParcelableExtra(EXTRA_ADDR);
            // Storing the id lets updateLoc, which runs in onResume after this result arrives,
            // keep the same address.
            tempLocId = receiverAddr.id;
            updateAddrAndData(receiverAddr);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the address on every return to the screen, because the cached address list may
        // have changed meanwhile.
        updateLoc();
    }
    
}
