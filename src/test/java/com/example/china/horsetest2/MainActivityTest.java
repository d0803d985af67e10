package com.example.china.horsetest2;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: the splash opens Home about 3 s later, at each launch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    @Test
    public void splashOpensHomeAndFinishes() throws Exception {
        MainActivity splash = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        Thread.sleep(3500);
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Home home = open(Home.class, next);
        assertEquals("1", home.tvNumber.getText().toString());

        // Launched again while the process lives, the splash opens Home again.
        MainActivity again = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Thread.sleep(3500);
        idle();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
