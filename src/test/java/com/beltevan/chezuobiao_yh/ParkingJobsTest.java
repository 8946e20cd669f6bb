package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.xinban.HomeActivity;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;
import com.beltevan.chezuobiao_yh.xinban.Wtshareing;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The map home and its parking check, parking records and ticket subsidies, parking reports, shared no-parking spots. */
public class ParkingJobsTest extends Jobs {

    /** Where the location stand-in puts the phone (stubs/location.properties). */
    private static final String[] HERE = {"lat", "30.259244", "lng", "120.130029", "city", "杭州市", "area", "西湖区",
            "location", "杭州市西湖区北山街1号"};

    /**
     * Appends the user's token as one more key-value pair, so ("code", "TT50") is sent as ("code",
     * "TT50", "token", <token>). copyOf leaves two empty slots at the end, which the next two
     * lines fill.
     */
    private static JSONObject post(JSONObject user, String path, String... keyValues) {
        String[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 2);
        all[keyValues.length] = "token";
        all[keyValues.length + 1] = user.getString("token");
        return Jobs.post(path, all);
    }

    /** A user with the pay password 123456 and money in the account, logged in anew so the app holds the password. */
    private static JSONObject payer(String balance) {
        JSONObject user = loggedIn("13800000001");
        // The pay password is set on the server with the first login's token, not through the
        // app's screens as setPayPassword does.
        post(user, "user/paypassword", "newpwd", "123456");
        // The top-up is skipped by writing the balance straight onto the account, as a decimal
        // string.
        user.put("balance", balance); // top-ups never complete: the balance is put on the user directly
        return logIn("13800000001");
    }

    /** The report screen as the map home opens it when the user parks (for result 2). */
    private static Intent reportsFromTheMap() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WeiTingBaobiao.class);
        for (int i = 0; i < HERE.length; i += 2) {
            it.putExtra(HERE[i], HERE[i + 1]);
        }
        return it.putExtra("recordType", "1");
    }

    @Test
    public void parkingRecordsAndTicketSubsidy() {
        JSONObject user = loggedIn("13800000001");
        // Records a parking at HERE, which the records screen should list.
        post(user, "Coordinate/add", HERE);
        // Exchanges the code for the one coupon this test later picks.
        post(user, "subsidy/exchange", "code", "TT50");
        Stopcar stop = open(Stopcar.class);
        // The first load shows no records, so the parking only appears once the check box below is
        // ticked.
        waitFor(() -> toast().equals("没有数据"));
        // a new application from the records screen offers the coupons
        click(stop, R.id.xin_btn);
        Shenqing fresh = next(stop, Shenqing.class);
        assertTrue(shown(fresh).contains("选择优惠券"));
        // Finishing and going back resumes the records screen for the next step.
        fresh.finish();
        back(fresh, stop);

        // the record of this morning's parking: apply for a subsidy with the coupon
        stop.findViewById(R.id.check_box).performClick();
        AbsListView rows = list(stop, R.id.stop_listview);
        waitFor(() -> shown(rows).contains("北山街1号"));
        assertTrue(clickText(rows, "申请补贴"));
        Shenqing apply = next(stop, Shenqing.class);
        // Each image slot is filled through the popup's camera item, and takePhoto waits until the
        // upload has removed the file.
        click(apply, R.id.imag1);
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(apply);
        click(apply, R.id.imag2);
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(apply);
        click(apply, R.id.xuanze);
        ChangeCard cards = next(apply, ChangeCard.class);
        ListView coupons = cards.findViewById(R.id.liv);
        // Exactly one coupon row is expected: the TT50 exchanged above.
        waitFor(() -> coupons.getChildCount() == 1);
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        assertTrue(clickText(dialog(), "确定"));
        waitFor(cards::isFinishing);
        back(cards, apply);
        assertEquals("贴条补贴券50元", text(apply, R.id.iskk));
        click(apply, R.id.repalebtn);
        waitFor(apply::isFinishing);
        assertEquals("申请成功，等待处理！", toast());
        // After applying, the server marks the account's first card with status 2.
        assertEquals("2", user.getJSONArray("_cards").getJSONObject(0).getString("status"));

        // back on the records: applied; its page tells the coupon used
        back(apply, stop);
        waitFor(() -> shown(rows).contains("已  申  请"));
        // Clicks the row the list has already laid out, at child and position 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Shencode code = next(stop, Shencode.class);
        waitFor(() -> shown(code).contains("你已成功使用贴条补贴50元券"));
        assertEquals("已申请", text(code, R.id.stop_btn));
        assertEquals("杭州市西湖区北山街1号", text(code, R.id.adresshen));
    }

    @Test
    public void mapHomeParkHereAndTicketWarning() {
        // With media info supplied, the voice clips load and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the voice clips play
        JSONObject user = loggedIn("13800000001");
        HomeActivity home = open(HomeActivity.class);
        waitFor(() -> text(home, R.id.home_text).equals("杭州市"));
        // a spot nobody warns of: park here without a report
        click(home, R.id.db2);
        waitFor(() -> shown(dialog()).contains("此处暂无贴条记录，可放心停车"));
        assertTrue(clickText(dialog(), "确定停车"));
        WeiTingBaobiao reports = next(home, WeiTingBaobiao.class);
        click(reports, R.id.btn1);
        waitFor(reports::isFinishing);
        // Going back hands the report screen's result to the map home, which then shows 停车成功.
        back(reports, home);
        waitFor(() -> text(home, R.id.tcstate).equals("停车成功"));
        assertEquals("杭州市西湖区北山街1号", text(home, R.id.adress_t));
        // record_type 0 lists the parkings, and the newest comes first in data.
        JSONObject record = post(user, "Coordinate/lists", "record_type", "0").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0);
        assertEquals("杭州市西湖区北山街1号", record.getString("location"));

        // once drivers share the spot as no-parking, the check warns, on the map home and on the ticket-warning screen
        post(user, "Coordinate/uploadError", "type", "1", "lat", HERE[1], "lng", HERE[3]);
        // The no-parking share posted just above now changes the check's message.
        click(home, R.id.db2);
        waitFor(() -> shown(dialog()).contains("此处有1位车主分享为禁停区域，请谨慎停车"));
        assertTrue(clickText(dialog(), "驾离此处"));
        // The ticket-warning screen is opened directly and runs the same parking check.
        BaiduActivity warning = open(BaiduActivity.class);
        waitFor(() -> warning.findViewById(R.id.btn_tin).getVisibility() == View.VISIBLE);
        click(warning, R.id.btn_tin);
        waitFor(() -> shown(dialog()).contains("此处有1位车主分享为禁停区域，请谨慎停车"));
        assertTrue(clickText(dialog(), "确定停车"));
        waitFor(() -> toast().equals("停车成功"));
        // Two parkings in total: one from the map home, one from the warning screen.
        assertEquals("2", post(user, "Coordinate/lists", "record_type", "0").getJSONObject("data")
                .getJSONObject("paging").getString("totalCount"));
    }

    @Test
    public void mapHomeWhoseVoiceClipWillNotLoadAndWhoseParkingIsRefused() {
        // no media info is set here: the voice clips do not load, and MediaPlayer.create gives null
        JSONObject user = loggedIn("13800000001");
        // These cover fields make the account hold a running report.
        user.put("_cover", "1"); // a running report, so 确定停车 files the parking at once
        user.put("_cover_sn", "1");
        // Seconds since the epoch, one day (86400 s) from now.
        user.put("_cover_until", System.currentTimeMillis() / 1000 + 86400);
        HomeActivity home = open(HomeActivity.class);
        waitFor(() -> text(home, R.id.home_text).equals("杭州市"));
        click(home, R.id.db2);
        waitFor(() -> shown(dialog()).contains("此处暂无贴条记录，可放心停车"));
        // The park button stays disabled while the check's dialog is up.
        assertFalse(home.findViewById(R.id.db2).isClickable());
        // the user signs in on another phone first, so the server refuses this one's token
        Jobs.post("User/login", "phone", "13800000001", "password", user.getString("_password"));
        assertTrue(clickText(dialog(), "确定停车"));
        // The test passes only once the refusal has re-enabled the button.
        waitFor(() -> home.findViewById(R.id.db2).isClickable());
    }

    @Test
    public void buyParkingReportFromTheBalance() {
        // A balance of 50 covers the 9.9 report.
        JSONObject user = payer("50");
        WeiTingBaobiao reports = open(WeiTingBaobiao.class, reportsFromTheMap());
        click(reports, R.id.btn2);
        waitFor(() -> shown(popup()).contains("(50元)"));
        assertTrue(shown(popup()).contains("￥9.9"));
        click(popup(), R.id.pop_fukuan);
        waitFor(() -> shown(popup()).contains("请输入支付密码"));
        payPassword("123456");
        waitFor(reports::isFinishing);
        assertEquals("支付成功", toast());
        // Result code 2 with the extra ssss set to OK is what the map home expects from this
        // screen.
        assertEquals(2, shadowOf(reports).getResultCode());
        assertEquals("OK", shadowOf(reports).getResultIntent().getStringExtra("ssss"));
        // 50 - 9.9 = 40.1 is taken from the balance.
        assertEquals("40.1", user.getString("balance"));
        JSONObject record = post(user, "Coordinate/lists", "record_type", "1").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0);
        // record_type 1 lists the bought reports.
        assertEquals("7天违停报表", record.getString("name"));
        assertEquals("杭州市西湖区北山街1号", record.getString("location"));
    }

    @Test
    public void buyParkingReportRefusals() {
        // A balance of 5 is below the 29.9 price, so the purchase must be refused.
        JSONObject user = payer("5");
        WeiTingBaobiao reports = open(WeiTingBaobiao.class, reportsFromTheMap());
        // The banner takes taps only after its data has loaded.
        waitFor(() -> reports.findViewById(R.id.banner).hasOnClickListeners());
        click(reports, R.id.banner);
        WeiboyeBuy buy = next(reports, WeiboyeBuy.class);
        click(buy, R.id.webbuy);
        waitFor(() -> shown(popup()).contains("￥29.9"));
        click(popup(), R.id.pop_fukuan);
        waitFor(() -> shown(popup()).contains("请输入支付密码"));
        // The right password is typed after the wrong one is refused, so the refusal that follows
        // comes from the balance, not the password.
        wrongPayPasswordThen("111111", "123456");
        waitFor(() -> toast().equals("余额不足"));
        // A refused purchase leaves the balance as it was and keeps the buy screen open.
        assertEquals("5", user.getString("balance"));
        assertFalse(buy.isFinishing());
    }

    @Test
    public void reportNoParkingSpot() {
        JSONObject user = loggedIn("13800000001");
        MainActivity main = open(MainActivity.class);
        // Lets the main screen's grid load before it is tapped.
        settle();
        GridView grid = main.findViewById(R.id.gridView2);
        // The grid item at position 5 opens the no-parking share screen.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Wtshareing share = next(main, Wtshareing.class);
        // The text starts with 发现禁停 only after the check box for it is ticked.
        waitFor(() -> text(share, R.id.neirong).startsWith("发现禁停"));
        click(share, R.id.check1);
        click(share, R.id.tianjia1);
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(share);
        click(share, R.id.sharebtn);
        waitFor(() -> shown(dialog()).contains("提交成功"));
        waitFor(share::isFinishing);
        // After submitting, the share screen opens the report screen with the shared spot's
        // location.
        WeiTingBaobiao reports = next(share, WeiTingBaobiao.class);
        assertEquals("杭州市西湖区北山街1号", reports.getIntent().getStringExtra("location"));
        // parking there now warns
        JSONObject check = post(user, "Coordinate/parking", HERE);
        // The check succeeds with status code 10000 and carries the warning for the one share.
        assertEquals(10000, check.getJSONObject("status").getIntValue("code"));
        assertEquals("此处有1位车主分享为禁停区域，请谨慎停车", check.getJSONObject("data").getString("msg"));
    }
}
