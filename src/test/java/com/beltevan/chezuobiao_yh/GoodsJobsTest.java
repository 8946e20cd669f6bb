/*
 * Checks the car-coin shop and the nearby-service screens against the backend the tests post to,
 * reading results as shown row text, toasts, cart and favourite counts from the server, and the
 * extras of started intents. List sizes go through count, which treats a list without an adapter
 * as empty, so a wait can begin before the first reply. reviewed prepares a second account's paid
 * and reviewed order for productPage. The three touch helpers send gestures that no click can
 * stand for: dragToSecondPage and pullDown work out the heights, and drag turns them into one
 * touch sequence.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.xinban.CarDuihuaning;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The car-coin shop's goods: categories and their lists, a product's page, search, favourites; nearby services. */
public class GoodsJobsTest extends Jobs {

    /**
     * A list that has no adapter yet counts as 0 instead of failing.
     */
    private static int count(AbsListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String cart(JSONObject user) {
        // The cart size as the server reports it, compared as a string.
        return post("User/getCartNumber", "token", user.getString("token")).getJSONObject("data").getString("cartcount");
    }

    @Test
    public void shopCategories() {
        JSONObject me = loggedIn("13800000001");
        ChebiShop shop = open(ChebiShop.class);
        AbsListView left = list(shop, R.id.fragment_lv_left), right = list(shop, R.id.fragment_lv_right);
        // Two categories load on the left, and two groups for the first category on the right.
        waitFor(() -> count(right) == 2);
        assertEquals(2, count(left));
        assertTrue(shown(row(right, 0)), shown(row(right, 0)).contains("汽车用品\n车载电器"));
        tap(left, 1);
        // Choosing the second category swaps the right column to its single group, and going back
        // restores the two.
        waitFor(() -> count(right) == 1);
        assertTrue(shown(row(right, 0)).contains("卡券兑换\n服务卡券"));
        tap(left, 0);
        waitFor(() -> count(right) == 2);
        // The click goes to the item view inside row 1 rather than the row itself, and opens a
        // goods list titled with that item.
        row(right, 1).findViewById(R.id.small_classify_ll_item).performClick();

        ShangpingActivity goods = next(shop, ShangpingActivity.class);
        assertEquals("车内饰品", text(goods, R.id.title_text));
        AbsListView rows = list(goods, R.id.stop_listview);
        // 1 + 2 is one extra row plus two goods, so the first goods is at position 1.
        waitFor(() -> count(rows) == 1 + 2);
        assertTrue(shown(row(rows, 1)).startsWith("汽车香薰 出风口款\n300\n原价：400元\n已兑30件"));
        // This control reorders the same two goods, putting a different one first.
        click(goods, R.id.txtScience);
        waitFor(() -> count(rows) == 1 + 2);
        assertTrue(shown(row(rows, 1)).startsWith("记忆棉头枕"));
        // Each add raises the cart badge by one; i is copied into n because the lambda needs an
        // effectively final value.
        for (int i = 1; i <= 3; i++) {
            row(rows, 1).findViewById(R.id.jiajia).performClick();
            String n = String.valueOf(i);
            waitFor(() -> n.equals(text(goods, R.id.gou_num)));
        }
        // The fourth add goes past the three in stock, so it is refused with a toast and the
        // server cart stays at 3.
        row(rows, 1).findViewById(R.id.jiajia).performClick();
        waitFor(() -> "记忆棉头枕库存不足".equals(toast()));
        assertEquals("3", cart(me));

        tap(rows, 1);
        Intent detail = shadowOf(goods).getNextStartedActivity();
        assertEquals("2004", detail.getStringExtra("id"));
        // A tap in this list passes is_roll "0", while productPage opens its page with "1".
        assertEquals("0", detail.getStringExtra("is_roll"));
    }

    /** Another owner exchanges goods for car coins and reviews them, as the app's order screens send it. */
    private static void reviewed(String phone, String goods, String review, String service) {
        // The account gets 5000 coins written straight into its server record, plus a pay
        // password, since the order is paid with both.
        String token = signUp(phone, "pass1234").getString("token");
        server.accounts.byPhone(phone).put("chebi", "5000"); // car coins: top-ups never complete
        post("User/paypassword", "token", token, "newpwd", "123456");
        // Orders one unit of the goods with payment 1, keeping the order id for paying and
        // reviewing.
        String order = post("Order/nowSubmitOrder", "token", token, "id", goods, "count", "1", "payment", "1")
                .getJSONObject("data").getJSONObject("order").getString("id");
        post("Order/Pay", "token", token, "id", order, "pay_password", "123456");
        JSONObject r = new JSONObject();
        r.put("goods_id", goods);
        r.put("content", review);
        r.put("speed", "5");
        r.put("service", service);
        // The review goes as a JSON array holding one object, and status code 0 is taken as the
        // server accepting it.
        assertEquals(0, post("Order/evaluate", "token", token, "order_id", order, "json_id", "[" + r + "]")
                .getJSONObject("status").getIntValue("code"));
    }

    /** Scrolls the product's first page to its end and pulls on, up onto the second page. */
    private static void dragToSecondPage(ViewGroup drag) {
        // The ScrollView is the first child of the layout's first child; scrolling it by its
        // content's height reaches the bottom, because ScrollView clamps the offset to its range.
        ScrollView first = (ScrollView) ((ViewGroup) drag.getChildAt(0)).getChildAt(0);
        first.scrollTo(0, first.getChildAt(0).getHeight());
        int h = drag.getHeight();
        // For an 800-pixel view the finger goes down at 790, moves to 760 and then 266, and lifts
        // at 200, an upward pull well past half the height.
        drag(drag, h - 10, h - 40, h / 3, h / 4);
    }

    /** Pulls a list at its top down, far enough to refresh it. */
    private static void pullDown(ViewGroup pull) {
        // 300 dp in pixels: 300 at density 1, 900 at density 3.
        float far = 300 * pull.getResources().getDisplayMetrics().density;
        // At density 1 this is down at 10, moves to 40 and 340, and up at 340.
        drag(pull, 10, 40, 40 + far, 40 + far);
    }

    /** A finger down at the first height, moved through the others, and lifted at the last, in the middle of the view. */
    private static void drag(ViewGroup view, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // The first height is the down event, the last is the up, and any between are moves;
            // with a single height only a down is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart in event time and sit at the view's horizontal middle; each
            // is recycled after dispatch, returning it to the pool obtain takes from.
            MotionEvent e = MotionEvent.obtain(0, i * 20, action, view.getWidth() / 2f, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void productPage() {
        // The second account's review has to exist before the page loads, so the page shows one
        // review under the masked phone.
        reviewed("13900000002", "2005", "洗得很干净", "3");
        JSONObject me = loggedIn("13800000001");
        Productdetails page = open(Productdetails.class, "id", "2005", "is_roll", "1");
        waitFor(() -> text(page, R.id.spname).equals("免费洗车券"));
        String shown = shown(page);
        assertTrue(shown, shown.contains("免费洗车券\n500\n500元\n有效期:30天\n使用:到店出示条码"));
        assertTrue(shown, shown.contains("商品评价(1)\n139****0002\n") && shown.contains("洗得很干净\n查看全部1条评论\n立即兑换"));
        click(page, R.id.soucang);
        waitFor(() -> "收藏成功".equals(toast()));
        // me reflects the server record, so the favourite count goes to 1 and back to 0 with the
        // two clicks.
        assertEquals("1", me.getString("collectgoodscount"));
        click(page, R.id.soucang);
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertEquals("0", me.getString("collectgoodscount"));

        // The description's URL is read only after the drag onto the second page.
        dragToSecondPage(page.findViewById(R.id.draglayout));
        String url = shadowOf((WebView) page.findViewById(R.id.vertical_fragment3_wv)).getLastLoadedUrl();
        assertTrue(url, page(url).contains("<h3>免费洗车券</h3><p>兑换后到我的卡券中查看"));

        click(page, R.id.yejiao);
        Evaluate reviews = next(page, Evaluate.class);
        AbsListView rows = list(reviews, R.id.stop_listview);
        // 1 + 1 is one extra row plus the single review, which the good-review count shows as 1.
        waitFor(() -> count(rows) == 1 + 1 && shown(reviews).contains("好评(1)"));
        assertTrue(shown(reviews), shown(reviews).contains("好评(1)\n中评(0)\n差评(0)"));
        assertTrue(shown(row(rows, 1)), shown(row(rows, 1)).matches("139\\*\\*\\*\\*0002\n.*\n好评\n洗得很干净\n"));
        // This tab has no reviews, which the screen reports with the empty-data toast.
        click(reviews, R.id.txtwei);
        waitFor(() -> "没有数据".equals(toast()));
    }

    @Test
    public void goodsSearch() {
        JSONObject me = loggedIn("13800000001");
        CarDuihuaning shop = open(CarDuihuaning.class);
        settle();
        click(shop, R.id.fragment_iv_search);
        ChebiSeaching search = next(shop, ChebiSeaching.class);
        type(search, R.id.seach_edit, "轮胎");
        click(search, R.id.sure);
        // A term with no match reports through the toast, and the next term finds one goods.
        waitFor(() -> "没有数据".equals(toast()));
        type(search, R.id.seach_edit, "记录仪");
        click(search, R.id.sure);
        AbsListView found = list(search, R.id.seach_listview);
        waitFor(() -> count(found) == 1 + 1);
        assertTrue(shown(row(found, 1)).startsWith("行车记录仪 高清夜视\n2500\n原价：3000元"));
        row(found, 1).findViewById(R.id.jiajia).performClick();
        waitFor(() -> "添加成功".equals(toast()));
        // Adding from a search row puts one unit in the server cart.
        assertEquals("1", cart(me));

        ChebiSeaching again = open(ChebiSeaching.class);
        AbsListView history = list(again, R.id.seach_grid);
        // The history lists terms newest first, so the later search sits at position 0.
        assertEquals("记录仪\n", shown(row(history, 0)));
        assertEquals("轮胎\n", shown(row(history, 1)));
        // Tapping a history term runs the search again, and its result opens goods 2002.
        tap(history, 0);
        AbsListView found2 = list(again, R.id.seach_listview);
        waitFor(() -> count(found2) == 1 + 1);
        tap(found2, 1);
        assertEquals("2002", shadowOf(again).getNextStartedActivity().getStringExtra("id"));

        // The general search finds goods too, and its result opens the product page with its
        // exchange button.
        SeachAlling all = open(SeachAlling.class);
        type(all, R.id.seach_edit, "洗车");
        click(all, R.id.sure);
        AbsListView found3 = list(all, R.id.seach_listview);
        waitFor(() -> count(found3) == 1 + 1);
        assertTrue(shown(row(found3, 1)).startsWith("免费洗车券"));
        tap(found3, 1);
        assertEquals("立即兑换", text(next(all, Productdetails.class), R.id.goumai));
    }

    @Test
    public void goodsSearchRefreshThatFails() {
        loggedIn("13800000001");
        ChebiSeaching search = open(ChebiSeaching.class);
        type(search, R.id.seach_edit, "记录仪");
        click(search, R.id.sure);
        waitFor(() -> count(list(search, R.id.seach_listview)) == 1 + 1);
        // From here the server throws on every search request, so the pull's refresh gets an error
        // reply.
        server.route(r -> {
            throw new IllegalStateException("the search is down");
        }, "shop/searchlist");
        pullDown(search.findViewById(R.id.seach_listview));
        waitFor(() -> "请求失败".equals(toast()));
        // After the failure, the refreshing text must no longer show.
        assertFalse(shown(search), shown(search).contains("正在刷新"));
    }

    @Test
    public void favourites() {
        JSONObject me = loggedIn("13800000001");
        for (String id : new String[] {"2001", "2003"}) {
            // action 0 adds a favourite, and two are added before the screen opens.
            post("Shop/goodsCollect", "token", me.getString("token"), "id", id, "action", "0");
        }
        Shoucang favs = open(Shoucang.class);
        AbsListView rows = list(favs, R.id.collect_listview);
        waitFor(() -> count(rows) == 1 + 2);
        assertTrue(shown(row(rows, 1)).startsWith("汽车香薰 出风口款\n300\n原价：400元"));
        assertTrue(shown(row(rows, 2)).startsWith("车载充电器 双USB快充\n800\n原价：1000元"));
        // Adding to the cart from a favourite row updates both the badge and the server cart.
        row(rows, 2).findViewById(R.id.jiajia).performClick();
        waitFor(() -> "1".equals(text(favs, R.id.gou_num)));
        assertEquals("1", cart(me));

        // In delete mode a tapped row is marked and confirm removes it; the favourite left opens
        // id 2003 with is_roll 0.
        click(favs, R.id.delete_shoucang);
        tap(rows, 2);
        click(favs, R.id.student_sure);
        waitFor(() -> count(rows) == 1 + 1);
        assertEquals("1", me.getString("collectgoodscount"));
        tap(rows, 1);
        Intent detail = shadowOf(favs).getNextStartedActivity();
        assertEquals("2003", detail.getStringExtra("id"));
        assertEquals("0", detail.getStringExtra("is_roll"));

        // Select-all then confirm removes the rest, so the empty list shows the toast and the
        // server count drops to 0.
        click(favs, R.id.delete_shoucang);
        click(favs, R.id.quanxuan);
        click(favs, R.id.student_sure);
        waitFor(() -> "没有数据".equals(toast()));
        assertEquals("0", me.getString("collectgoodscount"));
    }

    @Test
    public void servicesNearby() {
        loggedIn("13800000001");
        // The wait below holds until the city preference saved by the home screen is set, before
        // the service list opens.
        open(MainActivity.class); // the home tab keeps the located city and position
        waitFor(() -> !new SharedPreferenceHelper(RuntimeEnvironment.getApplication(), "city").getString("city").isEmpty());
        SeachActivity near = open(SeachActivity.class);
        AbsListView rows = list(near, R.id.video_listview);
        waitFor(() -> count(rows) == 1 + 2);
        // The header shows the city, the service type and the ordering, and the first row shows a
        // service with its distance.
        assertTrue(shown(near), shown(near).contains("杭州市\n普通洗车\n距离优先\n普通洗车（五座）\n1.029公里"));
        click(near, R.id.category_view_1);
        AbsListView areas = popup().findViewById(R.id.listview);
        // The area popup's row 2 filters the list down to one service.
        assertEquals("拱墅区\n", shown(row(areas, 2)));
        tap(areas, 2);
        waitFor(() -> count(rows) == 1 + 1);
        assertTrue(shown(row(rows, 1)).startsWith("普通洗车（SUV）"));
        tap(rows, 1);
        Intent shop = shadowOf(near).getNextStartedActivity();
        // The started intent carries the shop id and the service id of the tapped row.
        assertEquals("302", shop.getStringExtra("shopid"));
        assertEquals("406", shop.getStringExtra("id"));
    }
}
