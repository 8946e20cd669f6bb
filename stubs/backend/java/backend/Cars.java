// Backend stand-in, cars: the user's cars and their move-car phones, plate prefixes and vehicle types, the
// traffic-violation query, and the move-car pages (notify an owner by plate, QR code, test notice).
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Cars implements Backend.Area {

    /** The car fields the app sends to Car/add and Car/edit. */
    private static final String[] FIELDS = {"carriage", "car_time", "car_style", "gearbox", "engine", "car_img", "steer_img"};

    /** Every user's cars, with the owner in _uid; a plate belongs to one car only. */
    private final List<JSONObject> cars = new ArrayList<>();
    private Backend b;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(this::add, "car/add");
        b.route(this::edit, "car/edit");
        b.route(this::del, "car/del");
        b.route(r -> Backend.ok(Backend.visible(own(b.user(r), r.p("id")))), "car/index");
        b.route(this::myCar, "car/mycar");
        b.route(this::setDefault, "car/setdefaultcar");
        b.route(this::lstype, "user/get_car_lstype");
        b.route(this::prefixes, "user/get_car_city");
        b.route(this::violations, "user/get_car");
        b.route(r -> notice(r, "通知车主移车", "通知车主", "您的车辆%s挡住了他人，请尽快挪车。", "<p>已通知车主（%s），请稍候。</p>"),
                "home/movecar");
        b.route(this::qrCode, "home/movecar/getqrcode");
        b.route(r -> notice(r, "移车电话加密测试", "发送测试通知", "挪车测试：他人扫码或输入车牌%s后，您将收到这样的通知。",
                "<p>测试通知已发送，车主将在消息中心收到提醒；通知人只看到%s。</p>"), "home/movecar/test");
    }

    private List<JSONObject> of(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : cars) {
            if (c.getString("_uid").equals(user.getString("uid"))) {
                out.add(c);
            }
        }
        return out;
    }

    private JSONObject own(JSONObject user, String id) {
        return Backend.get(of(user), "id", id, "车辆不存在");
    }

    private JSONObject byLicense(String license) {
        return Backend.find(cars, "license", license);
    }

    /** Takes the fields sent; a new move-car phone needs the SMS code sent to it (user/getcode type 3). */
    private void fill(JSONObject car, Req r) {
        String license = (r.params.containsKey("license") ? r.p("license") : car.getString("license"))
                .replace(" ", "").toUpperCase(Locale.ROOT);
        if (license.length() < 7) {
            throw new Refused("请输入正确的车牌号");
        }
        JSONObject holder = byLicense(license);
        if (holder != null && holder != car) {
            throw new Refused("该车牌已被添加");
        }
        String phone = r.params.containsKey("move_phone") ? r.p("move_phone").trim() : car.getString("move_phone");
        if (!phone.isEmpty() && !phone.equals(car.getString("move_phone"))) {
            if (!phone.matches("1\\d{10}")) {
                throw new Refused("请输入正确的手机号");
            }
            b.accounts.useCode(phone, r.p("code"));
        }
        for (String k : FIELDS) {
            if (r.params.containsKey(k)) {
                car.put(k, r.p(k).trim());
            }
        }
        car.put("license", license);
        car.put("move_phone", phone);
    }

    private Object add(Req r) {
        JSONObject u = b.user(r);
        JSONObject car = new JSONObject(true);
        car.put("id", b.newId());
        for (String k : new String[] {"brand", "type", "license", "car_km", "move_phone"}) {
            car.put(k, "");
        }
        for (String k : FIELDS) {
            car.put(k, "");
        }
        car.put("selected", "0");
        car.put("_uid", u.getString("uid"));
        fill(car, r);
        cars.add(car);
        return Backend.ok(Backend.visible(car), "添加成功");
    }

    private Object edit(Req r) {
        JSONObject car = own(b.user(r), r.p("id"));
        fill(car, r);
        return Backend.ok(Backend.visible(car), "修改成功");
    }

    private Object del(Req r) {
        List<JSONObject> mine = of(b.user(r));
        List<String> ids = List.of(r.p("id").split(","));
        if (!cars.removeIf(c -> mine.contains(c) && ids.contains(c.getString("id")))) {
            throw new Refused("请选择要删除的车辆");
        }
        return Backend.ok("", "删除成功");
    }

    private Object myCar(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : of(b.user(r))) {
            list.add(Backend.visible(c));
        }
        return Backend.ok(Backend.listOrEmpty(list));
    }

    /** 10000 while the car lacks frame and engine numbers (MyCars offers to complete them); 10001 with
     * data.bind_phone "0" while the user has no phone bound; otherwise data {} and the car becomes the default. */
    private Object setDefault(Req r) {
        JSONObject u = b.user(r);
        JSONObject car = own(u, r.p("id"));
        if (car.getString("carriage").isEmpty() || car.getString("engine").isEmpty()) {
            throw new Refused("请先完善车辆的车架号和发动机号");
        }
        if (!"1".equals(u.getString("bind_phone"))) {
            JSONObject reply = Backend.status(10001, "设置默认车辆需先绑定手机号");
            reply.put("data", new JSONObject().fluentPut("bind_phone", "0"));
            return reply;
        }
        for (JSONObject c : of(u)) {
            c.put("selected", c == car ? "1" : "0");
        }
        return Backend.ok(new JSONObject(), "设置成功");
    }

    /** Illegalquery reads {status:"0", result:[{name, code}]} (it sends no token). */
    private Object lstype(Req r) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", "0");
        reply.put("result", b.data.getJSONArray("cars_lstypes"));
        return reply;
    }

    /** Illegalquery / JiaPhoneActivity read result.data: provinces with their cities' plate prefix (lsprefix, the
     * province character; lsnum, the city letter) and the frame/engine digits the query needs (0 none, 100 all). */
    private Object prefixes(Req r) {
        b.user(r);
        JSONObject reply = Backend.status(0, "成功");
        reply.put("result", new JSONObject().fluentPut("data", b.data.getJSONArray("cars_provinces")));
        return reply;
    }

    /** Chaxunliebiao reads {status:"0", msg, result{list}} with list "" when there is none (it sends no token). The
     * frame/engine digits sent must end the numbers held for the plate. */
    private Object violations(Req r) {
        String plate = (r.p("lsprefix") + r.p("lsnum")).replace(" ", "").toUpperCase(Locale.ROOT);
        JSONObject reply = new JSONObject(true);
        reply.put("status", "1");
        if (plate.length() < 7) {
            reply.put("msg", "请输入正确的车牌号");
            return reply;
        }
        JSONObject result = new JSONObject().fluentPut("list", "");
        for (Object o : b.data.getJSONArray("cars_violations")) {
            JSONObject v = (JSONObject) o;
            if (plate.equals(v.getString("plate"))) {
                if (!v.getString("frameno").endsWith(r.p("frameno").trim().toUpperCase(Locale.ROOT))
                        || !v.getString("engineno").endsWith(r.p("engineno").trim().toUpperCase(Locale.ROOT))) {
                    reply.put("msg", "车架号或发动机号与车牌不符");
                    return reply;
                }
                if (!v.getJSONArray("list").isEmpty()) {
                    result.put("list", v.getJSONArray("list"));
                }
            }
        }
        reply.put("status", "0");
        reply.put("msg", "查询成功");
        reply.put("result", result);
        return reply;
    }

    // The move-car pages, opened in a WebView without a token: anyone with the plate (or the QR code) can reach the
    // owner, who is told through the message centre and whose number stays hidden.

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"text-align:center;font-size:16px\"><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    private static String form(String button) {
        return "<form method=\"get\"><p><input name=\"license\" placeholder=\"请输入车牌号，如浙A12345\"></p><p><button>"
                + button + "</button></p></form>";
    }

    /** The car of a plate with a move-car phone, or null. */
    private JSONObject movable(Req r) {
        JSONObject car = byLicense(r.p("license").replace(" ", "").toUpperCase(Locale.ROOT));
        return car == null || car.getString("move_phone").isEmpty() ? null : car;
    }

    /** A notify page: the owner of the plate sent gets message (%s: the plate); done (%s: the masked phone) is shown. */
    private Object notice(Req r, String title, String button, String message, String done) {
        if (r.p("license").isEmpty()) {
            return page(title, form(button));
        }
        JSONObject car = movable(r);
        if (car == null) {
            return page(title, "<p>该车辆未开通挪车服务</p>" + form(button));
        }
        b.accounts.message(Backend.find(b.accounts.users, "uid", car.getString("_uid")), "1",
                String.format(message, car.getString("license")));
        return page(title, String.format(done, Accounts.mask(car.getString("move_phone"))));
    }

    /** The QR codes (to the notify page) of one plate, or of the user's cars when the page is given a token. */
    private Object qrCode(Req r) {
        String title = "生成二维码";
        List<JSONObject> list = new ArrayList<>();
        JSONObject user = b.accounts.byToken(r.p("token"));
        if (!r.p("license").isEmpty()) {
            JSONObject car = movable(r);
            if (car != null) {
                list.add(car);
            }
        } else if (user != null) {
            for (JSONObject c : of(user)) {
                if (!c.getString("move_phone").isEmpty()) {
                    list.add(c);
                }
            }
        }
        if (list.isEmpty()) {
            return page(title, (r.p("license").isEmpty() ? "" : "<p>该车辆未开通挪车服务</p>") + form(title));
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject c : list) {
            String license = c.getString("license");
            body.append("<p>").append(esc(license)).append("</p>")
                    .append(svg(b.data.getString("cars_movecar_url") + URLEncoder.encode(license, StandardCharsets.UTF_8)))
                    .append("<p>扫码通知车主挪车</p>");
        }
        return page(title, body.toString());
    }

    private static String svg(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            StringBuilder path = new StringBuilder();
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        path.append('M').append(x).append(' ').append(y).append("h1v1h-1z");
                    }
                }
            }
            return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"240\" height=\"240\" viewBox=\"0 0 " + m.getWidth() + " "
                    + m.getHeight() + "\" shape-rendering=\"crispEdges\"><rect width=\"100%\" height=\"100%\" fill=\"#fff\"/>"
                    + "<path d=\"" + path + "\"/></svg>";
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }
}
