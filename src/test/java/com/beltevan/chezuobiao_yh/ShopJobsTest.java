/*
 * Exercises the car-coin shop through its screens against the server's user record, whose _cart,
 * _shop_orders and chebi fields the tests seed and then check. Goods reach the cart either from
 * the product screen or by posting the same calls the app makes. Checkout submits an order first
 * and asks for the pay password after. Paying moves the order from status 0 to 1 and takes the
 * coins. paidOrder builds that paid state by calls alone so the order-list test starts from it;
 * receipt then moves the order to 2 and a submitted review to 3.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The car-coin shop: the cart, checkout paid in car coins with the pay password, the orders and their reviews. */
public class ShopJobsTest extends Jobs {

    private static final String PHONE = "13800000001";

    @Test
    public void cart() {
        JSONObject user = loggedIn(PHONE);
        Productdetails charger = open(Productdetails.class, "id", "2001", "is_roll", "0");
        click(charger, R.id.addche);
        // The cart badge climbs to 1 here and to 2 once the second product is added.
        waitFor(() -> "1".equals(text(charger, R.id.num_tv_car)));
        Productdetails scent = open(Productdetails.class, "id", "2003", "is_roll", "0");
        click(scent, R.id.addche);
        waitFor(() -> "2".equals(text(scent, R.id.num_tv_car)));

        click(scent, R.id.goshop);
        ShoppingCarActivity cart = next(scent, ShoppingCarActivity.class);
        waitFor(() -> shown(cart).contains("车载充电器"));
        // rows is the server's cart array; the checks below read it after each change.
        JSONArray rows = user.getJSONArray("_cart");
        ListView lv = cart.findViewById(R.id.shopping_car_lv);
        // The add button on the first row raises that row's count on the server to 2.
        lv.getChildAt(0).findViewById(R.id.item_shoppingcar_iv_add).performClick();
        waitFor(() -> "1400".equals(text(cart, R.id.shopping_car_tv_price)));
        assertEquals("2", rows.getJSONObject(0).getString("count"));

        // Delete mode, a row tap and the confirm button together leave only product 2003 in the
        // cart.
        click(cart, R.id.shopping_car_iv_delete);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        click(cart, R.id.delete_sure);
        waitFor(() -> !shown(cart).contains("车载充电器") && shown(cart).contains("汽车香薰")); // the cart as reloaded
        assertEquals(1, rows.size());
        assertEquals("2003", rows.getJSONObject(0).getString("goods_id"));
    }

    /**
     * With 1000 coins and no address, checkout first needs an address added through the address
     * screens. Paying then takes 800 coins, leaving 200, and empties the cart.
     */
    @Test
    public void checkout() {
        JSONObject user = loggedIn(PHONE);
        setPayPassword("123456");
        user.put("chebi", "1000"); // top-ups never complete: car coins put on the user directly
        post("User/addCart", "token", user.getString("token"), "id", "2001", "count", "1");
        ShoppingCarActivity cart = open(ShoppingCarActivity.class);
        waitFor(() -> shown(cart).contains("车载充电器"));
        click(cart, R.id.shopping_car_tv_jiesuan);
        ConfirmShoppingCarActivity confirm = next(cart, ConfirmShoppingCarActivity.class);
        // The confirm screen shows the coin balance and an address prompt, because no default
        // address exists yet.
        waitFor(() -> shown(confirm).contains("1000车币") && shown(confirm).contains("点击设置默认地址"));

        click(confirm, R.id.confirm_shoppingcar_ll_dizhi);
        ShouHuoRenActivity addresses = next(confirm, ShouHuoRenActivity.class);
        click(addresses, R.id.shou_huo_btn_add_address);
        EditShouHuoRenActivity edit = next(addresses, EditShouHuoRenActivity.class);
        type(edit, R.id.edit_add_et_name, "张三");
        type(edit, R.id.edit_add_et_phone, "13900000000");
        type(edit, R.id.edit_add_et_address, "杭州市西湖区文三路1号");
        click(edit, R.id.edit_add_btn_save);
        waitFor(edit::isFinishing);
        back(edit, addresses);
        waitFor(() -> shown(addresses).contains("文三路1号"));
        click(addresses, R.id.shou_huo_ren_iv_back);
        back(addresses, confirm);
        waitFor(() -> shown(confirm).contains("张三"));

        // The submit toast comes first; the pay password is asked only once the order exists.
        click(confirm, R.id.shopping_car_tv_jiesuan);
        waitFor(() -> toast().equals("订单提交成功"));
        payPassword("123456");
        waitFor(confirm::isFinishing);
        assertEquals("支付成功", toast());
        JSONObject order = user.getJSONArray("_shop_orders").getJSONObject(0);
        assertEquals("1", order.getString("status"));
        assertEquals("张三", order.getJSONObject("address").getString("name"));
        // 1000 - 800 = 200: the charger's price is taken from chebi.
        assertEquals("200", user.getString("chebi"));
        assertTrue(user.getJSONArray("_cart").isEmpty());
        CheBiDingdan orders = next(confirm, CheBiDingdan.class);
        waitFor(() -> shown(orders).contains("车载充电器"));
    }

    /**
     * 500 coins are below the charger's 800. A wrong pay password is refused, then the right one
     * is refused for lack of coins, and the order stays at status 0 with the coins untouched.
     */
    @Test
    public void checkoutRefusals() {
        JSONObject user = loggedIn(PHONE);
        setPayPassword("123456");
        user.put("chebi", "500"); // top-ups never complete: car coins put on the user directly
        String token = user.getString("token");
        post("User/addAddress", "token", token, "name", "张三", "phone", "13900000000", "detail", "文三路1号");
        post("User/addCart", "token", token, "id", "2001", "count", "1");
        String row = user.getJSONArray("_cart").getJSONObject(0).getString("id");
        // Opening the confirm screen with a cart row's id checks out that row alone, without the
        // cart screen.
        ConfirmShoppingCarActivity confirm = open(ConfirmShoppingCarActivity.class, "id", row);
        waitFor(() -> shown(confirm).contains("张三") && shown(confirm).contains("车载充电器"));
        click(confirm, R.id.shopping_car_tv_jiesuan);
        waitFor(() -> toast().equals("订单提交成功"));
        wrongPayPasswordThen("654321", "123456");
        waitFor(() -> toast().equals("车币不足"));
        assertEquals("0", user.getJSONArray("_shop_orders").getJSONObject(0).getString("status"));
        assertEquals("500", user.getString("chebi"));
        assertFalse(confirm.isFinishing());
    }

    /** An order paid in car coins, as checkout leaves it (made here as the app's calls make it). */
    private static JSONObject paidOrder(JSONObject user) {
        // Each post is one checkout step: pay password, address, cart row, order with payment 1,
        // then Pay. The id from each answer feeds the next.
        String token = user.getString("token");
        user.put("chebi", "1000"); // top-ups never complete: car coins put on the user directly
        post("User/PayPassword", "token", token, "newpwd", "123456");
        String address = post("User/addAddress", "token", token, "name", "张三", "phone", "13900000000", "detail", "文三路1号")
                .getJSONObject("data").getString("id");
        post("User/addCart", "token", token, "id", "2001", "count", "1");
        String row = user.getJSONArray("_cart").getJSONObject(0).getString("id");
        String id = post("Order/submitOrder", "token", token, "addressid", address, "cart_id", row, "payment", "1")
                .getJSONObject("data").getJSONObject("order").getString("id");
        post("Order/Pay", "token", token, "id", id, "pay_password", "123456");
        return user.getJSONArray("_shop_orders").getJSONObject(0);
    }

    @Test
    public void coinShopOrders() {
        JSONObject order = paidOrder(loggedIn(PHONE));
        CheBiDingdan orders = open(CheBiDingdan.class);
        waitFor(() -> shown(orders).contains("车载充电器"));
        settle();
        AbsListView lv = list(orders, R.id.stop_listview);
        assertEquals(2, lv.getAdapter().getCount()); // the list's header row and the order, once
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        PingjialiebianActivity detail = next(orders, PingjialiebianActivity.class);
        assertTrue(shown(detail).contains("张三"));
        // On a paid order the bottom button confirms receipt, setting status 2; the same button
        // then offers the review.
        click(detail, R.id.shopping_car_tv_jiesuan);
        waitFor(() -> toast().equals("已收货"));
        assertEquals("2", order.getString("status"));
        assertEquals("提交评价", text(detail, R.id.shopping_car_tv_jiesuan)); // the received order can be reviewed at once
        // Leaving the detail raises a confirm dialog that must be accepted before the screen
        // finishes.
        click(detail, R.id.shopping_car_iv_back);
        assertTrue(clickText(dialog(), "确定"));
        waitFor(detail::isFinishing);
        back(detail, orders);
        settle();
        // The txtwei tab lists received orders waiting for a review; it again holds the header row
        // and this one order.
        click(orders, R.id.txtwei);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        settle();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        PingjialiebianActivity review = next(orders, PingjialiebianActivity.class);
        ListView goods = review.findViewById(R.id.shopping_car_lv);
        // Each goods row has its own review button; row 0 is the charger.
        goods.getChildAt(0).findViewById(R.id.gopj).performClick();
        MyPingjia write = next(review, MyPingjia.class);
        // zhongpin gives service 2 and the fourth star gives speed 4, as the stored comment shows
        // at the end.
        click(write, R.id.zhongpin);
        click(write, R.id.to_comment_star_iv4);
        type(write, R.id.spedit, "充电很快");
        click(write, R.id.xin_btn);
        back(write, review);
        // The written review now shows on the row as one to change; the bottom button then submits
        // it.
        waitFor(() -> shown(review).contains("修改评价"));
        click(review, R.id.shopping_car_tv_jiesuan);
        waitFor(() -> toast().equals("提交成功"));
        // After submission the order reaches status 3, and the comment list for product 2001
        // returns the content and both scores.
        assertEquals("3", order.getString("status"));
        JSONObject comment = post("Shop/commentLists", "id", "2001").getJSONArray("data").getJSONObject(0);
        assertEquals("充电很快", comment.getString("content"));
        assertEquals("2", comment.getString("service"));
        assertEquals("4", comment.getString("speed"));
    }
}
