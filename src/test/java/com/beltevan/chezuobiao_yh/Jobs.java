package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
    }

    /** Screens still open at the end are destroyed, as Android would in time (their onDestroy resets shared state). */
    @After
    public void closeScreens() {
        screens.values().forEach(ActivityController::destroy);
        screens.clear();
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

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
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
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        assertTrue("clickable " + id, screen.findViewById(id).performClick());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example/api.php/" + path).openConnection();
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
        JSONObject user = signUp(phone, "pass1234");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_name_et, phone);
        type(login, R.id.user_password_et, "pass1234");
        click(login, R.id.login_btn);
        waitFor(() -> prefs().GetResultBoolean("isLogin", false));
        return server.accounts.byPhone(phone);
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

    /** The view of root that shows text and takes clicks, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.hasOnClickListeners() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Types digits on the pay-password pad (view.PasswordView) of the pop-up shown last; "删除" deletes one. */
    protected static void payPassword(String... keys) {
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String k : keys) {
            for (String key : k.equals("删除") ? new String[] {k} : k.split("")) {
                withText(pad, key).performClick();
            }
        }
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
