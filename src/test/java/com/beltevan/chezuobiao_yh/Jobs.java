package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in with a clean state, and driving the app's screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    protected static Backend server;
    /** The screens a test opened, to stop, resume and destroy them as Android would. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @Before
    public void cleanState() {
        server.reset();
        // a phone with its storage in, at the same place in every test (the app keeps the path in a static)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(NutApp.CACHES_PATH).getParent());
    }

    /** Screens still open at the end are destroyed, as Android would in time (their onDestroy resets shared state). */
    @After
    public void closeScreens() {
        screens.values().forEach(ActivityController::destroy);
        screens.clear();
    }

    /** Nothing the app sends with parameters (tokens, passwords, orders) goes over plain http, where others can read it. */
    @After
    public void nothingSentInTheClear() {
        assertEquals("[]", server.cleartext.toString());
    }

    /** Runs the main looper (and its clock) until cond holds: HTTP replies come on other threads, then post to it. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending HTTP replies arrive and the main looper settle. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen as its callers start it, with these extras (key, value, key, value...). */
    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(screen, intent);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The screen the given one started last, opened as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " to start, got " + intent,
                intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        ActivityController<?> c = screens.get(from);
        if (c != null) {
            c.pause().stop();
            if (from.isFinishing()) {
                screens.remove(from).destroy();
            }
        }
        return open(screen, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        assertTrue("clickable " + id, root.findViewById(id).performClick());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list with this id on the screen (the inner list of a pull-to-refresh one). */
    protected static AbsListView list(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AbsListView) v;
    }

    /** The row the list shows at position, as the user sees it. */
    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void tap(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps the shown view that reads text (a button of a dialog, a row of a list...); false if there is none. */
    protected static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog the app shows now (an empty view when none shows). */
    protected static View dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    /** The popup window the app shows now (an empty view when none shows). */
    protected static View popup() {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : new View(RuntimeEnvironment.getApplication());
    }

    protected static void popupClick(int id) {
        click(popup(), id);
    }

    /** Swipes the guide to its last page and taps it, as the user ends the guide. */
    protected static void joinGuide(GuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                assertTrue(pager.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("the guide's last page takes no tap");
    }

    /** The camera the screen started takes a picture into the app's photo file; the screen uploads it, then drops it. */
    protected static void takePhoto(Activity screen) {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        java.io.File photo = new java.io.File(Constants.PHOTO_PATH, "vehicle_default.jpg");
        try {
            Files.copy(Paths.get("stubs/backend/files/img/red.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !photo.exists());
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Every text the screen shows, for a test to look for what the user reads. */
    protected static String shown(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                b.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    b.append(shown(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return b.toString();
    }

    protected static String shown(Activity screen) {
        return shown(screen.getWindow().getDecorView());
    }

    protected static DBSharedPreferences prefs() {
        return DBSharedPreferences.getPreferences().init(RuntimeEnvironment.getApplication());
    }

    /** A POST to the backend stand-in as any client would send it (host names resolve to it). */
    protected static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.app.example/api.php/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(buf);
            }
            return JSON.parseObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server the way the register screen does (SMS code, then regist); returns its data. */
    protected static JSONObject signUp(String phone, String password) {
        post("user/getcode", "phone", phone, "type", "0");
        return post("user/regist", "phone", phone, "code", server.accounts.codes.get(phone), "password", password)
                .getJSONObject("data");
    }

    /** Signs up and logs in through the app's login screen; the app then holds the user's token. */
    protected static JSONObject loggedIn(String phone) {
        signUp(phone, "pass1234");
        return logIn(phone);
    }

    /** Logs a signed-up user in through the app's login screen (anew: the app takes the user's details again). */
    protected static JSONObject logIn(String phone) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_name_et, phone);
        type(login, R.id.user_password_et, "pass1234");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        return server.accounts.byPhone(phone);
    }

    /** The page a WebView of the app loads from the backend, as the WebView would get it. */
    protected static String page(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Back on a screen after the one it started has finished: that one goes, its result is handed on, the screen resumes. */
    protected static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        screens.remove(from).pause().stop().destroy();
        if (shadowOf(from).getResultIntent() != null) {
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        screens.get(to).restart().resume();
    }

    /** Types digits on the pay-password pad (view.PasswordView) of the pop-up shown last. */
    protected static void payPassword(String digits) {
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String key : digits.split("")) {
            assertTrue(clickText(pad, key));
        }
    }

    /** Types a wrong pay password, which the app refuses ("密码不一致") with the pad still shown; deletes it, types the right one. */
    protected static void wrongPayPasswordThen(String wrong, String right) {
        payPassword(wrong);
        assertEquals("密码不一致", toast());
        for (int i = 0; i < wrong.length(); i++) {
            assertTrue(clickText(popup(), "删除"));
        }
        payPassword(right);
    }

    /** Sets the logged-in user's pay password through the app's own screens: the SMS code, then the six digits. */
    protected static void setPayPassword(String pwd) {
        String phone = prefs().GetResultString("phone", "");
        SetPayPwdActivity code = open(SetPayPwdActivity.class);
        click(code, R.id.set_pay_pwd_tv_get_code);
        waitFor(() -> server.accounts.codes.containsKey(phone));
        type(code, R.id.set_pay_pwd_et_code, server.accounts.codes.get(phone));
        click(code, R.id.set_pay_pwd_btn_next);
        waitFor(code::isFinishing);
        PlsSetPswActivity digits = next(code, PlsSetPswActivity.class);
        type(digits, R.id.pls_set_pay_pwd_et, pwd);
        click(digits, R.id.pls_set_pay_pwd_btn_confirm);
        waitFor(digits::isFinishing);
    }
}
