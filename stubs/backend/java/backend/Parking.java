// Backend stand-in, parking: the "can I park here" check, parking records and ticket-subsidy applications, report
// (违停报表) orders that cover the user for some days, spots shared by users, report banners.
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Parking implements Backend.Area {

    private static final String SAFE = "此处暂无贴条记录，可放心停车";

    /** Parking records (entity Stop), newest first, with the owner in _uid. */
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** Spots users shared as no-parking (type 1) or parking allowed (type 2). */
    private final List<JSONObject> shares = new ArrayList<>();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(this::parking, "coordinate/parking");
        b.route(this::index, "coordinate/index");
        b.route(this::add, "coordinate/add");
        b.route(r -> {
            b.user(r);
            return Backend.ok("", "已驾离");
        }, "coordinate/leave");
        b.route(r -> {
            b.user(r);
            return Backend.ok("");
        }, "coordinate/nearby");
        b.route(this::lists, "coordinate/lists");
        b.route(this::show, "coordinate/show");
        b.route(this::subsidy, "coordinate/subsidy");
        b.route(this::lastPhoto, "coordinate/getlastphoto");
        b.route(r -> {
            b.user(r);
            return Backend.ok(b.data.getString("parking_explain"));
        }, "coordinate/explain");
        b.route(this::uploadError, "coordinate/uploaderror");
        b.route(r -> {
            b.user(r);
            return Backend.ok(b.data.getJSONArray("parking_baobiao"));
        }, "coordinate/showbaobiao");
        b.route(r -> {
            b.user(r);
            return Backend.ok(report(r.p("baobiao_id")));
        }, "coordinate/baobiaodetail");
        b.route(this::addOrder, "coordinate/addorder");
        b.route(this::pay, "coordinate/pay");
        b.route(r -> Backend.ok(banner("baobiao")), "user/baobiaobanner");
        b.route(r -> Backend.ok(banner("popup")), "user/popupbanner");
        b.route(r -> b.data.getJSONObject("parking_banners").getJSONObject("baobiao").getString("html"), "home/baobiaobanner");
        b.route(r -> b.data.getJSONObject("parking_banners").getJSONObject("popup").getString("html"), "home/popupbanner");
    }

    private JSONObject banner(String name) {
        JSONObject v = (JSONObject) b.data.getJSONObject("parking_banners").getJSONObject(name).clone();
        v.remove("html");
        return v;
    }

    private JSONObject report(String id) {
        return Backend.get(b.data.getJSONArray("parking_baobiao"), "id", id, "报表不存在");
    }

    /** The position a call sends (lat, lng). */
    private static double[] spot(Req r, int code) {
        try {
            return new double[] {Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng"))};
        } catch (NumberFormatException e) {
            throw new Refused(code, "定位失败，请稍后重试");
        }
    }

    /** The warning for a spot: inside a no-parking zone of the data file, or shared as no-parking by more users within
     * 100 m than as allowed; null when it is safe. */
    private String warning(double[] at) {
        for (Object o : b.data.getJSONArray("parking_zones")) {
            JSONObject z = (JSONObject) o;
            if (Backend.distance(at[0], at[1], z.getDoubleValue("lat"), z.getDoubleValue("lng")) <= z.getDoubleValue("radius")) {
                return z.getString("msg");
            }
        }
        int banned = 0;
        int allowed = 0;
        for (JSONObject s : shares) {
            if (Backend.distance(at[0], at[1], s.getDoubleValue("lat"), s.getDoubleValue("lng")) <= 100) {
                banned += "1".equals(s.getString("type")) ? 1 : 0;
                allowed += "1".equals(s.getString("type")) ? 0 : 1;
            }
        }
        return banned > allowed ? "此处有" + banned + "位车主分享为禁停区域，请谨慎停车" : null;
    }

    /** The paid report covering the user now, or null. */
    private JSONObject cover(JSONObject user) {
        return user.getLongValue("_cover_until") > Backend.now() ? report(user.getString("_cover")) : null;
    }

    /** The cover as orderinfo {sn, name, rest_day}, or "" when none. */
    private Object orderInfo(JSONObject user) {
        JSONObject rep = cover(user);
        if (rep == null) {
            return "";
        }
        JSONObject o = new JSONObject(true);
        o.put("sn", user.getString("_cover_sn"));
        o.put("name", rep.getString("name"));
        o.put("rest_day", String.valueOf((user.getLongValue("_cover_until") - Backend.now() + 86399) / 86400));
        return o;
    }

    /** Token refused with 10001 here: 10000 means a no-parking spot to these callers. */
    private JSONObject login(Req r) {
        JSONObject u = b.accounts.byToken(r.p("token"));
        if (u == null) {
            throw new Refused(10001, "登录已过期，请重新登录");
        }
        return u;
    }

    /** HomeActivity / Two_fragment2: code 10000 with data.msg for a no-parking spot, 0 when safe; data{orderinfo, msg}
     * in every reply, refusals included, as the callers read it before the code. */
    private Object parking(Req r) {
        JSONObject data = new JSONObject(true);
        data.put("orderinfo", "");
        data.put("msg", "");
        JSONObject reply;
        try {
            JSONObject u = login(r);
            String warn = warning(spot(r, 10002));
            data.put("orderinfo", orderInfo(u));
            data.put("msg", warn == null ? "" : warn);
            reply = warn == null ? Backend.status(0, SAFE) : Backend.status(10000, "此处为禁停区域");
        } catch (Refused e) {
            reply = Backend.status(e.code, e.getMessage());
        }
        reply.put("data", data);
        return reply;
    }

    /** BaiduActivity: the same check, the warning as data text. */
    private Object index(Req r) {
        login(r);
        String warn = warning(spot(r, 10002));
        if (warn == null) {
            return Backend.ok("", SAFE);
        }
        JSONObject reply = Backend.status(10000, "此处为禁停区域");
        reply.put("data", warn);
        return reply;
    }

    /** A new parking record here; covered (record_type 1) while a paid report runs. */
    private JSONObject record(JSONObject user, String city, String area, String location) {
        JSONObject rec = new JSONObject(true);
        JSONObject rep = cover(user);
        rec.put("id", b.newId());
        rec.put("time", String.valueOf(Backend.now()));
        rec.put("city", city);
        rec.put("area", area);
        rec.put("location", location);
        rec.put("status", "0");
        rec.put("record_type", rep == null ? "0" : "1");
        rec.put("record", rep == null ? "1" : "2");
        rec.put("name", rep == null ? "" : rep.getString("name"));
        rec.put("butie_price", rep == null ? "" : rep.getString("butie_price"));
        rec.put("b_time", rep == null ? "" : rep.getString("time") + rep.getString("unit"));
        rec.put("_uid", user.getString("uid"));
        records.add(0, rec);
        return rec;
    }

    private Object add(Req r) {
        JSONObject u = b.user(r);
        spot(r, 10000);
        return Backend.ok(Backend.visible(record(u, r.p("city"), r.p("area"), r.p("location"))), "停车成功");
    }

    /** Stopcar / Four_fragment2: data {paging{totalCount}, data[]}, by record_type and status when sent. */
    private Object lists(Req r) {
        String uid = b.user(r).getString("uid");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject rec : records) {
            if (rec.getString("_uid").equals(uid) && r.matches(rec, "record_type", "status")) {
                all.add(Backend.visible(rec));
            }
        }
        JSONObject page = Backend.paged(all, r);
        JSONObject data = new JSONObject(true);
        data.put("paging", page.get("paging"));
        data.put("data", page.get("data"));
        return Backend.ok(data);
    }

    private JSONObject own(JSONObject user, String id) {
        for (JSONObject rec : records) {
            if (rec.getString("id").equals(id) && rec.getString("_uid").equals(user.getString("uid"))) {
                return rec;
            }
        }
        throw new Refused("记录不存在");
    }

    private Object show(Req r) {
        JSONObject rec = own(b.user(r), r.p("id"));
        JSONObject d = new JSONObject(true);
        d.put("inform", rec.getString("_inform") == null ? "" : rec.getString("_inform"));
        d.put("driving", rec.getString("_driving") == null ? "" : rec.getString("_driving"));
        d.put("time", rec.getString("time"));
        d.put("location", rec.getString("location"));
        d.put("status", rec.getString("status"));
        d.put("subsidy_info", rec.getString("_subsidy_info") == null ? "{}" : rec.getString("_subsidy_info"));
        return Backend.ok(d);
    }

    /** Shenqing: apply for a ticket subsidy on a record (id) or a new one (location): a running report pays its
     * butie_price, otherwise a ticket-subsidy coupon (subsidy) is used up. */
    private Object subsidy(Req r) {
        JSONObject u = b.user(r);
        String inform = r.need("inform", "请上传违停告知单照片");
        String driving = r.need("driving", "请上传行驶证照片");
        JSONObject rec = r.params.containsKey("id") ? own(u, r.p("id")) : null;
        if (rec != null && !"0".equals(rec.getString("status"))) {
            throw new Refused("该记录已申请过补贴");
        }
        boolean covered = rec == null ? cover(u) != null : "1".equals(rec.getString("record_type"));
        if (!covered && r.p("subsidy").isEmpty()) {
            throw new Refused("请选择贴条补贴券");
        }
        JSONObject card = covered ? null : Wallet.useCard(u, "id", r.p("subsidy"), "1");
        rec = rec == null ? record(u, r.p("city"), r.p("area"), r.p("location")) : rec;
        JSONObject info = new JSONObject(true);
        info.put("money", covered ? rec.getString("butie_price") : card.getString("money"));
        info.put("type", "1");
        rec.put("status", "1");
        rec.put("_inform", inform);
        rec.put("_driving", driving);
        rec.put("_subsidy_info", info.toJSONString());
        u.put("_driving", driving);
        return Backend.ok("", "申请成功，等待处理！");
    }

    private Object lastPhoto(Req r) {
        JSONObject u = b.user(r);
        if (u.getString("_driving") == null) {
            throw new Refused("暂无记录");
        }
        JSONObject d = new JSONObject();
        d.put("driving", u.getString("_driving"));
        return Backend.ok(d);
    }

    /** Wtshareing: reads a refusal's msg at the top level. */
    private Object uploadError(Req r) {
        try {
            JSONObject u = b.user(r);
            double[] at = spot(r, 10000);
            JSONObject s = new JSONObject(true);
            s.put("id", b.newId());
            s.put("type", "2".equals(r.p("type")) ? "2" : "1");
            s.put("lat", at[0]);
            s.put("lng", at[1]);
            s.put("location", r.p("location"));
            s.put("city", r.p("city"));
            s.put("area", r.p("area"));
            s.put("img", r.p("img"));
            s.put("time", String.valueOf(Backend.now()));
            s.put("_uid", u.getString("uid"));
            shares.add(0, s);
            return Backend.ok("", "分享成功");
        } catch (Refused e) {
            return Backend.status(e.code, e.getMessage()).fluentPut("msg", e.getMessage());
        }
    }

    /** A report order, unpaid; payment 1 Alipay, 2 WeChat, 3 balance, 4 car coins (for paytype 1 reports only), 5 bestpay. */
    private Object addOrder(Req r) {
        JSONObject u = b.user(r);
        JSONObject rep = report(r.p("baobiao_id"));
        String payment = r.p("payment");
        if (!payment.matches("[1-5]")) {
            throw new Refused("请选择支付方式");
        }
        if ("1".equals(rep.getString("paytype")) != "4".equals(payment)) {
            throw new Refused("1".equals(rep.getString("paytype")) ? "该报表仅支持车币支付" : "该报表不支持车币支付");
        }
        JSONObject o = new JSONObject(true);
        o.put("sn", b.newSn("BB"));
        o.put("totalprice", rep.getString("price"));
        o.put("payment", payment);
        o.put("_uid", u.getString("uid"));
        o.put("_report", rep.getString("id"));
        o.put("_paid", false);
        for (String k : new String[] {"lat", "lng", "location", "city", "area"}) {
            o.put("_" + k, r.p(k));
        }
        orders.add(o);
        return Backend.ok(Backend.visible(o), "订单提交成功");
    }

    /** Pays a report order from the balance (3) or car coins (4) with the pay password; the others go to the payment
     * services and stay unpaid. A paid order extends the user's cover and records the parking it was bought at. */
    private Object pay(Req r) {
        JSONObject u = b.user(r);
        JSONObject o = null;
        for (JSONObject x : orders) {
            if (x.getString("sn").equals(r.p("sn")) && x.getString("_uid").equals(u.getString("uid"))) {
                o = x;
            }
        }
        if (o == null) {
            throw new Refused("订单不存在");
        }
        if (o.getBooleanValue("_paid")) {
            throw new Refused("订单已支付");
        }
        String payment = o.getString("payment");
        BigDecimal price = o.getBigDecimal("totalprice");
        if (!"3".equals(payment) && !"4".equals(payment)) {
            return Backend.ok(Wallet.payData(payment, o.getString("sn"), price, "违停报表"));
        }
        b.accounts.checkPayPassword(u, r.p("pay_pass"));
        JSONObject rep = report(o.getString("_report"));
        b.money(u, "3".equals(payment) ? "balance" : "chebi", price.negate(), "baobiao", "购买" + rep.getString("name"));
        o.put("_paid", true);
        long from = Math.max(Backend.now(), u.getLongValue("_cover_until"));
        u.put("_cover_until", from + rep.getLongValue("time") * 86400);
        u.put("_cover", rep.getString("id"));
        u.put("_cover_sn", o.getString("sn"));
        if (!o.getString("_lat").isEmpty() && !o.getString("_lng").isEmpty()) {
            record(u, o.getString("_city"), o.getString("_area"), o.getString("_location"));
        }
        return Backend.ok("", "支付成功");
    }
}
