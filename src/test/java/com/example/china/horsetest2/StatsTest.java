/*
 * Checks the text the statistics screen builds from the "stats" record, opened from Home or with
 * no record written.
 */
package com.example.china.horsetest2;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends AppTest {
    @Test
    public void showsTheRecordOpenedFromHomeAndBackReturns() throws Exception {
        record("1120");
        Home home = open(Home.class, extras(Home.class, 0));
        home.ivStats.performClick();
        Stats stats = open(Stats.class, opened(home, Stats.class));
        // From "1120": the current level is 4 (the first '0'), two levels are cleared (the '1's)
        // and level 3 is skipped (the '2').
        assertEquals("当前关卡：4\n\n通关数：2\n\n跳过的关卡：3\n", stats.tv.getText().toString());

        stats.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        opened(stats, Home.class);
        assertTrue(stats.isFinishing());
    }

    @Test
    public void showsAFreshGameWithoutARecord() {
        Stats stats = open(Stats.class, extras(Stats.class, 0));
        // With no record written, level 1 is current, nothing is cleared and no level is listed as
        // skipped.
        assertEquals("当前关卡：1\n\n通关数：0\n\n跳过的关卡：无\n", stats.tv.getText().toString());
    }
}
