package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The map home and its parking check, parking records and ticket subsidies, parking reports, shared no-parking spots. */
public class ParkingJobsTest extends Jobs {

    /** Where the location stand-in puts the phone (stubs/location.properties). */
    private static final String[] HERE = {"lat", "30.259244", "lng", "120.130029", "city", "杭州市", "area", "西湖区",
            "location", "杭州市西湖区北山街1号"};

    private static JSONObject post(JSONObject user, String path, String... keyValues) {
        String[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 2);
        all[keyValues.length] = "token";
        all[keyValues.length + 1] = user.getString("token");
        return Jobs.post(path, all);
    }

    @Test
    public void parkingRecordsAndTicketSubsidy() {
        JSONObject user = loggedIn("13800000001");
        post(user, "Coordinate/add", HERE);
        post(user, "subsidy/exchange", "code", "TT50");
        ActivityController<Stopcar> records = Robolectric.buildActivity(Stopcar.class).setup();
        Stopcar stop = records.get();
        waitFor(() -> toast().equals("没有数据"));
        // a new application from the records screen offers the coupons
        click(stop, R.id.xin_btn);
        Shenqing fresh = next(stop, Shenqing.class);
        assertTrue(shown(fresh).contains("选择优惠券"));
        fresh.finish();

        // the record of this morning's parking: apply for a subsidy with the coupon
        stop.findViewById(R.id.check_box).performClick();
        ListView rows = ((PullToRefreshListView) stop.findViewById(R.id.stop_listview)).getRefreshableView();
        waitFor(() -> shown(rows).contains("北山街1号"));
        assertTrue(clickText(rows, "申请补贴"));
        Shenqing apply = next(stop, Shenqing.class);
        click(apply, R.id.imag1);
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(apply);
        click(apply, R.id.imag2);
        popupClick(R.id.item_popupwindows_camera);
        takePhoto(apply);
        click(apply, R.id.xuanze);
        Intent choose = shadowOf(apply).peekNextStartedActivity();
        ChangeCard cards = next(apply, ChangeCard.class);
        ListView coupons = cards.findViewById(R.id.liv);
        waitFor(() -> coupons.getChildCount() == 1);
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        assertTrue(clickText(dialog(), "确定"));
        waitFor(cards::isFinishing);
        shadowOf(apply).receiveResult(choose, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("贴条补贴券50元", text(apply, R.id.iskk));
        click(apply, R.id.repalebtn);
        waitFor(apply::isFinishing);
        assertEquals("申请成功，等待处理！", toast());
        assertEquals("2", user.getJSONArray("_cards").getJSONObject(0).getString("status"));

        // back on the records: applied; its page tells the coupon used
        records.pause().resume();
        waitFor(() -> shown(rows).contains("已  申  请"));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Shencode code = next(stop, Shencode.class);
        waitFor(() -> shown(code).contains("你已成功使用贴条补贴50元券"));
        assertEquals("已申请", text(code, R.id.stop_btn));
        assertEquals("杭州市西湖区北山街1号", text(code, R.id.adresshen));
    }
}
