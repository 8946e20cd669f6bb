package com.beltevan.chezuobiao_yh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltevan.chezuobiao_yh.bean.Dbhelper;
import com.beltevan.chezuobiao_yh.entity.Cold;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: server times in seconds and phone times in milliseconds, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void datesKeepEachCallersUnit() {
        // the profile saves a birthday as seconds (MyDataActivity) and shows it back with getTime2,
        // which the parking screen calls with the phone's milliseconds
        long millis = TimeUtil.stringToLong("1990-05-06", "yyyy-MM-dd");
        assertEquals("1990-05-06", TimeUtil.getTime2(millis / 1000));
        assertEquals("1990-05-06", TimeUtil.getTime2(millis));
        assertEquals("1990-05-06 00:00", TimeUtil.getTime(millis / 1000));
        assertEquals(0, TimeUtil.stringToLong("not a date", "yyyy-MM-dd"));
    }

    @Test
    public void searchHistoryKeepsTheNewestFirstOnceEachAndClears() {
        Dbhelper history = new Dbhelper(RuntimeEnvironment.getApplication());
        for (String term : new String[] {"头枕", "脚垫", "头枕"}) {
            Cold c = new Cold();
            c.setName(term);
            history.insert(c);
        }
        assertEquals(2, history.getNotes().size());
        assertEquals("头枕", history.getNotes().get(0).getName());
        history.deleteNoteById();
        assertTrue(history.getNotes().isEmpty());
    }
}
