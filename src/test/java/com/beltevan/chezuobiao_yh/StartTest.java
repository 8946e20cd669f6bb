/*
 * Checks the launch path and the main screen's tabs, reading MainActivity's static dusc as the
 * index of the tab shown.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/** The start: splash, the guide on the first launch only, then the four tabs of the main screen. */
public class StartTest extends Jobs {

    /**
     * Moves the main looper 3 seconds ahead so the splash screen's delayed switch to the next
     * screen fires.
     */
    private static void splashTimer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firstLaunchShowsTheGuideOnceThenTheMainScreen() {
        LaunchActivity launch = open(LaunchActivity.class);
        splashTimer();
        GuideActivity guide = next(launch, GuideActivity.class);
        joinGuide(guide);
        MainActivity main = next(guide, MainActivity.class);
        settle();
        assertEquals(0, MainActivity.dusc);
        assertTrue(main.findViewById(R.id.main_tab_one).isSelected());
        // The guide clears isFirst, so the second launch below skips the guide and goes straight
        // to MainActivity.
        assertFalse(prefs().GetResultBoolean("isFirst", true));

        LaunchActivity again = open(LaunchActivity.class);
        splashTimer();
        next(again, MainActivity.class);
    }

    @Test
    public void eachTabOfTheMainScreenOpens() {
        MainActivity main = open(MainActivity.class);
        int[] tabs = {R.id.main_tab_one, R.id.main_tab_two, R.id.main_tab_three, R.id.main_tab_four};
        // Walks from the last tab back to the first, so each click leaves the previously selected
        // tab, starting away from the default tab 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(main, tabs[i]);
            settle();
            assertEquals(i, MainActivity.dusc);
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }
}
