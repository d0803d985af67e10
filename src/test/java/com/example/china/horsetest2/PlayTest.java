/*
 * Plays knight-move puzzles on the Play screen under Robolectric. A board is a 5×5 grid of circle
 * counts, with 9 marking an empty cell. Tapping any circle starts a path, and each later tap a
 * knight's move away moves there and lowers that circle's count. In level 4, the fourth move, back
 * on the start circle, clears the level. Clearing writes '1' for the level in the record and
 * skipping writes '2', but a '1' is kept.
 */
package com.example.china.horsetest2;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends AppTest {
    /** Level 4 (asset level3): 1 at (0,0), 2 at (2,1), 1 at (3,3). */
    static final int[][] LEVEL_4 = {{1, 9, 9, 9, 9}, {9, 9, 9, 9, 9}, {9, 2, 9, 9, 9}, {9, 9, 9, 1, 9}, {9, 9, 9, 9, 9}};

    /** Opens Play at the level as Home does, after Home has set up the sounds. */
    static Play play(String stats, int level) throws Exception {
        record(stats);
        open(Home.class, extras(Home.class, 0));
        return open(Play.class, extras(Play.class, level));
    }

    static void tap(Play play, int row, int column) {
        // Aims at the cell's centre: column 1 lands 1.5 diameters right of leftTopX.
        float x = play.leftTopX + (column + 0.5f) * play.diameter;
        float y = play.leftTopY + (row + 0.5f) * play.diameter;
        long now = SystemClock.uptimeMillis();
        play.rl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static ImageView showing(Play play, int drawable) {
        for (int i = 0; i < play.rl.getChildCount(); i++) {
            View child = play.rl.getChildAt(i);
            // Controls are told apart by the drawable resource they were created from, and the
            // first match is returned.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == drawable)
                return (ImageView) child;
        }
        throw new AssertionError("nothing shows " + drawable);
    }

    @Test
    public void playingALevelToItsEndRecordsIt() throws Exception {
        Play play = play("111", 4);
        assertArrayEquals(LEVEL_4, play.currentState);
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();

        tap(play, 2, 1);
        // From (2,1) both other circles are a knight's move away, by steps of (2,1) and (1,2), so
        // both flash; the start itself does not.
        assertTrue(play.flash[0][0] && play.flash[3][3] && !play.flash[2][1]);
        tap(play, 0, 0);
        // Starting on (2,1) lowered it from 2 to 1, and moving onto (0,0) lowered that circle from
        // 1 to 0.
        assertEquals(0, play.currentState[0][0]);
        assertEquals(1, play.currentState[2][1]);
        tap(play, 3, 3);                      // not a knight's move from (0,0)
        assertEquals(1, play.pathLen);
        assertEquals(1, play.currentState[3][3]);
        tap(play, 2, 1);
        tap(play, 0, 0);                      // a knight's move, but (0,0) is spent
        assertEquals(2, play.pathLen);
        tap(play, 3, 3);
        // Three moves in, the walk has not yet returned to its start, so next stays hidden.
        assertEquals(View.INVISIBLE, showing(play, R.drawable.next).getVisibility());
        tap(play, 2, 1);                      // back to the start, spent but reopened

        // The four moves spent all four counts (2+1+1) and ended on the start; record index 3 is
        // level 4.
        assertEquals(4, play.pathLen);
        assertEquals('1', record().charAt(3));
        assertEquals(View.VISIBLE, showing(play, R.drawable.next).getVisibility());
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.win));

        // The piece slides to the start, then hides, and the completion background fades in.
        ImageView background = showing(play, R.drawable.bg2);
        float brightest = 0;
        // Waits at most 100 rounds of 20 ms of real time for the animation ticks; it stops once
        // chessTime and bgTime are both -1 and the background has been seen with positive alpha.
        for (int i = 0; i < 100 && (Play.chessTime != -1 || Play.bgTime != -1 || brightest == 0); i++) {
            Thread.sleep(20);
            idle();
            if (background.getVisibility() == View.VISIBLE) brightest = Math.max(brightest, background.getAlpha());
        }
        assertTrue(brightest > 0);
        assertEquals(View.INVISIBLE, showing(play, R.drawable.chessleft).getVisibility());
    }

    @Test
    public void replayRestoresTheBoard() throws Exception {
        Play play = play("111", 4);
        tap(play, 2, 1);
        tap(play, 0, 0);
        showing(play, R.drawable.replay).performClick();
        assertArrayEquals(LEVEL_4, play.currentState);
        assertEquals(-1, play.pathLen);
        tap(play, 3, 3);                      // any circle starts a new path
        assertEquals(0, play.currentState[3][3]);
    }

    @Test
    public void nextMovesOnOnlyFromAFinishedLevel() throws Exception {
        // With "11", level 3's digit is '0', so next is hidden and clicking it leaves the level
        // unchanged.
        Play play = play("11", 3);
        ImageView next = showing(play, R.drawable.next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(3, play.currentLevel);

        play = play("111", 3);
        next = showing(play, R.drawable.next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(4, play.currentLevel);
        assertArrayEquals(LEVEL_4, play.currentState);
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void skipKeepsAClearedLevel() throws Exception {
        Play play = play("1", 1);
        showing(play, R.drawable.ads).performClick();
        // Skipping a cleared level keeps its '1' rather than writing '2', and still moves on to
        // level 2.
        assertEquals('1', record().charAt(0));
        assertEquals(2, play.currentLevel);
    }

    /** Skips through all 300 levels: each asset loads into a board that a closed knight walk can clear. */
    @Test
    public void skipRecordsTwoAndStopsAtTheLastLevel() throws Exception {
        Play play = play("", 1);
        ImageView skip = showing(play, R.drawable.ads);
        for (int level = 1; level <= 300; level++) {
            assertEquals(level, play.currentLevel);
            assertClearable(play.currentState);
            // The 300th click cannot move on: the level stays 300 and a toast is shown, yet that
            // level's digit still becomes '2'.
            skip.performClick();
        }
        assertEquals(300, play.currentLevel);
        assertEquals("这已是最后一关", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, showing(play, R.drawable.next).getVisibility());
        assertEquals(new String(new char[300]).replace('\0', '2'), record());
    }

    /**
     * A closed knight walk alternates the board's two colours and reaches every circle, so the
     * circles' counts on each colour are equal and the circles are joined by knight's moves.
     */
    static void assertClearable(int[][] board) {
        // A cell's colour is (row + column) mod 2, as on a chessboard. In LEVEL_4, (0,0) and (3,3)
        // have colour 0 with 1 each, and (2,1) has colour 1 with 2, giving totals of 2 and 2.
        int[] colourTotals = new int[2];
        int circles = 0, start = -1;
        for (int cell = 0; cell < 25; cell++) {
            int count = board[cell / 5][cell % 5];
            assertTrue(count >= 1 && count <= 9);
            if (count < 9) {
                colourTotals[(cell / 5 + cell % 5) % 2] += count;
                circles++;
                // The last circle scanned becomes the search's start; any circle would serve.
                start = cell;
            }
        }
        assertTrue(colourTotals[0] > 0 && colourTotals[0] == colourTotals[1]);
        boolean[] reached = new boolean[25];
        java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>();
        todo.add(start);
        reached[start] = true;
        while (!todo.isEmpty()) {
            int cell = todo.poll();
            // A cell is marked reached when it is queued, so each circle is polled once and
            // circles drops by one for each circle joined to the start.
            circles--;
            for (int other = 0; other < 25; other++)
                if (!reached[other] && board[other / 5][other % 5] < 9
                        && Math.abs((other / 5 - cell / 5) * (other % 5 - cell % 5)) == 2) {
                    reached[other] = true;
                    todo.add(other);
                }
        }
        assertEquals(0, circles);
    }

    @Test
    public void homeAndBackReturnHome() throws Exception {
        Play play = play("", 1);
        showing(play, R.drawable.home).performClick();
        // The home control opens Home with the music position and closes Play, and Back does the
        // same below.
        opened(play, Home.class);
        assertTrue(play.isFinishing());

        play = open(Play.class, extras(Play.class, 1));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        opened(play, Home.class);
        assertTrue(play.isFinishing());
    }
}
