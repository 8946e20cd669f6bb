// Backend stand-in, accounts: users, logins (phone, SMS code, QQ, WeChat), passwords, profile, messages, app info, uploads.
package backend;

import backend.Backend.Refused;
import backend.Backend.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Accounts implements Backend.Area {

    /** The user fields the app reads after a login; the other keys of a user record stay on the server. */
    private static final String[] PUBLIC = {"uid", "phone", "nickname", "wx_nickname", "qq_nickname", "bind_phone",
            "bind_wx", "bind_qq", "head", "level", "gender", "contact", "token", "enable", "createtime",
            "collectgoodscount", "collectshopcount", "pay_password", "integral", "chebi", "area", "birthday"};

    public final List<JSONObject> users = new ArrayList<>();
    /** The last SMS code sent to each phone; tests read it here, as the user reads the SMS. */
    public final Map<String, String> codes = new HashMap<>();
    private Backend b;
    private int uploads;

    @Override
    public void register(Backend b) {
        this.b = b;
        b.route(this::getcode, "user/getcode");
        b.route(this::checkcode, "user/checkcode");
        b.route(this::regist, "user/regist");
        b.route(this::login, "user/login");
        b.route(this::tylogin, "user/tylogin");
        b.route(r -> social(r, "qq"), "user/qqlogin");
        b.route(r -> social(r, "wx"), "user/wxlogin");
        b.route(r -> bindSocial(r, "qq"), "user/bindqq");
        b.route(r -> bindSocial(r, "wx"), "user/bindwx");
        b.route(this::bindPhoneGetCode, "user/bindphonegetcode");
        b.route(this::bindPhone, "user/bindphone");
        b.route(this::needBindPhone, "user/needbindphone");
        b.route(this::resetPassword, "user/resetpasswod");
        b.route(this::changePassword, "user/resetpasswods");
        b.route(this::payPassword, "user/paypassword");
        b.route(r -> Backend.ok(view(b.user(r))), "user/detail");
        b.route(this::edit, "user/edit");
        b.route(this::updateDt, "user/updatedt");
        b.route(r -> Backend.paged(b.user(r).getJSONArray("_messages"), r), "user/messagelists");
        b.route(this::unread, "user/getunredmessagecount");
        b.route(this::delMessage, "user/delmessage");
        b.route(this::update, "home/update");
        b.route(this::about, "home/about");
        b.route(this::upload, "file/uploadpic");
        b.route(r -> {
            b.user(r);
            return Backend.ok(b.data.getJSONObject("voice"));
        }, "user/voice");
        b.route(this::cityName, "user/city_name");
        b.route(this::recommend, "user/recommend");
        b.route(this::wxToken, "sns/oauth2/access_token");
        b.route(this::wxUserInfo, "sns/userinfo");
    }

    public JSONObject byToken(String token) {
        return token.isEmpty() ? null : Backend.find(users, "token", token);
    }

    public JSONObject byPhone(String phone) {
        return phone.isEmpty() ? null : Backend.find(users, "phone", phone);
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** How a user is shown to others: the masked phone, or the nickname without one. */
    static String who(JSONObject user) {
        return user.getString("phone").isEmpty() ? user.getString("nickname") : mask(user.getString("phone"));
    }

    /** The app's own check of a pay password: MD5 of the salted six digits, as the screens compare it. */
    static String payHash(String pwd) {
        return md5("fuck" + pwd + "fuck");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Refused unless the pay password typed for a payment is the user's. */
    public void checkPayPassword(JSONObject user, String typed) {
        String set = user.getString("_paypwd");
        if (set == null) {
            throw new Refused("请先设置支付密码");
        }
        if (!set.equals(typed) && !payHash(set).equals(typed)) {
            throw new Refused("支付密码错误");
        }
    }

    private JSONObject newUser(String phone) {
        JSONObject u = new JSONObject(true);
        u.put("uid", b.newId());
        u.put("phone", phone);
        u.put("nickname", phone.isEmpty() ? "车主" + u.getString("uid") : mask(phone));
        u.put("wx_nickname", "");
        u.put("qq_nickname", "");
        u.put("bind_phone", phone.isEmpty() ? "0" : "1");
        u.put("bind_wx", "0");
        u.put("bind_qq", "0");
        u.put("head", "");
        u.put("level", "1");
        u.put("gender", "");
        u.put("contact", "");
        u.put("enable", "1");
        u.put("createtime", String.valueOf(Backend.now()));
        u.put("collectgoodscount", "0");
        u.put("collectshopcount", "0");
        u.put("pay_password", "null");
        u.put("integral", "0");
        u.put("chebi", "0");
        u.put("balance", "0");
        u.put("area", "");
        u.put("birthday", "");
        u.put("_messages", new JSONArray());
        users.add(u);
        message(u, "1", "欢迎使用车主服务，祝您用车愉快！");
        return u;
    }

    /** Adds a system message to the user's inbox (newest first). */
    public void message(JSONObject u, String type, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", b.newId());
        m.put("type", type);
        m.put("content", content);
        m.put("createtime", String.valueOf(Backend.now()));
        m.put("_read", false);
        u.getJSONArray("_messages").add(0, m);
    }

    private JSONObject loggedIn(JSONObject u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        return Backend.ok(view(u), "登录成功");
    }

    static JSONObject view(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : PUBLIC) {
            v.put(k, u.getString(k) == null ? "" : u.getString(k));
        }
        return v;
    }

    void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Refused("验证码错误");
        }
        codes.remove(phone);
    }

    private JSONObject sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("请输入正确的手机号");
        }
        String code = Backend.digits(6);
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        JSONObject data = new JSONObject();
        data.put("code", "");
        return Backend.ok(data, "验证码已发送");
    }

    /** type 0 register (phone must be new), 1 forgotten password (phone must exist), 2 SMS login, 3 move-car phone. */
    private Object getcode(Req r) {
        String phone = r.p("phone");
        String type = r.p("type");
        if ("0".equals(type) && byPhone(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        if ("1".equals(type) && byPhone(phone) == null) {
            throw new Refused("该手机号未注册");
        }
        return sendCode(phone);
    }

    private Object checkcode(Req r) {
        String phone = r.p("phone");
        if (!r.p("code").equals(codes.get(phone))) {
            throw new Refused("验证码错误");
        }
        return Backend.ok("", "验证通过");
    }

    private Object regist(Req r) {
        String phone = r.need("phone", "请输入手机号");
        String password = r.need("password", "请输入密码");
        if (byPhone(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        useCode(phone, r.p("code"));
        JSONObject u = newUser(phone);
        u.put("_password", password);
        JSONObject referrer = Backend.find(users, "_referral", r.p("recommend").trim());
        if (referrer != null) {
            u.put("_referrer", referrer.getString("uid"));
        }
        return loggedIn(u);
    }

    private Object login(Req r) {
        JSONObject u = byPhone(r.need("phone", "请输入手机号"));
        if (u == null || !r.p("password").equals(u.getString("_password"))) {
            throw new Refused("手机号或密码错误");
        }
        return loggedIn(u);
    }

    /** SMS-code login: a phone seen for the first time becomes a new account. */
    private Object tylogin(Req r) {
        String phone = r.need("phone", "请输入手机号");
        useCode(phone, r.p("code"));
        JSONObject u = byPhone(phone);
        return loggedIn(u == null ? newUser(phone) : u);
    }

    private Object social(Req r, String kind) {
        String openId = r.need("open_id", "授权失败");
        JSONObject u = Backend.find(users, "_" + kind + "_openid", openId);
        if (u == null) {
            u = newUser("");
            u.put("nickname", r.p("nick_name"));
            u.put("head", r.p("headimgurl"));
            u.put("gender", "1".equals(r.p("sex")) || "男".equals(r.p("sex")) ? "男" : "女");
            bind(u, kind, openId, r.p("nick_name"));
        }
        return loggedIn(u);
    }

    private void bind(JSONObject u, String kind, String openId, String nickname) {
        JSONObject other = Backend.find(users, "_" + kind + "_openid", openId);
        if (other != null && other != u) {
            throw new Refused("该账号已绑定其他用户");
        }
        u.put("_" + kind + "_openid", openId);
        u.put(kind + "_nickname", nickname);
        u.put("bind_" + kind, "1");
    }

    private Object bindSocial(Req r, String kind) {
        JSONObject u = b.user(r);
        bind(u, kind, r.need("open_id", "授权失败"), r.p("nick_name"));
        return Backend.ok(view(u), "绑定成功");
    }

    private Object bindPhoneGetCode(Req r) {
        b.user(r);
        String phone = r.p("phone");
        if (byPhone(phone) != null) {
            throw new Refused("该手机号已被绑定");
        }
        return sendCode(phone);
    }

    private Object bindPhone(Req r) {
        JSONObject u = b.user(r);
        String phone = r.need("phone", "请输入手机号");
        if (byPhone(phone) != null) {
            throw new Refused("该手机号已被绑定");
        }
        useCode(phone, r.p("code"));
        u.put("phone", phone);
        u.put("bind_phone", "1");
        return Backend.ok(view(u), "绑定成功");
    }

    /** 10000 with is_force while the account has no phone; data always an object, as the app reads it first. */
    private Object needBindPhone(Req r) {
        JSONObject u = b.user(r);
        JSONObject data = new JSONObject(true);
        data.put("bind_phone", "1".equals(u.getString("bind_phone")) ? 1 : 0);
        data.put("is_force", "0");
        JSONObject reply = "1".equals(u.getString("bind_phone")) ? Backend.ok(data) : Backend.status(10000, "请绑定手机号");
        reply.put("data", data);
        return reply;
    }

    private Object resetPassword(Req r) {
        JSONObject u = byPhone(r.p("phone"));
        if (u == null) {
            throw new Refused("该手机号未注册");
        }
        String password = r.need("password", "请输入新密码");
        useCode(r.p("phone"), r.p("code"));
        u.put("_password", password);
        return Backend.ok("", "密码已重置");
    }

    private Object changePassword(Req r) {
        JSONObject u = byPhone(r.p("phone"));
        if (u == null || !r.p("old_password").equals(u.getString("_password"))) {
            throw new Refused("原密码错误");
        }
        u.put("_password", r.need("password", "请输入新密码"));
        return Backend.ok("", "修改成功");
    }

    /** Sets the six-digit pay password; code is the SMS code checked just before (SetPayPwdActivity). */
    private Object payPassword(Req r) {
        JSONObject u = b.user(r);
        String pwd = r.p("newpwd");
        if (!pwd.matches("\\d{6}")) {
            throw new Refused("支付密码为6位数字");
        }
        u.put("_paypwd", pwd);
        u.put("pay_password", payHash(pwd));
        return Backend.ok("", "设置成功");
    }

    private Object edit(Req r) {
        JSONObject u = b.user(r);
        for (String k : new String[] {"nickname", "gender", "birthday", "area", "head", "contact"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.p(k));
            }
        }
        return Backend.ok(view(u), "修改成功");
    }

    private Object updateDt(Req r) {
        b.user(r).put("_device_token", r.p("dt"));
        return Backend.ok("");
    }

    private Object unread(Req r) {
        int n = 0;
        for (Object m : b.user(r).getJSONArray("_messages")) {
            n += ((JSONObject) m).getBooleanValue("_read") ? 0 : 1;
        }
        JSONObject data = new JSONObject();
        data.put("count", String.valueOf(n));
        return Backend.ok(data);
    }

    private Object delMessage(Req r) {
        JSONArray inbox = b.user(r).getJSONArray("_messages");
        List<String> ids = List.of(r.need("id", "请选择要删除的消息").split(","));
        if (!inbox.removeIf(m -> ids.contains(((JSONObject) m).getString("id")))) {
            throw new Refused("消息不存在");
        }
        return Backend.ok("", "删除成功");
    }

    private Object update(Req r) {
        return Backend.ok(b.data.getJSONObject("app_version"));
    }

    /** The server's HTML pages by id (about, rules, agreements). */
    private Object about(Req r) {
        String page = b.data.getJSONObject("pages").getString(r.p("id"));
        return page == null ? "<p>暂无内容</p>" : page;
    }

    private Object upload(Req r) {
        b.user(r);
        byte[] file = r.files.get("dir");
        if (file == null || file.length == 0) {
            throw new Refused("上传失败");
        }
        String path = "uploads/" + (++uploads) + ".jpg";
        b.files.put(path, file);
        return Backend.status(path, "上传成功");
    }

    /** The districts of a city (name ends in 市), from the data file. */
    private Object cityName(Req r) {
        return Backend.ok(Backend.get(b.data.getJSONArray("districts"), "name", r.p("name"), "暂未开通该城市").getJSONArray("list"));
    }

    /** The user's own referral code, made on first ask. */
    private Object recommend(Req r) {
        JSONObject u = b.user(r);
        if (u.getString("_referral") == null) {
            u.put("_referral", "TJ" + u.getString("uid"));
        }
        return Backend.ok(u.getString("_referral"));
    }

    // The WeChat sign-in service's two calls that the login callback makes: code -> openid -> user info.
    private Object wxToken(Req r) {
        JSONObject t = new JSONObject(true);
        t.put("access_token", "at-" + r.need("code", "invalid code"));
        t.put("openid", "wx-standin");
        return t;
    }

    /** The stand-in WeChat account: every WeChat sign-in here is the same person. */
    private Object wxUserInfo(Req r) {
        JSONObject info = new JSONObject(true);
        info.put("openid", r.need("openid", "invalid openid"));
        info.put("unionid", "union-standin");
        info.put("nickname", "微信用户");
        info.put("sex", "1");
        info.put("headimgurl", "");
        return info;
    }
}
