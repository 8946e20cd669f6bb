/*
 * Checks Dbhelper_pj, the store of review drafts keyed by the order id held in PinJa's title, run
 * under a plain Application.
 */
package com.beltevan.chezuobiao_yh.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltevan.chezuobiao_yh.entity.PinJa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The draft reviews that MyPingjia keeps per order: saved, replaced, read back and dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbhelperPjTest {

    /**
     * The order id goes in the title, which is what the lookups and deletes below match on.
     */
    private static PinJa draft(String order, String speed, String service, String content) {
        PinJa p = new PinJa();
        p.setTitle(order);
        p.setSpeed(speed);
        p.setService(service);
        p.setContent(content);
        return p;
    }

    @Test
    public void draftIsReplacedPerOrderAndReadBack() {
        Dbhelper_pj db = new Dbhelper_pj(RuntimeEnvironment.getApplication());
        db.insert(draft("order-1", "2", "3", "slow"));
        db.insert(draft("order-2", "5", "1", "good"));
        // as MyPingjia saves: drop the old draft of this order, then insert the new one
        if (db.selectNoteById3("order-1")) {
            db.deleteNoteById("order-1");
        }
        db.insert(draft("order-1", "4", "1", "fine now"));

        // Only one draft remains for order-1, since the old one was deleted before the insert, and
        // its fields are the new ones.
        assertEquals(1, db.getNotes("order-1").size());
        PinJa back = db.selectNoteById("order-1");
        assertEquals("4", back.getSpeed());
        assertEquals("1", back.getService());
        assertEquals("fine now", back.getContent());
        // Replacing order-1's draft leaves order-2's draft as it was.
        assertEquals("good", db.selectNoteById("order-2").getContent());

        // With no argument the delete drops every draft, so both orders read back empty.
        db.deleteNoteById();
        assertFalse(db.selectNoteById3("order-2"));
        assertTrue(db.getNotes("order-1").isEmpty());
    }
}
