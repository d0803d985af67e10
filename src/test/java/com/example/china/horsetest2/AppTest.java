package com.example.china.horsetest2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screens need from the device under Robolectric, and the record they share.
 */
abstract class AppTest {
    static final int MUSIC_POSITION = 1234;

    @Before
    public void giveTheDeviceTheMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Writes the "stats" record: the given digits, then 0 up to 300 levels. */
    static void record(String first) throws Exception {
        StringBuilder digits = new StringBuilder(first);
        while (digits.length() < 300) digits.append('0');
        new FileHelper(RuntimeEnvironment.getApplication()).save("stats", digits.toString());
    }

    static String record() throws Exception {
        return new FileHelper(RuntimeEnvironment.getApplication()).read("stats");
    }

    static Intent extras(Class<?> screen, int currentLevel) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), screen);
        in.putExtra("currentLevel", currentLevel);
        in.putExtra("bgmPosition", MUSIC_POSITION);
        return in;
    }

    /** Every screen opened, to be destroyed after the test so that its timer stops ticking. */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    static <T extends Activity> T open(Class<T> screen, Intent in) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, in).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void closeTheScreens() {
        for (ActivityController<?> controller : screens) controller.destroy();
        screens.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the screen opened the given one with the music position, and returns that intent. */
    static Intent opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The music plays on from the position this screen was given.
        int position = next.getIntExtra("bgmPosition", -1);
        assertTrue(position >= MUSIC_POSITION && position < MUSIC_POSITION + 1000);
        return next;
    }
}
