// Backend stand-in, car services (O2O): service categories, shops and their services, the search near a position,
// service orders paid from the cash balance or covered by a red packet, refunds, and the shops' reviews.
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Services implements Backend.Area {

    /** Service orders: 0 unpaid, 1 paid and unused, 2 used (confirmed) and to review, 3 done, 6 refunded on request. */
    private static final String UNPAID = "0", UNUSED = "1", TO_REVIEW = "2", DONE = "3", REFUND = "6";

    /** Reviews of all shops, newest first: Pinglun2 keys plus _shop and _serve. */
    private final List<JSONObject> reviews = new ArrayList<>();
    /** Paid units by service id. */
    private final Map<String, Integer> sales = new HashMap<>();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(this::categoryLists, "user/categorylists");
        b.route(this::classify, "user/serve_classify");
        b.route(r -> Backend.ok(Backend.listOrEmpty(services(shop(r.p("shop_id")).getString("id")))), "user/serve_all");
        b.route(r -> Backend.ok(service(r.p("id"))), "user/serve_goods");
        b.route(this::info, "user/serve_info");
        b.route(this::list, "user/serve_list");
        b.route(this::order, "user/serve_order");
        b.route(this::pay, "user/serve_pay");
        b.route(this::orderLists, "user/serve_order_lists");
        b.route(r -> Backend.ok(Backend.visible(own(b.user(r), "id", r.p("id")))), "user/serve_order_details");
        b.route(this::refund, "user/serve_refund");
        b.route(this::evaluate, "user/evaluate");
        b.route(this::evaluateShow, "user/evaluate_show");
        b.route(this::evaluateNum, "shop/evaluate_num");
        b.route(r -> Backend.paged(reviews(r.p("uid"), null, r.p("service")), r), "shop/evaluate_list");
    }

    private JSONArray categories() {
        return b.data.getJSONArray("serve_categories");
    }

    /** Without id the main categories, each with its sub-categories in son ({"data":[...]} as text); with id its sub-categories. */
    private Object categoryLists(Req r) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject empty = new JSONObject();
        empty.put("data", new JSONArray());
        for (Object o : categories()) {
            JSONObject c = (JSONObject) o;
            if (r.p("id").isEmpty()) {
                JSONObject son = new JSONObject();
                son.put("data", c.getJSONArray("son"));
                out.add(category(c, c.getString("logo"), son.toJSONString()));
            } else if (c.getString("id").equals(r.p("id"))) {
                for (Object s : c.getJSONArray("son")) {
                    out.add(category((JSONObject) s, "", empty.toJSONString()));
                }
            }
        }
        if (out.isEmpty()) {
            throw new Refused("分类不存在");
        }
        JSONObject d = new JSONObject();
        d.put("data", out);
        return Backend.ok(d);
    }

    private static JSONObject category(JSONObject c, String logo, String son) {
        JSONObject v = new JSONObject(true);
        v.put("id", c.getString("id"));
        v.put("name", c.getString("name"));
        v.put("logo", logo);
        v.put("son", son);
        return v;
    }

    /** The main category a sub-category belongs to. */
    private JSONObject parent(String classifyId) {
        for (Object o : categories()) {
            for (Object s : ((JSONObject) o).getJSONArray("son")) {
                if (((JSONObject) s).getString("id").equals(classifyId)) {
                    return (JSONObject) o;
                }
            }
        }
        return new JSONObject();
    }

    private JSONObject shop(String id) {
        return Backend.get(b.data.getJSONArray("serve_shops"), "id", id, "店铺不存在");
    }

    private JSONObject service(String id) {
        return Backend.get(b.data.getJSONArray("serve_goods"), "id", id, "服务不存在");
    }

    private List<JSONObject> services(String shopId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.data.getJSONArray("serve_goods")) {
            if (((JSONObject) o).getString("shop_id").equals(shopId)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    /** The main categories the shop has services in. */
    private Object classify(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : services(shop(r.p("id")).getString("id"))) {
            JSONObject c = parent(s.getString("classify_id"));
            if (c.containsKey("id") && out.stream().noneMatch(x -> x.getString("id").equals(c.getString("id")))) {
                JSONObject v = new JSONObject(true);
                v.put("id", c.getString("id"));
                v.put("name", c.getString("name"));
                out.add(v);
            }
        }
        return Backend.ok(Backend.listOrEmpty(out));
    }

    private List<JSONObject> reviews(String shopId, String serveId, String service) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rv : reviews) {
            if ((shopId == null || shopId.equals(rv.getString("_shop"))) && (serveId == null || serveId.equals(rv.getString("_serve")))
                    && (service.isEmpty() || service.equals(rv.getString("service")))) {
                out.add(Backend.visible(rv));
            }
        }
        return out;
    }

    /** The mean star score of reviews, 0 without any. */
    private static BigDecimal score(List<JSONObject> rs) {
        int sum = 0;
        for (JSONObject rv : rs) {
            sum += rv.getIntValue("speed");
        }
        return rs.isEmpty() ? BigDecimal.ZERO : BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(rs.size()), 1, RoundingMode.HALF_UP);
    }

    private static long today(String hhmm) {
        return LocalDate.now().atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The shop of a service (id: the service), open now or not by its hours. */
    private Object info(Req r) {
        JSONObject shop = shop(service(r.p("id")).getString("shop_id"));
        List<JSONObject> rs = reviews(shop.getString("id"), null, "");
        long now = Backend.now();
        JSONObject v = new JSONObject(true);
        v.put("id", shop.getString("id"));
        v.put("title", shop.getString("title"));
        v.put("phone", shop.getString("phone"));
        v.put("address", shop.getString("address"));
        v.put("start_time", String.valueOf(today(shop.getString("open"))));
        v.put("end_time", String.valueOf(today(shop.getString("close"))));
        v.put("time_status", "1".equals(shop.getString("status")) && now >= today(shop.getString("open"))
                && now < today(shop.getString("close")) ? 1 : 0);
        v.put("shop_imgs", shop.getString("imgs"));
        v.put("collect_num", String.valueOf(rs.size()));
        v.put("speed", score(rs).setScale(0, RoundingMode.HALF_UP).intValue());
        return Backend.ok(v);
    }

    /** The position sent as {lat, lng}, or null. The app's three search screens send lng in lat and lat in lng. */
    private static double[] position(Req r) {
        try {
            double lat = Double.parseDouble(r.p("lng")), lng = Double.parseDouble(r.p("lat"));
            return Math.abs(lat) > 90 ? new double[] {lng, lat} : new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Services matching the keyword (name), category (classify_id, a main or sub-category), city_id or district_id;
     * by distance from the position sent (asc, the default), or paixu 1 best rated, 2 best selling, 3 cheapest.
     */
    private Object list(Req r) {
        double[] at = position(r);
        String keyword = r.p("name").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.data.getJSONArray("serve_goods")) {
            JSONObject s = (JSONObject) o;
            JSONObject shop = shop(s.getString("shop_id"));
            String cid = r.p("classify_id");
            if ((s.getString("name") + shop.getString("title")).toLowerCase(Locale.ROOT).contains(keyword)
                    && (cid.isEmpty() || cid.equals(s.getString("classify_id")) || cid.equals(parent(s.getString("classify_id")).getString("id")))
                    && (r.p("city_id").isEmpty() || r.p("city_id").equals(shop.getString("city_id")))
                    && (r.p("district_id").isEmpty() || r.p("district_id").equals(shop.getString("district_id")))) {
                List<JSONObject> rs = reviews(null, s.getString("id"), "");
                JSONObject v = new JSONObject(true);
                v.put("id", s.getString("id"));
                v.put("shop_id", shop.getString("id"));
                v.put("title", s.getString("name"));
                v.put("address", shop.getString("address"));
                v.put("status", shop.getString("status"));
                v.put("speed", score(rs).toPlainString());
                v.put("logo", shop.getString("logo"));
                v.put("shop", shop.getString("logo"));
                v.put("distance", at == null ? 0 : Math.round(Backend.distance(at[0], at[1], shop.getDoubleValue("lat"), shop.getDoubleValue("lng"))));
                v.put("price", s.getString("price"));
                v.put("old_price", s.getString("old_price"));
                v.put("salescount", String.valueOf(sales.getOrDefault(s.getString("id"), 0)));
                v.put("collect_num", String.valueOf(rs.size()));
                out.add(v);
            }
        }
        switch (r.p("paixu")) {
            case "1":
                out.sort(Comparator.comparing((JSONObject v) -> v.getBigDecimal("speed")).reversed());
                break;
            case "2":
                out.sort(Comparator.comparing((JSONObject v) -> v.getIntValue("salescount")).reversed());
                break;
            case "3":
                out.sort(Comparator.comparing((JSONObject v) -> v.getBigDecimal("price")));
                break;
            default:
                out.sort(Comparator.comparing((JSONObject v) -> v.getLongValue("distance")));
                break;
        }
        return Backend.paged(out, r);
    }

    private static String yuan(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Order_o2o: an unpaid order of num units of a service (id); s_id a red packet taken off the total; payment 1 Alipay,
     * 2 WeChat, 4 cash balance (pay_password checked here), 5 the red packet covers all.
     */
    private Object order(Req r) {
        JSONObject u = b.user(r);
        JSONObject s = service(r.p("id"));
        JSONObject shop = shop(s.getString("shop_id"));
        if (!"1".equals(shop.getString("status"))) {
            throw new Refused("该商铺已停用服务！");
        }
        int num = r.i("num", 0);
        if (num < 1) {
            throw new Refused("请选择数量");
        }
        String payment = r.p("payment");
        if (!List.of("1", "2", "4", "5").contains(payment)) {
            throw new Refused("该支付方式暂未开通");
        }
        if ("4".equals(payment)) {
            b.accounts.checkPayPassword(u, r.p("pay_password"));
        }
        BigDecimal total = s.getBigDecimal("price").multiply(BigDecimal.valueOf(num));
        BigDecimal packet = r.p("s_id").isEmpty() ? BigDecimal.ZERO : b.wallet.spendPacket(u, r.p("s_id"));
        JSONObject o = new JSONObject(true);
        long now = Backend.now();
        o.put("id", b.newId());
        o.put("sn", b.newSn("FW"));
        o.put("status", UNPAID);
        o.put("add_time", String.valueOf(now));
        o.put("num", String.valueOf(num));
        o.put("price", s.getString("price"));
        o.put("discount_price", yuan(packet.min(total)));
        o.put("totalprice", yuan(total.subtract(packet).max(BigDecimal.ZERO)));
        o.put("name", s.getString("name"));
        o.put("content", s.getString("content"));
        o.put("affirm_time", "0");
        o.put("sn_sn", Backend.digits(10));
        o.put("end_time", String.valueOf(now + b.data.getLongValue("serve_valid_days") * 86400));
        o.put("serve_id", s.getString("id"));
        o.put("shop_name", shop.getString("title"));
        o.put("shop_id", shop.getString("id"));
        o.put("title", shop.getString("title"));
        o.put("roll_id", r.p("s_id").isEmpty() ? "0" : r.p("s_id"));
        Backend.list(u, "_serve_orders").add(0, o);
        JSONObject d = new JSONObject();
        d.put("sn", o.getString("sn"));
        return Backend.ok(d, "订单已生成");
    }

    private JSONObject own(JSONObject user, String key, String value) {
        return Backend.get(Backend.list(user, "_serve_orders"), key, value, "订单不存在");
    }

    /**
     * Pays an order by sn: 1 and 2 answer what the app hands to Alipay / WeChat (they never complete); 4 takes the
     * cash balance; 5 when the red packet left nothing to pay.
     */
    private Object pay(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = own(u, "sn", r.p("sn"));
        if (!UNPAID.equals(o.getString("status"))) {
            throw new Refused("订单已支付");
        }
        BigDecimal total = o.getBigDecimal("totalprice");
        switch (r.p("payment")) {
            case "1":
                JSONObject d = new JSONObject(true);
                d.put("sn", o.getString("sn"));
                d.put("money", o.getString("totalprice"));
                return Backend.ok(d);
            case "2":
                return Backend.ok(Wallet.payData("2", o.getString("sn"), total, "购买服务"));
            case "4": // Order_o2o checks the pay password itself before it pays, and sends none here
                b.money(u, "balance", total.negate(), "serve", "购买服务：" + o.getString("name"));
                break;
            case "5":
                if (total.signum() > 0) {
                    throw new Refused("红包金额不足，请选择其他支付方式");
                }
                break;
            default:
                throw new Refused("该支付方式暂未开通");
        }
        o.put("status", UNUSED);
        o.put("_payment", r.p("payment"));
        sales.merge(o.getString("serve_id"), o.getIntValue("num"), Integer::sum);
        return Backend.ok("", "支付成功");
    }

    /** O2oDingdan's Order/confirmReceipt with a service order's id: the user confirms the service was used. */
    static boolean use(JSONObject user, String id) {
        for (Object o : Backend.list(user, "_serve_orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("id").equals(id) && UNUSED.equals(order.getString("status"))) {
                order.put("status", TO_REVIEW);
                order.put("affirm_time", String.valueOf(Backend.now()));
                return true;
            }
        }
        return false;
    }

    private Object orderLists(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Backend.list(b.user(r), "_serve_orders")) {
            if (r.matches((JSONObject) o, "status")) {
                out.add(Backend.visible((JSONObject) o));
            }
        }
        return Backend.paged(out, r);
    }

    /** An unused order is refunded: what was paid from the balance goes back to it. */
    private Object refund(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = own(u, "sn", r.p("sn"));
        if (!UNUSED.equals(o.getString("status"))) {
            throw new Refused("该订单不能退款");
        }
        if ("4".equals(o.getString("_payment")) && o.getBigDecimal("totalprice").signum() > 0) {
            b.money(u, "balance", o.getBigDecimal("totalprice"), "serve_refund", "服务退款：" + o.getString("name"));
        }
        o.put("status", REFUND);
        return Backend.ok("", "退款申请已提交");
    }

    /** MyPingjia for a used order: speed 1-5 stars, service 3 good / 2 fair / 1 poor. */
    private Object evaluate(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = own(u, "sn", r.p("sn"));
        if (!TO_REVIEW.equals(o.getString("status"))) {
            throw new Refused("该订单不能评价");
        }
        int speed = r.i("speed", 0);
        if (speed < 1 || speed > 5 || !List.of("1", "2", "3").contains(r.p("service"))) {
            throw new Refused("请选择评分");
        }
        JSONObject rv = new JSONObject(true);
        rv.put("add_time", String.valueOf(Backend.now()));
        rv.put("content", r.p("content").trim());
        rv.put("speed", String.valueOf(speed));
        rv.put("service", r.p("service"));
        rv.put("head", u.getString("head"));
        rv.put("name", u.getString("nickname"));
        rv.put("scontent", "");
        rv.put("sn", o.getString("sn"));
        rv.put("_shop", o.getString("shop_id"));
        rv.put("_serve", o.getString("serve_id"));
        reviews.add(0, rv);
        o.put("status", DONE);
        return Backend.ok("", "评价成功");
    }

    /** The header of the review screen for an order (sn): its shop and service. */
    private Object evaluateShow(Req r) {
        JSONObject o = own(b.user(r), "sn", r.p("sn"));
        JSONObject shop = shop(o.getString("shop_id"));
        List<JSONObject> rs = reviews(shop.getString("id"), null, "");
        JSONObject d = new JSONObject(true);
        d.put("shop_name", shop.getString("title"));
        d.put("name", o.getString("name"));
        d.put("salescount", String.valueOf(sales.getOrDefault(o.getString("serve_id"), 0)));
        d.put("collect_num", String.valueOf(rs.size()));
        d.put("speed", String.valueOf(score(rs).setScale(0, RoundingMode.HALF_UP).intValue()));
        d.put("shop_img", shop.getString("logo"));
        return Backend.ok(d);
    }

    /** uid: the shop. */
    private Object evaluateNum(Req r) {
        String shop = shop(r.p("uid")).getString("id");
        JSONObject d = new JSONObject(true);
        for (String s : new String[] {"3", "2", "1"}) {
            d.put("service" + s, String.valueOf(reviews(shop, null, s).size()));
        }
        return Backend.ok(d);
    }
}
