package com.beltevan.chezuobiao_yh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): with the backend stand-in listening, launches the app as Android's launcher would
 * (NutApp from the manifest, then LaunchActivity), lets the splash timer run, and prints each screen it passes
 * through, with the texts that show, up to the main screen's first tab. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + screen.getClass().getSimpleName());
            System.out.print(Jobs.shown(screen));
            if (screen instanceof MainActivity) {
                return;
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null && screen instanceof GuideActivity) {
                Jobs.joinGuide((GuideActivity) screen);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("(stays here)");
                return;
            }
            screen = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
