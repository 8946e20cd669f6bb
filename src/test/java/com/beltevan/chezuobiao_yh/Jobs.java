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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in with a clean state, and driving the app's screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    protected static Backend server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @Before
    public void cleanState() {
        server.reset();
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
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the given one started last, opened as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " to start, got " + intent,
                intent != null && screen.getName().equals(intent.getComponent().getClassName()));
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

    /** The page a WebView of the app loads from the backend, as the WebView would get it. */
    protected static String page(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
