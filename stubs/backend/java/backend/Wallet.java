// Backend stand-in, wallet: cash balance and car coins with their statements, withdrawals to bank cards, top-up orders,
// coupons (卡券) and red packets, the lottery wheel.
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Serves the app's wallet routes from in-memory user records, keyed by route name: balances and
 * statements, withdrawals that debit the balance and add a pending deposit record, bank cards,
 * top-up orders kept in orders, coupons and redeem codes, and a weighted lottery wheel whose draws
 * cost car coins and may grant coins or a coupon. register must run before any handler, because
 * the handlers reach the shared Backend through b.
 */
public final class Wallet implements Backend.Area {

    /** Top-up orders of cash (sn) and of car coins (id); the payment stand-ins leave them unpaid. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Lottery winners, newest first: {phone, prize_id}. */
    private final List<JSONObject> winners = new ArrayList<>();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(r -> Backend.ok(b.user(r).getString("balance")), "user/balance");
        b.route(r -> Backend.ok(b.user(r).getString("chebi")), "user/capital");
        b.route(r -> statement(r, "balance"), "user/money_info");
        b.route(r -> statement(r, "chebi"), "user/car_info");
        b.route(r -> Backend.ok(shown(b.user(r), "_deposits")), "user/deposit_info");
        b.route(this::withdraw, "user/withdraw_deposit");
        b.route(this::bankAdd, "user/bankadd");
        b.route(r -> Backend.ok(shown(b.user(r), "_banks")), "user/banklists");
        b.route(this::bankDel, "user/delbank");
        b.route(this::capitalOrder, "user/add_capital_order");
        b.route(this::capitalPay, "user/capital_pay");
        b.route(this::coinOrder, "user/carmoneypay");
        b.route(this::coinPay, "user/carpay");
        b.route(this::packets, "user/get_packet");
        b.route(this::draws, "user/car_number");
        b.route(this::turntable, "user/turntable");
        b.route(r -> {
            b.user(r);
            return Backend.ok(Backend.listOrEmpty(winners.subList(0, Math.min(20, winners.size()))));
        }, "user/award");
        b.route(this::prizes, "user/prize");
        b.route(this::stopTips, "subsidy/getstoptips");
        b.route(this::cardLists, "subsidy/lists");
        b.route(this::cardInfo, "subsidy/info");
        b.route(this::exchange, "subsidy/exchange");
    }

    /** A user's list of records (key starting with "_") as the app sees it, "[]" when empty. */
    private static Object shown(JSONObject user, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Backend.list(user, key)) {
            out.add(Backend.visible((JSONObject) o));
        }
        return Backend.listOrEmpty(out);
    }

    private static BigDecimal amount(String s, String msg) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            if (a.signum() > 0 && a.scale() <= 2) {
                return a;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused(msg);
    }


    /** What the app hands to Alipay / bestpay (orderStr) or WeChat Pay (payment "2") for an order it pays outside. */
    static JSONObject payData(String payment, String sn, BigDecimal amount, String subject) {
        JSONObject d = new JSONObject(true);
        String total = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        // The WeChat branch returns a fixed appid and mch_id, a prepay_id made from the sn, and a
        // sign that is an upper-case MD5 of this JSON itself. WeChat Pay works differently: the
        // prepay_id comes from its unified order call, and the sign is computed over the sorted
        // fields plus a merchant key. The orderStr in the other branch likewise has no app_id or
        // signature, which the Alipay SDK expects.
        if ("2".equals(payment)) {
            d.put("appid", "YOUR_WX_APP_ID");
            d.put("mch_id", "1900000000");
            d.put("prepay_id", "wx" + sn);
            d.put("nonce_str", Accounts.md5(sn + total).substring(0, 16));
            d.put("timestamp", String.valueOf(Backend.now()));
            d.put("sign", Accounts.md5(d.toJSONString()).toUpperCase(Locale.ROOT));
        } else {
            d.put("orderStr", "out_trade_no=" + sn + "&total_amount=" + total + "&subject="
                    + URLEncoder.encode(subject, StandardCharsets.UTF_8));
        }
        return d;
    }

    /** Statement rows of SRmingxi (Root: remark, is_inc) and CBmingxi (Cbmx: signed money, status). */
    private Object statement(Req r, String account) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : Backend.list(b.user(r), "_ledger_" + account)) {
            JSONObject l = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            String inc = "1".equals(l.getString("is_inc")) ? "1" : "0";
            row.put("id", l.getString("id"));
            String sign = "balance".equals(account) ? "" : "1".equals(inc) ? "+" : "-";
            row.put("money", sign + l.getString("money"));
            row.put("add_time", l.getString("add_time"));
            row.put("type", l.getString("type"));
            row.put("remark", l.getString("title"));
            row.put("is_inc", inc);
            row.put("status", "1");
            rows.add(row);
        }
        return Backend.ok(Backend.listOrEmpty(rows));
    }

    private JSONObject bank(JSONObject user, String key, String value) {
        return Backend.find(Backend.list(user, "_banks"), key, value);
    }

    private Object withdraw(Req r) {
        JSONObject u = b.user(r);
        JSONObject card = bank(u, "bank", r.p("bank").trim());
        if (card == null) {
            throw new Refused("请选择提现银行卡");
        }
        BigDecimal money = amount(r.p("money"), "请输入正确的提现金额");
        b.accounts.checkPayPassword(u, r.p("pwd"));
        String no = card.getString("bank");
        String title = "提现到" + card.getString("type") + "尾号" + no.substring(no.length() - 4);
        b.money(u, "balance", money.negate(), "withdraw", title);
        JSONObject d = new JSONObject(true);
        d.put("id", b.newId());
        d.put("money", Backend.plain(money));
        d.put("add_time", String.valueOf(Backend.now()));
        d.put("status", "0");
        d.put("_bank", no);
        Backend.list(u, "_deposits").add(0, d);
        return Backend.ok("", "提现成功，等待系统处理");
    }

    private Object bankAdd(Req r) {
        JSONObject u = b.user(r);
        String no = r.p("bank").replace(" ", "");
        JSONArray names = b.data.getJSONArray("wallet_banks");
        int type = r.i("type", 0);
        if (!no.matches("\\d{12,19}")) {
            throw new Refused("请输入正确的银行卡号");
        }
        if (type < 1 || type > names.size()) {
            throw new Refused("请选择开户银行");
        }
        if (r.p("name").trim().isEmpty()) {
            throw new Refused("请输入持卡人姓名");
        }
        if (bank(u, "bank", no) != null) {
            throw new Refused("该银行卡已添加");
        }
        JSONObject card = new JSONObject(true);
        card.put("id", b.newId());
        card.put("uid", u.getString("uid"));
        card.put("bank", no);
        card.put("type", names.getString(type - 1));
        card.put("genre", "2".equals(r.p("genre")) ? "2" : "1");
        card.put("_holder", r.p("name").trim());
        Backend.list(u, "_banks").add(card);
        return Backend.ok("", "添加成功");
    }

    private Object bankDel(Req r) {
        JSONObject u = b.user(r);
        JSONObject card = bank(u, "id", r.p("id"));
        if (card == null) {
            throw new Refused("银行卡不存在");
        }
        Backend.list(u, "_banks").remove(card);
        return Backend.ok("", "删除成功");
    }

    private JSONObject order(JSONObject u, String key, String value) {
        for (JSONObject o : orders) {
            if (value.equals(o.getString(key)) && u.getString("uid").equals(o.getString("_uid"))) {
                if (!"0".equals(o.getString("status"))) {
                    throw new Refused("订单已支付");
                }
                return o;
            }
        }
        throw new Refused("订单不存在");
    }

    private JSONObject newOrder(JSONObject u, Req r, String payments, String key) {
        BigDecimal money = amount(r.p("money"), "请输入正确的金额");
        if (!r.p("payment").matches(payments)) {
            throw new Refused("请选择支付方式");
        }
        JSONObject o = new JSONObject(true);
        o.put(key, key.equals("sn") ? b.newSn("CZ") : b.newId());
        o.put("money", Backend.plain(money));
        o.put("payment", r.p("payment"));
        o.put("status", "0");
        o.put("_uid", u.getString("uid"));
        orders.add(o);
        return o;
    }

    /** ChongZhiActivity: a cash top-up paid by Alipay (1), WeChat (2) or bestpay (3). */
    private Object capitalOrder(Req r) {
        JSONObject o = newOrder(b.user(r), r, "[123]", "sn");
        o.put("phone", r.p("phone"));
        JSONObject d = new JSONObject();
        d.put("sn", o.getString("sn"));
        return Backend.ok(d, "订单已创建");
    }

    private Object capitalPay(Req r) {
        JSONObject o = order(b.user(r), "sn", r.p("sn"));
        return Backend.ok(payData(o.getString("payment"), o.getString("sn"), o.getBigDecimal("money"), "余额充值"));
    }

    /** CheBiChongZhiActivity: car coins at 100 a yuan, paid by Alipay (1), WeChat (2), bestpay (3) or offline (4). */
    private Object coinOrder(Req r) {
        JSONObject o = newOrder(b.user(r), r, "[1234]", "id");
        o.put("chebi", Backend.plain(o.getBigDecimal("money").multiply(BigDecimal.valueOf(100))));
        JSONObject d = new JSONObject();
        d.put("id", o.getString("id"));
        return Backend.ok(d, "订单已创建");
    }

    private Object coinPay(Req r) {
        JSONObject o = order(b.user(r), "id", r.p("id"));
        if ("4".equals(o.getString("payment"))) {
            return Backend.ok("", "订单已提交，请联系客服线下付款");
        }
        String subject = o.getString("chebi") + "车币";
        return Backend.ok(payData(o.getString("payment"), "CB" + o.getString("id"), o.getBigDecimal("money"), subject));
    }

    // Coupons (卡券, entity Cards): type 1 ticket subsidy, 2 free service, 3 cash (the red packets of service orders).

    /** Gives the user one coupon of a kind of the data file (wallet_rolls); source says how it was had. */
    public JSONObject giveCard(JSONObject user, String rollId, String source) {
        JSONObject roll = b.data.getJSONObject("wallet_rolls").getJSONObject(rollId);
        JSONObject c = new JSONObject(true);
        long now = Backend.now();
        c.put("id", b.newId());
        c.put("s_id", c.getString("id"));
        c.put("roll_id", rollId);
        c.put("source", source);
        c.put("uid", user.getString("uid"));
        c.put("money", roll.getString("money"));
        c.put("status", "1");
        c.put("status_type", "0");
        c.put("type", roll.getString("type"));
        c.put("name", roll.getString("name"));
        c.put("receive_time", String.valueOf(now));
        c.put("valid_time", String.valueOf(now + roll.getLongValue("days") * 86400));
        c.put("info", roll.getJSONObject("info").toJSONString());
        c.put("shop", roll.getJSONArray("shop").toJSONString());
        c.put("sn", Backend.digits(10));
        Backend.list(user, "_cards").add(0, c);
        return c;
    }

    private static boolean usable(JSONObject c) {
        return "1".equals(c.getString("status")) && c.getLongValue("valid_time") > Backend.now();
    }

    private static JSONObject cardView(JSONObject c) {
        JSONObject v = Backend.visible(c);
        v.put("valid", usable(c) ? 1 : 0);
        return v;
    }

    private static List<JSONObject> cards(JSONObject user, String type, boolean usableOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Backend.list(user, "_cards")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("type").equals(type) && (!usableOnly || usable(c))) {
                out.add(cardView(c));
            }
        }
        return out;
    }

    /** Marks one usable coupon of the user as used and returns it; refused when it is not the user's, used or expired. */
    static JSONObject useCard(JSONObject user, String key, String id, String type) {
        for (Object o : Backend.list(user, "_cards")) {
            JSONObject c = (JSONObject) o;
            if (id.equals(c.getString(key)) && c.getString("type").equals(type) && usable(c)) {
                c.put("status", "2");
                return c;
            }
        }
        throw new Refused("卡券不可用");
    }

    /** Spends one of the user's red packets (a cash coupon, by its s_id) and returns its value, for service orders. */
    BigDecimal spendPacket(JSONObject user, String sid) {
        return useCard(user, "s_id", sid, "3").getBigDecimal("money");
    }

    /** MoneyHb / Order_o2o: the red packets usable now (id, the service, does not narrow them). */
    private Object packets(Req r) {
        List<JSONObject> list = cards(b.user(r), "3", true);
        JSONObject d = new JSONObject();
        d.put("list", Backend.listOrEmpty(list));
        return Backend.ok(d);
    }

    private Object stopTips(Req r) {
        JSONObject d = new JSONObject();
        d.put("num", String.valueOf(cards(b.user(r), "1", true).size()));
        return Backend.ok(d);
    }

    private Object cardLists(Req r) {
        return Backend.ok(Backend.listOrEmpty(cards(b.user(r), r.p("type"), false)));
    }

    private Object cardInfo(Req r) {
        return Backend.ok(cardView(Backend.get(Backend.list(b.user(r), "_cards"), "id", r.p("id"), "卡券不存在")));
    }

    /** A redeem code of the data file gives its coupon once per user. */
    private Object exchange(Req r) {
        JSONObject u = b.user(r);
        String code = r.need("code", "请输入兑换码").toUpperCase(Locale.ROOT);
        String roll = b.data.getJSONObject("wallet_codes").getString(code);
        if (roll == null) {
            throw new Refused("兑换码无效");
        }
        JSONArray used = Backend.list(u, "_codes");
        if (used.contains(code)) {
            throw new Refused("该兑换码已兑换过");
        }
        used.add(code);
        return Backend.ok(cardView(giveCard(u, roll, "兑换码")), "兑换成功，请到我的卡券中查看");
    }

    // The lottery wheel (ChoujiangActivity): each draw costs wallet_lottery.cost car coins.

    private Object draws(Req r) {
        BigDecimal cost = b.data.getJSONObject("wallet_lottery").getBigDecimal("cost");
        return Backend.ok(new BigDecimal(b.user(r).getString("chebi")).divideToIntegralValue(cost).toPlainString());
    }

    /** The wheel's prizes {id, prize} that the app keeps for the lottery screen. */
    private Object prizes(Req r) {
        JSONArray list = new JSONArray();
        for (Object p : b.data.getJSONObject("wallet_lottery").getJSONArray("prizes")) {
            JSONObject prize = new JSONObject(true);
            prize.put("id", ((JSONObject) p).getString("id"));
            prize.put("prize", ((JSONObject) p).getString("prize"));
            list.add(prize);
        }
        return Backend.ok(list);
    }

    private Object turntable(Req r) {
        JSONObject u = b.user(r);
        JSONObject lottery = b.data.getJSONObject("wallet_lottery");
        b.money(u, "chebi", lottery.getBigDecimal("cost").negate(), "lottery", "幸运抽奖");
        JSONArray prizes = lottery.getJSONArray("prizes");
        int total = 0;
        for (Object p : prizes) {
            total += ((JSONObject) p).getIntValue("weight");
        }
        int pick = ThreadLocalRandom.current().nextInt(total);
        JSONObject prize = null;
        for (Object p : prizes) {
            prize = (JSONObject) p;
            pick -= prize.getIntValue("weight");
            if (pick < 0) {
                break;
            }
        }
        String label = prize.getString("prize").matches("\\d+") ? prize.getString("prize") + "车币" : prize.getString("prize");
        if (prize.containsKey("chebi")) {
            b.money(u, "chebi", prize.getBigDecimal("chebi"), "lottery", "抽奖获得" + label);
        }
        if (prize.containsKey("roll")) {
            giveCard(u, prize.getString("roll"), "抽奖");
        }
        if (prize.containsKey("chebi") || prize.containsKey("roll")) {
            JSONObject w = new JSONObject(true);
            w.put("phone", Accounts.who(u));
            w.put("prize_id", prize.getString("id"));
            winners.add(0, w);
        }
        JSONObject d = new JSONObject(true);
        d.put("reward", prize.getString("id"));
        d.put("prize", label);
        return Backend.ok(d);
    }
}
