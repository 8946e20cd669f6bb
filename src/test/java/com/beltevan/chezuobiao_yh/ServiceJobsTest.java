/*
 * Drives the car-service flow through the app's screens against the server's user record, a JSON
 * object that the tests both seed and read back: balance, red packets in _cards, and orders in
 * _serve_orders. Each test logs a user in and puts money or a packet straight onto that record. It
 * then clicks, types and waits for the text shown, and finally checks the order's status code and
 * the balance. The codes seen here are 0 unpaid, 1 paid, 3 reviewed and 6 refund applied. Paying
 * from the balance needs the pay password set first.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Car services near the user: search, the shop, orders paid from the balance with a red packet, refund, review. On a
 * phone-sized screen: on Robolectric's default one (470dp high) the shop screen leaves its service lists no height.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ServiceJobsTest extends Jobs {

    private static final String PHONE = "13800000002";

    /** The home tab locates the user, as on every start; the shop screen reads the position it saves. */
    private static void located() {
        open(MainActivity.class);
        // Without settling, the position may not be saved yet when a shop screen opens next.
        settle();
    }

    /**
     * Starts with a balance of 100 and a 10-yuan packet; the total shown is 15.00, so paying
     * leaves 100 - 15 = 85, and the refund restores 100.
     */
    @Test
    public void serviceOrderWithARedPacketThenRefund() {
        JSONObject user = loggedIn(PHONE);
        setPayPassword("123456");
        user.put("balance", "100"); // top-ups never complete: money put on the balance directly
        post("Subsidy/exchange", "token", user.getString("token"), "code", "HB10"); // a 10-yuan red packet
        located();

        O2oSeaching search = open(O2oSeaching.class);
        settle();
        type(search, R.id.seach_edit, "洗车");
        click(search, R.id.sure);
        AbsListView results = list(search, R.id.seach_listview);
        // The wait is for all five results; settle then lays the rows out so getChildAt returns
        // views.
        waitFor(() -> results.getAdapter().getCount() == 5);
        settle();
        assertTrue(shown(search).contains("普通洗车（五座）\n1.029公里"));
        assertEquals("普通洗车（SUV）", ((Seacho2o) results.getItemAtPosition(4)).getTitle()); // the farther shop last
        results.performItemClick(results.getChildAt(1), 1, 1);
        Shopsdeails shop = next(search, Shopsdeails.class);
        waitFor(() -> shown(shop).contains("西湖快洁洗车店") && shown(shop).contains("普通洗车（五座）"));
        ListView services = shop.findViewById(R.id.fragment_lv_right);
        // The first row of the shop's right-hand service list opens the order screen for that
        // service.
        services.performItemClick(services.getChildAt(0), 0, 0);
        Order_o2o order = next(shop, Order_o2o.class);
        waitFor(() -> text(order, R.id.yuee).equals("￥100"));
        click(order, R.id.xianjinhb);
        MoneyHb packets = next(order, MoneyHb.class);
        ListView mine = packets.findViewById(R.id.hb_listview);
        // The one row is the HB10 packet exchanged above; tapping it and going back applies it to
        // the order.
        waitFor(() -> mine.getChildCount() == 1);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        back(packets, order);
        assertEquals("订单合计15.00元，提交订单", text(order, R.id.chongzhi_btn_confirm));
        // Chooses payment from the balance, which is why the pay password is asked for next.
        order.findViewById(R.id.dingdan_yuee).performClick();
        click(order, R.id.chongzhi_btn_confirm);
        payPassword("123456");
        waitFor(order::isFinishing);
        assertEquals("现金余额支付成功！", toast());
        JSONObject paid = user.getJSONArray("_serve_orders").getJSONObject(0);
        assertEquals("1", paid.getString("status"));
        assertEquals("15.00", paid.getString("totalprice"));
        assertEquals("85", user.getString("balance"));

        O2oDingdan orders = next(order, O2oDingdan.class);
        AbsListView rows = list(orders, R.id.stop_listview);
        // Two rows are the list's header row and this order, so position 1 is the order.
        waitFor(() -> rows.getChildCount() == 2);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        O2odingdandeail detail = next(orders, O2odingdandeail.class);
        assertNotNull(((ImageView) detail.findViewById(R.id.imagok)).getDrawable());
        click(detail, R.id.shopping_car_tv_jiesuan);
        O2o_tuikuan refund = next(detail, O2o_tuikuan.class);
        click(refund, R.id.tuikuan_btn_confirm);
        // Accepts the confirmation dialog raised by the refund screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(refund, R.id.tuikuan_btn_confirm).equals("已申请"));
        // The refund sets status 6 and returns the 15: 85 + 15 = 100.
        assertEquals("6", paid.getString("status"));
        assertEquals("100", user.getString("balance"));
        click(refund, R.id.back_img);
        back(refund, orders);
        waitFor(() -> rows.getChildCount() == 1); // no longer among the unused orders
    }

    /**
     * A packet worth 30 covers a 25.00 order whole, so the total drops to 0 and paying asks for no
     * pay password.
     */
    @Test
    public void serviceOrderPaidWholeByARedPacket() {
        JSONObject user = loggedIn(PHONE);
        post("Subsidy/exchange", "token", user.getString("token"), "code", "HB10");
        user.getJSONArray("_cards").getJSONObject(0).put("money", "30"); // a packet above the price
        // Opens the order screen directly for shop 401 at 25.00, skipping search; num is left
        // empty.
        Order_o2o order = open(Order_o2o.class, "shopid", "401", "money", "25.00", "num", "");
        waitFor(() -> shown(dialog()).contains("该订单满足用红包抵扣全额现金")); // the screen offers the packet itself
        assertTrue(clickText(dialog(), "确定"));
        waitFor(() -> text(order, R.id.chongzhi_btn_confirm).equals("订单合计0元，提交订单"));
        click(order, R.id.chongzhi_btn_confirm);
        waitFor(order::isFinishing);
        assertEquals("红包支付成功", toast());
        assertEquals("1", user.getJSONArray("_serve_orders").getJSONObject(0).getString("status"));
    }

    /**
     * Submitting without choosing the balance goes to online payment, which leaves the order
     * unpaid. It is then paid from the balance via the order list, marked used through a server
     * call, and reviewed.
     */
    @Test
    public void unpaidServiceOrderPaidLaterThenUsedAndReviewed() {
        JSONObject user = loggedIn(PHONE);
        setPayPassword("123456");
        user.put("balance", "100"); // top-ups never complete: money put on the balance directly
        Order_o2o order = open(Order_o2o.class, "shopid", "401", "money", "25.00", "num", "");
        waitFor(() -> text(order, R.id.chongzhi_btn_confirm).equals("订单合计25.0元，提交订单"));
        click(order, R.id.chongzhi_btn_confirm);
        // The order exists on the server before the payment answer comes back; its object is kept
        // to follow its status.
        waitFor(() -> user.containsKey("_serve_orders"));
        settle();
        JSONObject made = user.getJSONArray("_serve_orders").getJSONObject(0);
        waitFor(() -> toast().equals("支付已取消")); // the signed order reached Alipay, whose stand-in answers unpaid
        assertEquals("0", made.getString("status")); // Alipay never completes: the order stays unpaid

        O2oDingdan orders = open(O2oDingdan.class);
        click(orders, R.id.txtScience);
        AbsListView rows = list(orders, R.id.stop_listview);
        waitFor(() -> rows.getChildCount() == 2);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        O2odingdandeail detail = next(orders, O2odingdandeail.class);
        // On an unpaid order the detail's bottom button opens Order_o2o again to pay it.
        click(detail, R.id.shopping_car_tv_jiesuan);
        Order_o2o pay = next(detail, Order_o2o.class);
        waitFor(() -> text(pay, R.id.yuee).equals("￥100"));
        pay.findViewById(R.id.dingdan_yuee).performClick();
        click(pay, R.id.chongzhi_btn_confirm);
        payPassword("123456");
        waitFor(pay::isFinishing);
        // Paid from the balance: status 1 and 100 - 25 = 75.
        assertEquals("1", made.getString("status"));
        assertEquals("75", user.getString("balance"));

        // The shop confirms the service was used when it scans the order's barcode; that is not in this app.
        post("Order/confirmReceipt", "token", user.getString("token"), "id", made.getString("id"));
        O2oDingdan after = next(pay, O2oDingdan.class);
        settle();
        // The txtwei tab lists used orders waiting for a review.
        click(after, R.id.txtwei);
        AbsListView used = list(after, R.id.stop_listview);
        waitFor(() -> used.getChildCount() == 2);
        used.performItemClick(used.getChildAt(1), 1, 1);
        O2odingdandeail usedDetail = next(after, O2odingdandeail.class);
        click(usedDetail, R.id.shopping_car_tv_jiesuan);
        MyPingjia write = next(usedDetail, MyPingjia.class);
        waitFor(() -> shown(write).contains("西湖快洁洗车店"));
        // The fourth star is the 4.0 score the shop shows at the end.
        click(write, R.id.to_comment_star_iv4);
        type(write, R.id.spedit, "洗得很干净");
        click(write, R.id.xin_btn);
        waitFor(write::isFinishing);
        assertEquals("评价成功", toast());
        // Status 3 once reviewed; the row then leaves the list of orders to review.
        assertEquals("3", made.getString("status"));
        back(write, after);
        waitFor(() -> used.getChildCount() == 1); // no longer among the orders to review

        located();
        Shopsdeails shop = open(Shopsdeails.class, "shopid", "301", "id", "401");
        waitFor(() -> shown(shop).contains("用户评论(1)") && shown(shop).contains("4.0分"));
        click(shop, R.id.settings_ll_xieyi);
        ShopEvaluate reviews = next(shop, ShopEvaluate.class);
        waitFor(() -> shown(reviews).contains("洗得很干净") && shown(reviews).contains("好评(1)"));
    }
}
