// Backend stand-in, home feed: banners and ads, the news ticker, articles by category with their pages, weather,
// oil prices and plate-number driving restrictions, the users' shared posts and the invitation page of a share link.
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Feed implements Backend.Area {

    private static final String SHARE_PAGE = "home/download/share/code/";

    /** The users' shared posts, newest first. */
    private final List<JSONObject> shares = new ArrayList<>();
    /** Reads of each article by id, on top of its read_num in the data file. */
    private final JSONObject reads = new JSONObject();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(r -> Backend.ok(b.data.getJSONArray("feed_banners")), "home/getbanners");
        b.route(r -> Backend.ok(b.data.getJSONArray("feed_ads")), "home/fourad");
        b.route(this::ticker, "user/wenzilunbo");
        b.route(r -> Backend.ok(b.data.getJSONArray("feed_article_cates")), "article/getcatelist");
        b.route(this::articles, "article/getlist");
        b.route(this::article, "article/detail");
        b.route(r -> Backend.ok(byName("feed_weather", r.p("city"), "暂无该城市天气")), "weather/getweather");
        b.route(r -> Backend.ok(byName("feed_oil", r.p("province"), "暂无该地区油价")), "weather/getoilcitys");
        b.route(this::restriction, "weather/getxianxing");
        b.route(this::addShare, "user/addshare");
        b.route(this::shareLists, "user/sharelists");
        b.route(this::sharePage, SHARE_PAGE, SHARE_PAGE.substring(0, SHARE_PAGE.length() - 1));
    }

    private JSONObject byName(String key, String name, String missing) {
        JSONObject v = b.data.getJSONObject(key).getJSONObject(name);
        if (v == null) {
            throw new Refused(missing);
        }
        return v;
    }

    /** Today's restricted last plate digits in the city (Monday to Friday), "今日不" at the weekend. */
    private Object restriction(Req r) {
        JSONArray week = b.data.getJSONObject("feed_xianxing").getJSONArray(r.p("city"));
        if (week == null) {
            throw new Refused("暂无该城市限行信息");
        }
        int day = LocalDate.now().getDayOfWeek().getValue();
        JSONObject d = new JSONObject();
        d.put("xxweihao", day <= 5 ? week.getString(day - 1) : "今日不");
        return Backend.ok(d);
    }

    /**
     * The home ticker, newest events of all users first: type1 up to five lottery wins (coins), type2 the last car-coin
     * shop exchange, type3 the last ticket-subsidy coupon had; the data file's entries fill what no user did yet.
     */
    private Object ticker(Req r) {
        JSONObject sample = b.data.getJSONObject("feed_ticker");
        List<JSONObject> wins = new ArrayList<>();
        JSONObject exchange = null, coupon = null;
        long exchangeAt = 0, couponAt = 0;
        for (JSONObject u : b.accounts.users) {
            for (Object o : Backend.list(u, "_ledger_chebi")) {
                JSONObject row = (JSONObject) o;
                if ("lottery".equals(row.getString("type")) && row.getString("title").startsWith("抽奖获得")) {
                    JSONObject w = new JSONObject(true);
                    w.put("phone", Accounts.who(u));
                    w.put("prize", row.getString("title").substring(4));
                    w.put("_at", row.getLongValue("add_time"));
                    wins.add(w);
                }
            }
            for (Object o : Backend.list(u, "_shop_orders")) {
                JSONObject order = (JSONObject) o;
                if (order.getLongValue("_paid") > exchangeAt) {
                    exchangeAt = order.getLongValue("_paid");
                    JSONObject item = order.getJSONArray("list").getJSONObject(0);
                    exchange = new JSONObject(true);
                    exchange.put("phone", Accounts.who(u));
                    exchange.put("name", item.getString("name"));
                    exchange.put("goods_id", item.getString("id"));
                }
            }
            for (Object o : Backend.list(u, "_cards")) {
                JSONObject card = (JSONObject) o;
                if ("1".equals(card.getString("type")) && card.getLongValue("receive_time") > couponAt) {
                    couponAt = card.getLongValue("receive_time");
                    coupon = new JSONObject();
                    coupon.put("phone", Accounts.who(u));
                }
            }
        }
        wins.sort(Comparator.comparing((JSONObject w) -> w.getLongValue("_at")).reversed());
        List<JSONObject> type1 = new ArrayList<>();
        for (JSONObject w : wins.subList(0, Math.min(5, wins.size()))) {
            type1.add(Backend.visible(w));
        }
        for (Object o : sample.getJSONArray("type1")) {
            if (type1.size() < 5) {
                type1.add((JSONObject) o);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("type1", type1);
        d.put("type2", exchange == null ? sample.getJSONObject("type2") : exchange);
        d.put("type3", coupon == null ? sample.getJSONObject("type3") : coupon);
        return Backend.ok(d);
    }

    /** A category's articles, newest first: data {paging, data}, data the text "null" past the last page. */
    private Object articles(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.data.getJSONArray("feed_articles")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("cid").equals(r.p("cid"))) {
                JSONObject v = (JSONObject) a.clone();
                v.remove("content");
                v.put("read_num", String.valueOf(a.getIntValue("read_num") + reads.getIntValue(a.getString("id"))));
                out.add(v);
            }
        }
        out.sort(Comparator.comparing((JSONObject a) -> a.getLongValue("create_time")).reversed());
        JSONObject page = Backend.paged(out, r);
        JSONObject d = new JSONObject(true);
        d.put("paging", page.get("paging"));
        d.put("data", !out.isEmpty() && ((List<?>) page.get("data")).isEmpty() ? "null" : page.get("data"));
        return Backend.ok(d);
    }

    /** The article page the app opens in a WebView; each opening counts as a read. */
    private Object article(Req r) {
        JSONObject a = Backend.get(b.data.getJSONArray("feed_articles"), "id", r.p("id"), "文章不存在");
        reads.put(a.getString("id"), reads.getIntValue(a.getString("id")) + 1);
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + a.getString("title")
                + "</h3><p>" + a.getString("create_by_txt") + "</p>" + a.getString("content") + "</body></html>";
    }

    /** Update: a post of type 1 优惠补贴, 2 驾车技巧 or 3 汽车常识, with an uploaded picture (img, a path). */
    private Object addShare(Req r) {
        JSONObject u = b.user(r);
        String type = r.p("type");
        if (!List.of("1", "2", "3").contains(type)) {
            throw new Refused("请选择分享类型");
        }
        JSONObject s = new JSONObject(true);
        s.put("id", b.newId());
        s.put("title", r.need("title", "请输入标题"));
        s.put("content", r.need("content", "请输入内容"));
        s.put("type", type);
        s.put("img", r.p("img"));
        s.put("uid", u.getString("uid"));
        s.put("head", u.getString("head"));
        s.put("nickname", u.getString("nickname"));
        s.put("add_time", String.valueOf(Backend.now()));
        shares.add(0, s);
        return Backend.ok(s, "提交成功");
    }

    private Object shareLists(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : shares) {
            if (s.getString("type").equals(r.p("type"))) {
                out.add(s);
            }
        }
        return Backend.paged(out, r);
    }

    /** The page behind a share link (…/Home/Download/share/code/<referral code>): who invites, the code, the download. */
    private Object sharePage(Req r) {
        String code = r.path.length() > SHARE_PAGE.length() ? r.path.substring(SHARE_PAGE.length()) : "";
        JSONObject inviter = null;
        for (JSONObject u : b.accounts.users) {
            if (!code.isEmpty() && code.equalsIgnoreCase(u.getString("_referral"))) {
                inviter = u;
            }
        }
        StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        page.append("<h3>车主服务</h3><p>停车、违章查询、车币商城和汽车服务，一个App全搞定。</p>");
        if (inviter != null) {
            page.append("<p>好友").append(Accounts.who(inviter)).append("邀请你加入，注册时填写推荐码：<b>")
                    .append(inviter.getString("_referral").toUpperCase(Locale.ROOT)).append("</b></p>");
        }
        page.append("<p><a href=\"").append(b.data.getJSONObject("app_version").getString("url")).append("\">下载App</a></p></body></html>");
        return page.toString();
    }
}
