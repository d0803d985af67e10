/*
 * Drives the Home screen under Robolectric. Each case seeds the one-digit-per-level "stats" record
 * or leaves it unwritten, opens Home, then presses a view, dialog button or key, or touches the
 * layout. It then checks the started intent, the toast, the record or the views. Home offers the
 * first level whose digit is '0'.
 */
package com.example.china.horsetest2;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    @Test
    public void firstRunWritesAFreshRecordAndShowsLevelOne() throws Exception {
        Home home = open(Home.class, extras(Home.class, 0));
        assertEquals("1", home.tvNumber.getText().toString());
        // new char[300] holds 300 NUL characters, so the replace yields exactly 300 '0' digits.
        assertEquals(new String(new char[300]).replace('\0', '0'), record());
    }

    @Test
    public void startOpensPlayAtTheFirstLevelNotReached() throws Exception {
        // Digits 1,1,2,0 cover levels 1 to 4; index 3 is the first '0', so level 4 is offered.
        record("1120");
        Home home = open(Home.class, extras(Home.class, 0));
        assertEquals("4", home.tvNumber.getText().toString());

        home.ivStart.performClick();
        Intent in = opened(home, Play.class);
        assertEquals(4, in.getIntExtra("currentLevel", 0));
        assertTrue(home.isFinishing());
        assertEquals(4, open(Play.class, in).currentLevel);
    }

    @Test
    public void chooseOpensPlayOnlyAtAReachedLevel() throws Exception {
        record("1120");
        Home home = open(Home.class, extras(Home.class, 0));
        home.ivChoose.performClick();
        // The latest dialog is the one the choose button just showed, so its input box and buttons
        // can be driven directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(R.id.level_number);

        // Empty, non-numeric and zero entries are each refused, and so is 5, one past the offered
        // level 4.
        for (String wrong : new String[] {"", "x", "0", "5"}) {
            ShadowToast.reset();
            number.setText(wrong);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // idle runs what the click posted to the main looper before the toast and the dialog
            // are checked.
            idle();
            assertEquals("选关错误", ShadowToast.getTextOfLatestToast());
            // A refused entry leaves the dialog open for another try and starts no screen.
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(home).getNextStartedActivity());
        }

        // Level 3 lies within 1 to 4, so it is accepted: the dialog closes and Home finishes.
        number.setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, opened(home, Play.class).getIntExtra("currentLevel", 0));
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cancelClosesTheChooseDialog() {
        Home home = open(Home.class, extras(Home.class, 0));
        home.ivChoose.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void hintsOpensTheHintsPage() {
        Home home = open(Home.class, extras(Home.class, 0));
        home.ivHint.performClick();
        // The hints button starts an ACTION_VIEW intent for a web address rather than one of the
        // app's screens, so opened, which asserts a music position, is not used here.
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals(Uri.parse("http://hints.example/horsetest"), in.getData());
    }

    @Test
    public void firstBackAsksForASecond() {
        Home home = open(Home.class, extras(Home.class, 0));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void touchShowsAFadingMarkerAndPlaysTheTapSound() throws Exception {
        Home home = open(Home.class, extras(Home.class, 0));
        // Sounds played while Home opened are cleared, so the check below sees only the tap's
        // sound.
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();
        float x = home.screenWidth / 2f, y = home.screenHeight * 0.9f;
        long now = SystemClock.uptimeMillis();
        home.rl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));

        assertEquals(View.VISIBLE, home.ivTap.getVisibility());
        // The marker's top-left corner sits 0.75 diameters left of and above the touch point.
        assertEquals(x - home.diameter * 0.75f, home.ivTap.getX(), 0.01f);
        assertEquals(y - home.diameter * 0.75f, home.ivTap.getY(), 0.01f);
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.tap));

        float brightest = 0;
        // Up to 40 rounds of 50 ms of real time let the screen's timer post its fade ticks, which
        // idle then runs; the loop stops early once Home.tapTime is -1.
        for (int i = 0; i < 40 && Home.tapTime != -1; i++) {
            Thread.sleep(50);
            idle();
            brightest = Math.max(brightest, home.ivTap.getAlpha());
        }
        assertTrue(brightest > 0);
        // Ticks that piled up behind the last one can leave it below 0: unseen all the same.
        assertTrue(home.ivTap.getAlpha() <= 0);
    }
}
