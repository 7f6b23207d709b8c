/*
 * Wraps the goods and address network calls and keeps their results in public fields that callers
 * read directly: the address list, the order list, the last saved order and the raw prizes JSON.
 * Each call checks the wrapper's faultNo and treats 0 as success. Only on success does it update
 * the matching cache; on failure the cache stays as it was. The lifecycle hooks and msgArrival do
 * nothing, so the caches fill only as these methods are called.
 */
package com.bririrex.app.sdk.bz.goodsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.goodsmgr.dao.AddressNao;
import com.bririrex.app.sdk.bz.goodsmgr.dao.GoodsNao;
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GoodsService extends AbsService implements IMsgObserver {

    /**
     * queryReceiverAddrs always asks for page 1 with 20 entries, so only the first 20 addresses
     * reach the cache.
     */
    private static final int PAGENUM = 1;
    private static final int PAGESIZE = 20;

    public List<ReceiverAddr> receiverAddrs = new ArrayList<>();
    public List<OrderInfo> orderInfos = new ArrayList<>();
    /* 用于缓存未完成订单 */
    public OrderInfo unCompletedOrder;
    /* 奖品 json 缓存 */
    public String prizesJson;


    private GoodsNao goodsNao = new GoodsNao();
    private AddressNao receiverAddrNao = new AddressNao();

    public GoodsService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {

    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        return false;
    }

    /**
     * Saves on the server and merges the returned copy into receiverAddrs: a cached id is replaced
     * in place and a new id is appended. The result is wrapper.obj even when faultNo is non-zero,
     * and a null argument returns null without a call.
     */
    public ReceiverAddr addOrUpdateAddr(ReceiverAddr receiverAddr) {
        if (receiverAddr == null) return null;
        SvrRstWrapper<ReceiverAddr> wrapper = receiverAddrNao.addOrupdateAddrs(receiverAddr);
        if (wrapper.faultNo == 0) {
            receiverAddr = wrapper.obj;
            if (receiverAddrs.isEmpty()) {
                receiverAddrs.add(receiverAddr);
            } else {
                // contains goes through ReceiverAddr.equals, which compares id only, so this finds
                // the entry the loop then replaces by the same id.
                if (receiverAddrs.contains(receiverAddr)) {
                    for (int i = 0; i < receiverAddrs.size(); i++) {
                        ReceiverAddr addr = receiverAddrs.get(i);
                        if (receiverAddr.id == addr.id) {
                            receiverAddrs.set(i, receiverAddr);
                            break;
                        }
                    }
                } else {
                    receiverAddrs.add(receiverAddr);
                }
            }
        }
        return wrapper.obj;
    }

    /**
     * A return of 0 is taken as success and removes the first cached address with that id. Any
     * other code leaves the cache alone and is passed back.
     */
    public int deleteReceiverAddr(long id) {
        int ret = receiverAddrNao.deleteReceiverAddrs(id);
        if (ret == 0) {
            for (Iterator<ReceiverAddr> iterator = receiverAddrs.iterator(); iterator.hasNext(); ) {
                ReceiverAddr receiverAddr = iterator.next();
                if (receiverAddr.id == id) {
                    iterator.remove();
                    break;
                }
            }
        }
        return ret;
    }

    public void quertPrizesJson() {
        SvrRstWrapper<String> wrapper = goodsNao.queryPrizesJson();
        if (wrapper.faultNo == 0)
            prizesJson = wrapper.obj;
    }

    public GoodsInfo queryGoodsById(long id) {
        SvrRstWrapper<GoodsInfo> wrapper = goodsNao.queryGoodsById(id);
        if (wrapper.faultNo == 0) {
            return wrapper.obj;
        }
        return null;
    }

    /**
     * type is passed last to queryOrderList (page, pageSize, type). On success the cache is
     * replaced by the server list, not merged. On failure an immutable empty list is returned and
     * the old cache is kept.
     */
    public List<OrderInfo> queryOrderList(int type, int page, int pageSize) {
        SvrRstWrapper<List<OrderInfo>> wrapper = goodsNao.queryOrderList(page, pageSize, type);
        if (wrapper.faultNo == 0) {
            orderInfos = wrapper.obj;
            return orderInfos;
        }
        return Collections.emptyList();
    }

    /**
     * On failure this returns null rather than an empty list, and the result is not cached.
     */
    public List<GoodsInfo> queryPrizes() {
        SvrRstWrapper<List<GoodsInfo>> wrapper = goodsNao.queryPrizes();
        if (wrapper.faultNo == 0) {
            return wrapper.obj;
        }
        return null;
    }

    public List<ReceiverAddr> queryReceiverAddrs() {
        // The same pattern as queryOrderList: the list is replaced on success, and a failure
        // returns Collections.emptyList() while the cache is kept.
        SvrRstWrapper<List<ReceiverAddr>> wrapper = receiverAddrNao.queryReceiverAddrs(PAGENUM, PAGESIZE);
        if (wrapper.faultNo == 0) {
            receiverAddrs = wrapper.obj;
            return receiverAddrs;
        }
        return Collections.emptyList();
    }

    /**
     * @param id   奖品 银币兑换 id：银币的 id
     * @param type 0:奖品兑换 1：金币兑换
     */
    public OrderInfo saveOrder(long id, int type) {
        SvrRstWrapper<OrderInfo> wrapper = goodsNao.saveOrder(id, type);
        int ret = wrapper.faultNo;
        OrderInfo orderInfo = wrapper.obj;

        if (ret == 0) {
            // 更新同步内存数据
            for (int i = 0; i < orderInfos.size(); ++i) {
                OrderInfo order = orderInfos.get(i);
                if (orderInfo.id == order.id) {
                    orderInfos.set(i, orderInfo);
                    break;
                }
                if (i == orderInfos.size() - 1)
                    orderInfos.add(orderInfo);
            }
            // The saved order is kept as unCompletedOrder whatever its status.
            unCompletedOrder = orderInfo;
            return orderInfo;
        }
        return null;
    }

    /**
     * Returns the whole wrapper so callers can read faultNo. The cache merge repeats the id walk
     * from saveOrder, and unCompletedOrder is not touched here.
     */
    public SvrRstWrapper<OrderInfo> updateOrder(OrderInfo orderInfo) {
        SvrRstWrapper<OrderInfo> wrapper = goodsNao.updateOrder(orderInfo);
        int ret = wrapper.faultNo;
        orderInfo = wrapper.obj;
        if (ret == 0) {
            for (int i = 0; i < orderInfos.size(); ++i) {
                OrderInfo order = orderInfos.get(i);
                if (orderInfo.id == order.id) {
                    orderInfos.set(i, orderInfo);
                    break;
                }
                if (i == orderInfos.size() - 1)
                    orderInfos.add(orderInfo);
            }
        }
        return wrapper;
    }

}
