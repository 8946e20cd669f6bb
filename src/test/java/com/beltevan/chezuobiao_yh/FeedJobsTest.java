/*
 * Checks the main screen's tabs and the pages they open, against the backend the tests post to.
 * All five tests log in first, then wait for replies and read the result as shown text, as list
 * items, or as the intent a click starts. leaveHomeBeforeItsReplies passes as long as destroying
 * the home screen before its replies arrive raises nothing. myCenter also shows that a second
 * login of the same account ends the first session.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.entity.Cicle;
import com.beltevan.chezuobiao_yh.entity.Twoitem;
import com.beltevan.chezuobiao_yh.view.ScrollTextView;
import com.beltevan.chezuobiao_yh.xinban.CarDuihuaning;
import com.beltevan.chezuobiao_yh.xinban.MineActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home tab and its articles, the shares tab, and "my center". */
public class FeedJobsTest extends Jobs {

    @Test
    public void homeTab() {
        loggedIn("13800000001");
        MainActivity main = open(MainActivity.class);
        AbsListView list = list(main, R.id.stop_listview);
        // The list holds two rows ahead of the articles, so 2 + 3 means three articles, and the
        // article checked below sits at position 2.
        waitFor(() -> list.getCount() == 2 + 3 && shown(main).contains("限行") && shown(main).contains("#90"));
        String home = shown(main);
        assertTrue(home, home.contains("晴\n18℃~26℃\n适宜") && home.contains("#90 7.45\n#92 7.98\n#95 8.49"));
        assertEquals(2 + 2, ((ViewPager) main.findViewById(R.id.vPager_News)).getAdapter().getCount());
        assertEquals("洗车的正确方法", ((Cicle) list.getItemAtPosition(2)).getTitle());

        ScrollTextView ticker = (ScrollTextView) main.findViewById(R.id.avst);
        for (int i = 0; i < 100 && ticker.getCurrentPosition() != 5; i++) { // to the line of the latest car-coin exchange
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        ticker.performClick();
        assertEquals("2005", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        tap(list, 2);
        Webviews article = next(main, Webviews.class);
        assertEquals("洗车的正确方法", text(article, R.id.webviews_title));
        String url = shadowOf((WebView) article.findViewById(R.id.webviews_wv)).getLastLoadedUrl();
        // The URL carries the saved token and the article id, 504 here, and the page it loads must
        // hold the article's title.
        assertTrue(url, url.endsWith("Article/detail?token=" + prefs().GetResultString("token", "") + "&id=504"));
        assertTrue(page(url).contains("<h3>洗车的正确方法</h3>"));

        GridView entries = (GridView) main.findViewById(R.id.gridView2);
        // Entry 3 is read through a fresh view built by the adapter, then clicked directly with a
        // null view.
        assertEquals("免费兑换\n", shown(entries.getAdapter().getView(3, null, entries)));
        entries.performItemClick(null, 3, 3);
        assertEquals(CarDuihuaning.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user backs out of the home screen before its banners and pop-up answer: the late replies find no screen. */
    @Test
    public void leaveHomeBeforeItsReplies() {
        loggedIn("13800000001");
        // Runs the whole lifecycle at once, so the screen is destroyed before any reply arrives;
        // settle then lets the late replies come in, and the test passes as long as nothing
        // raises.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        settle();
    }

    @Test
    public void shareWithPhoto() throws Exception {
        JSONObject me = loggedIn("13800000001");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_two);
        // The shares tab starts with no posts, which the screen reports with a toast.
        waitFor(() -> "没有数据".equals(toast()));

        click(main, R.id.fabu);
        Update post = next(main, Update.class);
        type(post, R.id.biaot, "雨天行车");
        type(post, R.id.neirong, "打开近光灯，保持车距。");
        click(post, R.id.add_update__type);
        // This popup choice gives the post type 2, which is checked on the list item below.
        popupClick(R.id.popupwindow_select2);
        click(post, R.id.upiamg);
        popupClick(R.id.popupwindow_select_photo_tv_photo);
        takePhoto(post);
        // The commit waits until the photo has reached the server and pending work has settled, so
        // the post carries the uploaded image name.
        waitFor(() -> !server.files.isEmpty());
        settle();
        click(post, R.id.add_btn_commit);
        waitFor(post::isFinishing);
        assertEquals("提交成功", toast());

        back(post, main);
        AbsListView list = list(main, R.id.find_listview);
        // 1 + 1 is one extra row plus the new post, which sits at position 1.
        waitFor(() -> list.getAdapter().getCount() == 1 + 1);
        Twoitem item = (Twoitem) list.getItemAtPosition(1);
        assertEquals("2", item.getType());
        assertTrue(server.files.containsKey(item.getImg()));
        tap(list, 1);
        ShareDetaling detail = next(main, ShareDetaling.class);
        // The detail page shows the title followed by the poster's nickname.
        assertTrue(shown(detail), shown(detail).contains("雨天行车\n" + me.getString("nickname")));
        assertTrue(shown(detail).contains("打开近光灯，保持车距。"));
    }

    @Test
    public void myCenter() {
        JSONObject me = loggedIn("13800000001");
        // The screens read the points from the same object the server keeps, so setting 60000 here
        // shows as that value and as the level checked below.
        me.put("integral", "60000"); // growth points: nothing in the app earns them
        // Puts two of one goods in the cart, so the cart count reads 2.
        post("User/addCart", "token", me.getString("token"), "id", "2001", "count", "2");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_four);
        settle();
        waitFor(() -> text(main, R.id.fragement_tv_jifen).equals("60000成长值") && text(main, R.id.fragement_tv_car).equals("2"));
        assertEquals("银卡会员", text(main, R.id.fragement_tv_level));
        assertEquals("13800000001", text(main, R.id.dangqian));
        click(main, R.id.fragement_ll_shoucang);
        next(main, Shoucang.class);

        MineActivity mine = open(MineActivity.class);
        waitFor(() -> text(mine, R.id.fragement_tv_jifen).equals("60000成长值"));
        assertEquals("银卡会员", text(mine, R.id.fragement_tv_level));
        assertEquals("ID:13800000001", text(mine, R.id.fragement_tv_id));

        // A fresh login for the same phone ends the test's session, so the next screen that calls
        // the server finishes, shows the expired-login toast and starts another screen with the
        // shop extra set to 1.
        post("user/login", "phone", "13800000001", "password", "pass1234"); // the same account logs in on another phone
        MineActivity again = open(MineActivity.class);
        waitFor(again::isFinishing);
        assertEquals("登录已过期，请重新登录", toast());
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("shop", 0));
    }
}
