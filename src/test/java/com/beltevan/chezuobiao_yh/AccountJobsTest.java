/*
 * Drives the account screens end to end under Robolectric against the shared server object. Each
 * test opens an activity, types and clicks through it, and waits for the server or the screen to
 * change. It then checks the server's account record, the saved preferences, toasts and started
 * activities. The code-based flows share smsCode, and tests that start from an existing user
 * prepare the account with signUp or loggedIn.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.city.Activity01;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.wxapi.WXEntryActivity;
import com.beltevan.chezuobiao_yh.xinban.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs: register, the logins, passwords, binding a phone, the profile, messages and settings. */
public class AccountJobsTest extends Jobs {

    /**
     * Phone number used for every account these tests create.
     */
    private static final String PHONE = "13800138000";

    /** Taps the screen's get-code button and waits for the SMS the server sends to phone; returns the code. */
    private static String smsCode(Activity screen, int button, String phone) {
        click(screen, button);
        // Returns only once the server has recorded a code for that number; settle() then lets the
        // screen handle the reply.
        waitFor(() -> server.accounts.codes.containsKey(phone));
        settle();
        return server.accounts.codes.get(phone);
    }

    @Test
    public void register() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.zhuce);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.regn1, PHONE);
        String code = smsCode(reg, R.id.login_getcode_btn, PHONE);
        type(reg, R.id.login_getcode_et, code);
        type(reg, R.id.user_pass_et, "secret1");
        type(reg, R.id.user_password_et2, "secret1");
        click(reg, R.id.regn_btn);
        // Registration logs the user in and closes the screen; the password and token are then
        // compared with the server's record.
        waitFor(reg::isFinishing);
        assertTrue(prefs().GetResultBoolean("isLogin", false));
        next(reg, MainActivity.class);
        JSONObject user = server.accounts.byPhone(PHONE);
        assertEquals("secret1", user.getString("_password"));
        assertEquals(user.getString("token"), prefs().GetResultString("token", ""));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        signUp(PHONE, "secret1");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_name_et, PHONE);
        type(login, R.id.user_password_et, "wrong1");
        click(login, R.id.login_btn);
        // A wrong password must leave the user logged out.
        waitFor(() -> toast().equals("手机号或密码错误"));
        assertFalse(prefs().GetResultBoolean("isLogin", false));

        type(login, R.id.user_password_et, "secret1");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(server.accounts.byPhone(PHONE).getString("token"), prefs().GetResultString("token", ""));
        // A phone-and-password login marks the phone as bound.
        assertEquals("1", prefs().GetResultString("bindphone", ""));
    }

    @Test
    public void logInWithSmsCode() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tylogin_btn);
        TyLoginActivity ty = next(login, TyLoginActivity.class);
        type(ty, R.id.regn1, PHONE);
        type(ty, R.id.login_getcode_et, smsCode(ty, R.id.login_getcode_btn, PHONE));
        click(ty, R.id.regn_btn);
        waitFor(ty::isFinishing);
        // The SMS login opens HomeActivity, not MainActivity as the other logins do.
        assertEquals(HomeActivity.class.getName(), shadowOf(ty).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.accounts.byPhone(PHONE).getString("token"), prefs().GetResultString("token", ""));
    }

    @Test
    public void logInWithQqAndWechat() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.qqlogin_btn);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // The logged-in account is looked up by the token the app saved.
        JSONObject qq = server.accounts.byToken(prefs().GetResultString("token", ""));
        // A QQ login creates an account flagged bind_qq, with the default nickname.
        assertEquals("1", qq.getString("bind_qq"));
        assertEquals("QQ用户", prefs().GetResultString("nickname", ""));

        LoginActivity wxLogin = open(LoginActivity.class);
        click(wxLogin, R.id.wxlogin_btn);
        next(wxLogin, WXEntryActivity.class);
        waitFor(wxLogin::isFinishing);
        JSONObject wx = server.accounts.byToken(prefs().GetResultString("token", ""));
        assertEquals("1", wx.getString("bind_wx"));
        assertTrue(wx.getString("nickname").startsWith("微信用户"));
        // An account made by WeChat login has no phone bound.
        assertEquals("0", prefs().GetResultString("bindphone", ""));
        next(wxLogin, MainActivity.class); // the finished login screen goes, as Android would
        wx.put("_wx_openid", "wx-earlier"); // the stand-in has one WeChat person: the login above counts as another's

        // Logs in a phone account so WeChat can be bound to it from settings.
        JSONObject user = loggedIn(PHONE);
        String token = prefs().GetResultString("token", "");
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.settings_ll_bind_wx);
        WXEntryActivity bind = next(settings, WXEntryActivity.class);
        waitFor(bind::isFinishing);
        // Binding from settings flags the phone account, and the unchanged token shows the user is
        // still logged in as that account.
        waitFor(() -> "1".equals(user.getString("bind_wx")));
        assertEquals(token, prefs().GetResultString("token", ""));
    }

    @Test
    public void resetForgottenPassword() {
        signUp(PHONE, "secret1");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forget);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // The forgotten-password flow reuses RegisterActivity under a different title.
        assertEquals("忘记密码", text(reg, R.id.title_text));
        type(reg, R.id.regn1, PHONE);
        type(reg, R.id.login_getcode_et, smsCode(reg, R.id.login_getcode_btn, PHONE));
        type(reg, R.id.user_pass_et, "newpass");
        type(reg, R.id.user_password_et2, "newpass");
        click(reg, R.id.regn_btn);
        waitFor(reg::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("newpass", server.accounts.byPhone(PHONE).getString("_password"));
        back(reg, login);
        // Back on the login screen, the phone number and new password are filled in.
        assertEquals(PHONE, text(login, R.id.user_name_et));
        assertEquals("newpass", text(login, R.id.user_password_et));
    }

    @Test
    public void changeLoginPassword() {
        loggedIn(PHONE);
        FixLoginPwdActivity fix = open(FixLoginPwdActivity.class);
        type(fix, R.id.fix_login_pwd_et_old, "wrong");
        type(fix, R.id.fix_login_pwd_et_new, "newpass");
        type(fix, R.id.fix_login_pwd_et_confirm, "newpass");
        click(fix, R.id.fix_login_pwd_btn_confirm);
        // Checked right after the click, without waiting on the server.
        assertEquals("旧密码输入错误", toast());

        // pass1234 is the password the account from loggedIn accepts.
        type(fix, R.id.fix_login_pwd_et_old, "pass1234");
        click(fix, R.id.fix_login_pwd_btn_confirm);
        waitFor(fix::isFinishing);
        assertEquals("newpass", server.accounts.byPhone(PHONE).getString("_password"));
        // The new password also replaces the saved one.
        assertEquals("newpass", prefs().GetResultString("password", ""));
    }

    @Test
    public void setPayPassword() {
        loggedIn(PHONE);
        SetPayPwdActivity set = open(SetPayPwdActivity.class);
        assertEquals(PHONE, text(set, R.id.set_pay_pwd_tv_phone));
        type(set, R.id.set_pay_pwd_et_code, smsCode(set, R.id.set_pay_pwd_tv_get_code, PHONE));
        // Verifying the code leads to PlsSetPswActivity, where the six-digit password is entered.
        click(set, R.id.set_pay_pwd_btn_next);
        waitFor(set::isFinishing);
        PlsSetPswActivity pls = next(set, PlsSetPswActivity.class);
        type(pls, R.id.pls_set_pay_pwd_et, "123456");
        click(pls, R.id.pls_set_pay_pwd_btn_confirm);
        waitFor(pls::isFinishing);
        assertEquals("设置成功", toast());
        JSONObject user = server.accounts.byPhone(PHONE);
        assertEquals("123456", user.getString("_paypwd"));
        // The app saves the server's pay_password value, not the typed digits.
        assertEquals(user.getString("pay_password"), prefs().GetResultString("pay_password", ""));
    }

    @Test
    public void bindPhone() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.qqlogin_btn);
        waitFor(login::isFinishing);
        // Opened directly while logged in through QQ, with no phone yet.
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        type(bind, R.id.set_bind_phone, PHONE);
        type(bind, R.id.set_bind_phone_et_code, smsCode(bind, R.id.get_bind_phone_get_code, PHONE));
        click(bind, R.id.set_bind_phone_btn);
        waitFor(bind::isFinishing);
        JSONObject user = server.accounts.byPhone(PHONE);
        assertNotNull(user);
        // After a QQ login, binding attaches the phone to that QQ account rather than creating a
        // separate one.
        assertEquals("1", user.getString("bind_qq"));
        assertEquals("1", prefs().GetResultString("bindphone", ""));
        assertEquals(PHONE, prefs().GetResultString("phone", ""));
    }

    @Test
    public void editProfile() throws Exception {
        loggedIn(PHONE);
        MyDataActivity data = open(MyDataActivity.class);
        click(data, R.id.data_tv_name);
        Personal personal = next(data, Personal.class);
        type(personal, R.id.edit, "老王");
        click(personal, R.id.xiugai);
        waitFor(personal::isFinishing);
        // Delivers Personal's result to MyDataActivity by hand, as onActivityResult would receive
        // it.
        shadowOf(data).receiveResult(new Intent(data, Personal.class), shadowOf(personal).getResultCode(),
                shadowOf(personal).getResultIntent());
        assertEquals("老王", text(data, R.id.data_tv_name));

        click(data, R.id.data_ll_sex);
        // The woman row in the sex dialog sets the gender to 女.
        ShadowDialog.getLatestDialog().findViewById(R.id.woman_rl).performClick();
        click(data, R.id.data_ll_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May: the server's birthday reads 1990-05-20 and the
        // screen shows 1990-5-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject user = server.accounts.byPhone(PHONE);
        waitFor(() -> !user.getString("birthday").isEmpty());

        click(data, R.id.data_ll_city);
        Activity01 city = next(data, Activity01.class);
        type(city, R.id.city_et, "杭州");
        ListView cities = (ListView) city.findViewById(R.id.city_lv);
        // Picks the first city matched by the search text.
        cities.performItemClick(null, 0, 0);
        shadowOf(data).receiveResult(new Intent(data, Activity01.class), shadowOf(city).getResultCode(),
                shadowOf(city).getResultIntent());

        click(data, R.id.data_iv_head);
        // Chooses the camera entry in the head popup; takePhoto supplies the picture.
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(data);
        // The head photo and the city are saved asynchronously, and both must reach the server
        // before the checks.
        waitFor(() -> !user.getString("head").isEmpty() && !user.getString("area").isEmpty());
        settle();

        assertEquals("老王", user.getString("nickname"));
        assertEquals("女", user.getString("gender"));
        assertEquals("女", text(data, R.id.data_tv_sex));
        assertEquals("1990-05-20", TimeUtil.getTime2(Long.parseLong(user.getString("birthday"))));
        assertEquals("1990-5-20", text(data, R.id.data_tv_birthday));
        assertEquals("杭州", user.getString("area"));
        assertEquals("杭州", text(data, R.id.data_tv_city));
        assertNotNull(server.files.get(user.getString("head")));
        // The saved head value is the server's file path joined to the API base address.
        assertEquals("https://api.rideapp.example/" + user.getString("head"), prefs().GetResultString("head", ""));
        assertEquals("修改成功", toast());
    }

    @Test
    public void systemMessages() {
        loggedIn(PHONE);
        HomeActivity home = open(HomeActivity.class);
        // One unread message shows the badge with 1.
        waitFor(() -> home.findViewById(R.id.new_text).getVisibility() == View.VISIBLE);
        assertEquals("1", text(home, R.id.new_text));

        click(home, R.id.new_img);
        SysteMessage messages = next(home, SysteMessage.class);
        // Waits for the server's welcome message to appear in the list.
        waitFor(() -> shown(messages).contains("欢迎使用车主服务"));
        click(messages, R.id.delete);
        // In delete mode the row at list position 1 is selected, then the deletion is confirmed.
        list(messages, R.id.sys_listview).performItemClick(null, 1, 0);
        click(messages, R.id.student_sure);
        waitFor(() -> toast().equals("没有消息!"));
        assertTrue(server.accounts.byPhone(PHONE).getJSONArray("_messages").isEmpty());

        messages.finish();
        back(messages, home);
        // Back on home, the badge hides once no messages remain.
        waitFor(() -> home.findViewById(R.id.new_text).getVisibility() == View.GONE);
    }

    @Test
    public void settings() throws Exception {
        loggedIn(PHONE);
        SettingsActivity settings = open(SettingsActivity.class);
        settle();
        click(settings, R.id.settings_ll_update);
        assertEquals("已是最新版本！", toast());
        // Raising the server's version makes the reopened settings screen show the new-version
        // label.
        server.data.getJSONObject("app_version").put("version", "1.1"); // a new release: nothing in the app publishes one
        settings = open(SettingsActivity.class);
        View label = settings.findViewById(R.id.settings_tv_new_version);
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        click(settings, R.id.settings_ll_update);
        // The update dialog shows the release notes.
        assertTrue(shown(dialog()).contains("修复已知问题"));
        ShadowActivity updating = shadowOf(settings);
        updating.clearNextStartedActivities(); // the login's start of the main screen
        clickText(dialog(), "立即更新");
        waitFor(() -> updating.peekNextStartedActivity() != null);
        // Choosing update ends in an install intent for a package file.
        assertEquals("application/vnd.android.package-archive", updating.getNextStartedActivity().getType());

        click(settings, R.id.settings_ll_about);
        Webviews about = next(settings, Webviews.class);
        String url = shadowOf((WebView) about.findViewById(R.id.webviews_wv)).getLastLoadedUrl();
        // The about page is checked by fetching the URL the WebView loaded.
        assertTrue(page(url).contains("关于我们"));

        click(settings, R.id.settings_btn_logout);
        next(settings, LoginActivity.class);
        assertFalse(prefs().GetResultBoolean("isLogin", true));
        // Logging out clears the login flag and the token.
        assertEquals("", Constants.gettoken(settings));
    }
}
