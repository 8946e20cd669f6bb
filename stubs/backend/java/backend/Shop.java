// Backend stand-in, car-coin shop: goods by category with stock and sales, favourites, reviews, the cart, delivery
// addresses and orders paid in car coins (coupon goods, is_roll "1", give their coupon on payment).
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Shop implements Backend.Area {

    /** Shop orders: 0 unpaid, 1 paid and to receive, 2 to review, 3 done. */
    private static final String UNPAID = "0", TO_RECEIVE = "1", TO_REVIEW = "2", DONE = "3";

    /** The goods of the data file with their live stock (num), sales and reviews (_comments, newest first). */
    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        for (Object o : b.data.getJSONArray("shop_goods")) {
            JSONObject g = (JSONObject) ((JSONObject) o).clone();
            g.put("_comments", new JSONArray());
            goods.put(g.getString("id"), g);
        }
        b.route(r -> Backend.ok(cates(b.data.getJSONArray("shop_cates"))), "shop/cateonelist");
        b.route(this::categoryLists, "shop/categorylists");
        b.route(r -> list(r, r.p("cateid"), null), "shop/goodslists");
        b.route(r -> list(r, null, r.p("name").trim().toLowerCase(Locale.ROOT)), "shop/searchlist");
        b.route(this::goodsDetail, "shop/goodsdetail");
        b.route(this::goodsHtml, "shop/goodshtml");
        b.route(this::commentLists, "shop/commentlists");
        b.route(this::commentNum, "shop/commentnum");
        b.route(this::collect, "shop/goodscollect");
        b.route(this::collectLists, "shop/goodscollectlists");
        b.route(this::collectDel, "shop/collectdel");
        b.route(this::addCart, "user/addcart");
        b.route(this::cart, "user/cart");
        b.route(this::adjustCount, "user/adjustcount");
        b.route(this::deleteGoods, "user/deletegoods");
        b.route(this::checkGoodNum, "user/checkgoodnum");
        b.route(r -> Backend.ok(cartCount(b.user(r))), "user/getcartnumber");
        b.route(this::addAddress, "user/addaddress");
        b.route(r -> Backend.ok(Backend.listOrEmpty(Backend.list(b.user(r), "_addresses"))), "user/addresslists");
        b.route(this::editAddress, "user/editaddress");
        b.route(this::deleteAddress, "user/deleteaddress");
        b.route(this::setDefaultAddress, "user/setdefaultaddress");
        b.route(this::defaultAddress, "user/defaultaddress");
        b.route(this::orderList, "user/orderlist");
        b.route(this::submitOrder, "order/submitorder");
        b.route(this::nowSubmitOrder, "order/nowsubmitorder");
        b.route(this::pay, "order/pay");
        b.route(this::orderLists, "order/orderlists");
        b.route(this::confirmReceipt, "order/confirmreceipt");
        b.route(this::evaluate, "order/evaluate");
    }

    private static List<JSONObject> cates(JSONArray all) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : all) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            c.remove("sub");
            out.add(c);
        }
        return out;
    }

    /** The sub-categories of a main category, each with the son key the app's entity carries. */
    private Object categoryLists(Req r) {
        JSONObject c = Backend.get(b.data.getJSONArray("shop_cates"), "id", r.p("id"), "分类不存在");
        List<JSONObject> subs = cates(c.getJSONArray("sub"));
        subs.forEach(s -> s.put("son", ""));
        JSONObject d = new JSONObject();
        d.put("data", subs);
        return Backend.ok(d);
    }

    private JSONObject good(String id) {
        JSONObject g = goods.get(id);
        if (g == null) {
            throw new Refused("商品不存在");
        }
        return g;
    }

    private JSONObject view(JSONObject g, JSONObject user) {
        JSONObject v = Backend.visible(g);
        v.remove("detail");
        v.remove("roll");
        v.put("comment", String.valueOf(g.getJSONArray("_comments").size()));
        v.put("comment_count", v.getString("comment"));
        v.put("iscollect", user != null && Backend.list(user, "_collects").contains(g.getString("id")) ? "1" : "0");
        v.put("sizeurl", "https://api.app.example/api.php/Shop/goodsHtml?id=" + g.getString("id"));
        return v;
    }

    /** action: 0 best sellers, 1 newest, 2 cheapest, 3 catalogue order. */
    private Object list(Req r, String cateid, String keyword) {
        JSONObject user = b.accounts.byToken(r.p("token"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if ((cateid == null || cateid.equals(g.getString("cateid")))
                    && (keyword == null || g.getString("name").toLowerCase(Locale.ROOT).contains(keyword))) {
                out.add(view(g, user));
            }
        }
        switch (r.p("action")) {
            case "0":
                out.sort(Comparator.comparing((JSONObject g) -> g.getIntValue("salescount")).reversed());
                break;
            case "1":
                out.sort(Comparator.comparing((JSONObject g) -> g.getLongValue("id")).reversed());
                break;
            case "2":
                out.sort(Comparator.comparing((JSONObject g) -> g.getBigDecimal("price")));
                break;
            default:
                break;
        }
        return Backend.paged(out, r);
    }

    /** The detail with the newest review (comment_content, comment_user) when there is one. */
    private Object goodsDetail(Req r) {
        JSONObject g = good(r.p("id"));
        JSONObject v = view(g, b.accounts.byToken(r.p("token")));
        JSONArray comments = g.getJSONArray("_comments");
        if (!comments.isEmpty()) {
            JSONObject c = comments.getJSONObject(0);
            v.put("comment_content", Backend.visible(c));
            v.getJSONObject("comment_content").remove("user");
            JSONObject u = (JSONObject) c.getJSONObject("user").clone();
            u.put("phone", Accounts.mask(c.getString("_phone")));
            v.put("comment_user", u);
        }
        return Backend.ok(v);
    }

    /** The goods' picture-and-text page, the sizeurl the detail's second page loads. */
    private Object goodsHtml(Req r) {
        JSONObject g = good(r.p("id"));
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + g.getString("name")
                + "</h3>" + g.getString("detail") + "</body></html>";
    }

    private List<JSONObject> comments(JSONObject g, String service) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : g.getJSONArray("_comments")) {
            JSONObject c = (JSONObject) o;
            if (service.isEmpty() || service.equals(c.getString("service"))) {
                out.add(Backend.visible(c));
            }
        }
        return out;
    }

    private Object commentLists(Req r) {
        return Backend.paged(comments(good(r.p("id")), r.p("service")), r);
    }

    private Object commentNum(Req r) {
        JSONObject g = good(r.p("id"));
        JSONObject d = new JSONObject(true);
        for (String s : new String[] {"3", "2", "1"}) {
            d.put("service" + s, String.valueOf(comments(g, s).size()));
        }
        return Backend.ok(d);
    }

    /** action 0 adds the goods to the favourites, 1 removes it; the user's collectgoodscount follows. */
    private Object collect(Req r) {
        JSONObject u = b.user(r);
        String id = good(r.p("id")).getString("id");
        JSONArray collects = Backend.list(u, "_collects");
        if ("1".equals(r.p("action"))) {
            if (!collects.remove(id)) {
                throw new Refused("未收藏该商品");
            }
        } else if (collects.contains(id)) {
            throw new Refused("已收藏该商品");
        } else {
            collects.add(0, id);
        }
        u.put("collectgoodscount", String.valueOf(collects.size()));
        return Backend.ok("", "1".equals(r.p("action")) ? "取消收藏成功" : "收藏成功");
    }

    private Object collectLists(Req r) {
        JSONObject u = b.user(r);
        List<JSONObject> out = new ArrayList<>();
        for (Object id : Backend.list(u, "_collects")) {
            out.add(view(goods.get((String) id), u));
        }
        return Backend.paged(out, r);
    }

    private Object collectDel(Req r) {
        JSONObject u = b.user(r);
        JSONArray collects = Backend.list(u, "_collects");
        if (!collects.removeAll(List.of(r.p("id").split(",")))) {
            throw new Refused("请选择要删除的商品");
        }
        u.put("collectgoodscount", String.valueOf(collects.size()));
        return Backend.ok("", "删除成功");
    }

    // The cart: rows {id, uid, goods_id, count, createtime}, one per goods, shown with the goods' info.

    private JSONObject row(JSONObject user, String goodsId) {
        return Backend.find(Backend.list(user, "_cart"), "goods_id", goodsId);
    }

    private static int count(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refused("请输入正确的数量");
        }
    }

    private static void inStock(JSONObject g, int count) {
        if (count < 1) {
            throw new Refused("请输入正确的数量");
        }
        if (count > g.getIntValue("num")) {
            throw new Refused(g.getString("name") + "库存不足");
        }
    }

    private JSONObject cartCount(JSONObject user) {
        int n = 0;
        for (Object o : Backend.list(user, "_cart")) {
            n += ((JSONObject) o).getIntValue("count");
        }
        JSONObject d = new JSONObject();
        d.put("cartcount", String.valueOf(n));
        return d;
    }

    private Object addCart(Req r) {
        JSONObject u = b.user(r);
        JSONObject g = good(r.p("id"));
        if ("1".equals(g.getString("is_roll"))) {
            throw new Refused("兑换商品请直接兑换");
        }
        int add = count(r.p("count"));
        JSONObject row = row(u, g.getString("id"));
        inStock(g, add + (row == null ? 0 : row.getIntValue("count")));
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", b.newId());
            row.put("uid", u.getString("uid"));
            row.put("goods_id", g.getString("id"));
            row.put("count", "0");
            row.put("createtime", String.valueOf(Backend.now()));
            Backend.list(u, "_cart").add(0, row);
        }
        row.put("count", String.valueOf(row.getIntValue("count") + add));
        return Backend.ok(cartCount(u), "添加成功");
    }

    private JSONObject cartView(JSONObject row) {
        JSONObject g = goods.get(row.getString("goods_id"));
        JSONObject info = new JSONObject(true);
        for (String k : new String[] {"cateid", "marketprice", "name", "num", "price"}) {
            info.put(k, g.getString(k));
        }
        info.put("img", g.getString("logo"));
        JSONObject v = (JSONObject) row.clone();
        v.put("info", info);
        return v;
    }

    private BigDecimal price(JSONObject row) {
        return goods.get(row.getString("goods_id")).getBigDecimal("price").multiply(new BigDecimal(row.getString("count")));
    }

    /** The rows with their total; list is the text "null" for none, as ShoppingCarActivity tests it. */
    private JSONObject rows(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        BigDecimal money = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            out.add(cartView(row));
            money = money.add(price(row));
        }
        JSONObject d = new JSONObject(true);
        d.put("list", out.isEmpty() ? "null" : out);
        d.put("money", Backend.plain(money));
        return d;
    }

    private Object cart(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        Backend.list(b.user(r), "_cart").forEach(o -> rows.add((JSONObject) o));
        return Backend.ok(rows(rows));
    }

    /** id is the goods id (ShoppingCarAdapter sends goods_id). */
    private Object adjustCount(Req r) {
        JSONObject u = b.user(r);
        JSONObject row = row(u, r.p("id"));
        if (row == null) {
            throw new Refused("购物车中没有该商品");
        }
        int n = count(r.p("count"));
        inStock(goods.get(row.getString("goods_id")), n);
        row.put("count", String.valueOf(n));
        return Backend.ok(cartCount(u));
    }

    /** id: goods ids, comma-separated (ShoppingCarActivity sends goods_id). */
    private Object deleteGoods(Req r) {
        List<String> ids = List.of(r.p("id").split(","));
        if (!Backend.list(b.user(r), "_cart").removeIf(o -> ids.contains(((JSONObject) o).getString("goods_id")))) {
            throw new Refused("请选择要删除的商品");
        }
        return Backend.ok("", "删除成功");
    }

    /** 10001 without a login (ShangpingActivity then opens the login); refused when the cart already holds the stock. */
    private Object checkGoodNum(Req r) {
        JSONObject u = b.accounts.byToken(r.p("token"));
        if (u == null) {
            throw new Refused(10001, "请先登录");
        }
        JSONObject g = good(r.p("id"));
        JSONObject row = row(u, g.getString("id"));
        inStock(g, 1 + (row == null ? 0 : row.getIntValue("count")));
        return Backend.ok(g.getString("num"));
    }

    // Delivery addresses {id, uid, name, phone, detail, selected}; selected "1" is the one default.

    private JSONObject address(JSONObject user, String id) {
        return Backend.get(Backend.list(user, "_addresses"), "id", id, "地址不存在");
    }

    private void fill(JSONObject a, Req r) {
        a.put("name", r.need("name", "请输入收货人姓名"));
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}|0\\d{9,11}")) {
            throw new Refused("请输入正确的手机号");
        }
        a.put("phone", phone);
        a.put("detail", r.need("detail", "请输入详细地址"));
    }

    private static void makeDefault(JSONObject user, JSONObject a) {
        Backend.list(user, "_addresses").forEach(o -> ((JSONObject) o).put("selected", o == a ? "1" : "0"));
    }

    /** The first address becomes the default one. */
    private Object addAddress(Req r) {
        JSONObject u = b.user(r);
        JSONObject a = new JSONObject(true);
        a.put("id", b.newId());
        a.put("uid", u.getString("uid"));
        fill(a, r);
        a.put("selected", "0");
        JSONArray all = Backend.list(u, "_addresses");
        all.add(a);
        if (all.size() == 1 || "1".equals(r.p("selected"))) {
            makeDefault(u, a);
        }
        return Backend.ok(a, "添加成功");
    }

    private Object editAddress(Req r) {
        JSONObject a = address(b.user(r), r.p("id"));
        fill(a, r);
        return Backend.ok(a, "修改成功");
    }

    /** Deleting the default address makes the next one the default. */
    private Object deleteAddress(Req r) {
        JSONObject u = b.user(r);
        JSONObject a = address(u, r.p("id"));
        JSONArray all = Backend.list(u, "_addresses");
        all.remove(a);
        if ("1".equals(a.getString("selected")) && !all.isEmpty()) {
            makeDefault(u, all.getJSONObject(0));
        }
        return Backend.ok("", "删除成功");
    }

    private Object setDefaultAddress(Req r) {
        JSONObject u = b.user(r);
        makeDefault(u, address(u, r.p("id")));
        return Backend.ok("", "设置成功");
    }

    private Object defaultAddress(Req r) {
        return Backend.ok(Backend.get(Backend.list(b.user(r), "_addresses"), "selected", "1", "请设置默认地址"));
    }

    // Orders {id, status, createtime, totalprice, address, list[{id (goods), name, logo, buycount, goods_price}]}.

    private List<JSONObject> cartRows(JSONObject user, String ids) {
        List<String> wanted = List.of(ids.split(","));
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : Backend.list(user, "_cart")) {
            if (wanted.contains(((JSONObject) o).getString("id"))) {
                rows.add((JSONObject) o);
            }
        }
        if (rows.isEmpty()) {
            throw new Refused("请选择要结算的商品");
        }
        return rows;
    }

    /** ConfirmShoppingCarActivity: the chosen cart rows (id: cart row ids) and their total. */
    private Object orderList(Req r) {
        return Backend.ok(rows(cartRows(b.user(r), r.p("id"))));
    }

    /** An unpaid order of goods id -> count; an address is needed unless every item is a coupon. */
    private JSONObject newOrder(JSONObject user, String addressId, Map<String, Integer> items) {
        JSONObject order = new JSONObject(true);
        JSONArray list = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        boolean ship = false;
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            JSONObject g = good(e.getKey());
            inStock(g, e.getValue());
            ship |= !"1".equals(g.getString("is_roll"));
            JSONObject item = new JSONObject(true);
            item.put("id", g.getString("id"));
            item.put("name", g.getString("name"));
            item.put("logo", g.getString("logo"));
            item.put("buycount", String.valueOf(e.getValue()));
            item.put("goods_price", g.getString("price"));
            list.add(item);
            total = total.add(g.getBigDecimal("price").multiply(BigDecimal.valueOf(e.getValue())));
        }
        order.put("id", b.newId());
        order.put("status", UNPAID);
        order.put("createtime", String.valueOf(Backend.now()));
        order.put("totalprice", Backend.plain(total));
        if (ship) {
            if (addressId.isEmpty()) {
                throw new Refused("请选择收货地址");
            }
            order.put("address", address(user, addressId).clone());
        }
        order.put("list", list);
        Backend.list(user, "_shop_orders").add(0, order);
        JSONObject d = new JSONObject(true);
        d.put("order", Backend.visible(order));
        d.put("payprice", order.getString("totalprice"));
        return Backend.ok(d, "订单提交成功");
    }

    /** The chosen cart rows become one order and leave the cart. */
    private Object submitOrder(Req r) {
        JSONObject u = b.user(r);
        List<JSONObject> rows = cartRows(u, r.p("cart_id"));
        Map<String, Integer> items = new LinkedHashMap<>();
        rows.forEach(row -> items.put(row.getString("goods_id"), row.getIntValue("count")));
        JSONObject reply = newOrder(u, r.p("addressid"), items);
        Backend.list(u, "_cart").removeAll(rows);
        return reply;
    }

    private Object nowSubmitOrder(Req r) {
        JSONObject u = b.user(r);
        return newOrder(u, r.p("addressid"), Map.of(good(r.p("id")).getString("id"), count(r.p("count"))));
    }

    private JSONObject order(JSONObject user, String id) {
        return Backend.get(Backend.list(user, "_shop_orders"), "id", id, "订单不存在");
    }

    /** Pays an order in car coins with the pay password; stock moves to sales, coupon goods give their coupons. */
    private Object pay(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = order(u, r.p("id"));
        if (!UNPAID.equals(o.getString("status"))) {
            throw new Refused("此订单已支付");
        }
        b.accounts.checkPayPassword(u, r.p("pay_password"));
        JSONArray items = o.getJSONArray("list");
        for (Object i : items) {
            inStock(goods.get(((JSONObject) i).getString("id")), ((JSONObject) i).getIntValue("buycount"));
        }
        b.money(u, "chebi", o.getBigDecimal("totalprice").negate(), "shop", "车币商城兑换");
        boolean ship = o.containsKey("address");
        for (Object i : items) {
            JSONObject g = goods.get(((JSONObject) i).getString("id"));
            int n = ((JSONObject) i).getIntValue("buycount");
            g.put("num", String.valueOf(g.getIntValue("num") - n));
            g.put("salescount", String.valueOf(g.getIntValue("salescount") + n));
            for (int k = 0; "1".equals(g.getString("is_roll")) && k < n; k++) {
                b.wallet.giveCard(u, g.getString("roll"), "车币兑换");
            }
        }
        o.put("status", ship ? TO_RECEIVE : TO_REVIEW);
        o.put("_paid", String.valueOf(Backend.now()));
        return Backend.ok("", "支付成功");
    }

    /** data "[]" for none, else {data:[orders]} with paging at the top level (CheBiDingdan). */
    private Object orderLists(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Backend.list(b.user(r), "_shop_orders")) {
            if (r.matches((JSONObject) o, "status")) {
                out.add(Backend.visible((JSONObject) o));
            }
        }
        JSONObject reply = Backend.paged(out, r);
        if (!out.isEmpty()) {
            JSONObject d = new JSONObject();
            d.put("data", reply.get("data"));
            reply.put("data", d);
        }
        return reply;
    }

    private Object confirmReceipt(Req r) {
        JSONObject u = b.user(r);
        if (Services.use(u, r.p("id"))) {
            return Backend.ok("", "确认成功");
        }
        JSONObject o = order(u, r.p("id"));
        if (!TO_RECEIVE.equals(o.getString("status"))) {
            throw new Refused("该订单不能确认收货");
        }
        o.put("status", TO_REVIEW);
        return Backend.ok("", "确认收货成功");
    }

    /** json_id: [{goods_id, content, speed 1-5, service 3 good / 2 fair / 1 poor}], one for each item of the order. */
    private Object evaluate(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = order(u, r.p("order_id"));
        if (!TO_REVIEW.equals(o.getString("status"))) {
            throw new Refused("该订单不能评价");
        }
        JSONArray reviews;
        try {
            reviews = JSON.parseArray(r.p("json_id"));
        } catch (JSONException e) {
            throw new Refused("评价内容有误");
        }
        Map<String, JSONObject> byGoods = new LinkedHashMap<>();
        for (Object x : reviews == null ? new JSONArray() : reviews) {
            if (x instanceof JSONObject) {
                byGoods.put(((JSONObject) x).getString("goods_id"), (JSONObject) x);
            }
        }
        Map<String, JSONObject> made = new LinkedHashMap<>();
        for (Object i : o.getJSONArray("list")) {
            String id = ((JSONObject) i).getString("id");
            if (!byGoods.containsKey(id)) {
                throw new Refused("请评价所有商品");
            }
            made.put(id, comment(u, byGoods.get(id)));
        }
        made.forEach((id, c) -> goods.get(id).getJSONArray("_comments").add(0, c));
        o.put("status", DONE);
        return Backend.ok("", "评价成功");
    }

    private static JSONObject comment(JSONObject user, JSONObject rv) {
        int speed = rv.getIntValue("speed");
        String service = rv.getString("service");
        if (speed < 1 || speed > 5 || !List.of("1", "2", "3").contains(service)) {
            throw new Refused("请选择评分");
        }
        JSONObject c = new JSONObject(true);
        c.put("createtime", String.valueOf(Backend.now()));
        c.put("content", rv.getString("content") == null ? "" : rv.getString("content").trim());
        c.put("speed", String.valueOf(speed));
        c.put("service", service);
        JSONObject who = new JSONObject(true);
        who.put("head", user.getString("head"));
        who.put("nickname", user.getString("nickname"));
        c.put("user", who);
        c.put("_phone", user.getString("phone"));
        return c;
    }
}
