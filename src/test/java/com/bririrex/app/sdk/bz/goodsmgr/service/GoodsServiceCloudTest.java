/*
 * Exercises GoodsService's shop calls against the CloudServer started by StorageServiceCloudTest:
 * listing prizes, saving and deleting receiver addresses, and creating and updating an order. The
 * first setUp starts the server and registers one prize through the admin helper, with id 7, a
 * gold price of 50 and 3 left. Both tests log on with their own accounts, so their address and
 * order lists start empty. The server is shared by the class and stopped in the AfterClass hook.
 */
package com.bririrex.app.sdk.bz.goodsmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The points shop through GoodsService against the cloud stand-in: prizes, a receiver address, an
 * order made and submitted as OrderActivity does it. The stand-in takes no payment: the order
 * stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsServiceCloudTest {
    private static CloudServer server;
    private GoodsService goods;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
            // The price is a JSON object held inside a JSON string, hence the double escaping.
            // getPrize later reads the gold value 50 from it.
            StorageServiceCloudTest.admin("goods/7", "{\"id\":7,\"name\":\"Mug\",\"type\":0,\"price\":\"{\\\"gold\\\":50}\",\"surplus\":3}");
        }
        goods = AppLib.getInstance().goodsService;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void anOrderForAPrizeIsMadeListedAndStaysUnpaid() {
        StorageServiceCloudTest.logon(server, "13500000001");
        List<GoodsInfo> prizes = goods.queryPrizes();
        assertEquals("Mug", prizes.get(0).name);
        // getPrize returns an array whose first element is the gold price 50 from the registered
        // record.
        assertEquals(50, goods.queryGoodsById(7).getPrize()[0]);

        ReceiverAddr addr = new ReceiverAddr();
        addr.recipient = "Li Lei";
        addr.location = "1 Lake Road";
        addr.phoneNo = "13500000001";
        ReceiverAddr saved = goods.addOrUpdateAddr(addr);
        // A saved address comes back from the server with a positive id, and the service's address
        // list then holds exactly that one.
        assertTrue(saved.id > 0);
        assertEquals(1, goods.queryReceiverAddrs().size());

        OrderInfo order = goods.saveOrder(7, OrderInfo.PRIZE_ORDER);
        // A freshly saved order starts in the ORDER_GENERATE state and carries the prize's name in
        // its goldItem list.
        assertEquals(OrderInfo.ORDER_GENERATE, order.status);
        assertEquals("Mug", order.goldItem.get(0).name);
        // OrderActivity: address, remark, status "paid", then the server's answer
        order.receiverAddr = saved;
        order.remark = "after six";
        // The client sets the paid status before updating, yet the server's answer still reports
        // the order as incomplete.
        order.status = OrderInfo.ORDER_ALREADY_PAY;
        SvrRstWrapper<OrderInfo> answer = goods.updateOrder(order);
        assertEquals(0, answer.faultNo);
        assertFalse(answer.obj.isOrderComplete());
        assertEquals("1 Lake Road", answer.obj.receiverAddr.location);

        List<OrderInfo> mine = goods.queryOrderList(OrderInfo.PRIZE_ORDER, 1, 20);
        assertEquals(1, mine.size());
        assertEquals(order.id, mine.get(0).id);
        // Orders are listed by type, so the prize order does not show under EXPENSE_GOLD.
        assertTrue(goods.queryOrderList(OrderInfo.EXPENSE_GOLD, 1, 20).isEmpty());
    }

    @Test
    public void aDeletedAddressLeavesTheCacheAndAFailedCallKeepsIt() {
        StorageServiceCloudTest.logon(server, "13500000002");
        // The list is queried first, so the receiverAddrs cache is filled before the add and the
        // update change it.
        goods.queryReceiverAddrs();
        ReceiverAddr addr = new ReceiverAddr();
        addr.recipient = "Han Meimei";
        addr.location = "1 Hill Street";
        long id = goods.addOrUpdateAddr(addr).id;
        assertEquals(1, goods.receiverAddrs.size());
        addr.id = id;
        addr.location = "2 Hill Street";
        // An address that already has an id is updated in place: the cache keeps one entry, now
        // with the new location.
        goods.addOrUpdateAddr(addr);
        assertEquals(1, goods.receiverAddrs.size());
        assertEquals("2 Hill Street", goods.receiverAddrs.get(0).location);

        // Deleting an unknown id returns -1 and leaves the cache unchanged; deleting the real id
        // returns 0 and removes the entry.
        assertEquals(-1, goods.deleteReceiverAddr(id + 1000));
        assertEquals(1, goods.receiverAddrs.size());
        assertEquals(0, goods.deleteReceiverAddr(id));
        assertTrue(goods.receiverAddrs.isEmpty());
        // An unknown goods id gives null rather than an empty object.
        assertEquals(null, goods.queryGoodsById(12345));
    }
}
