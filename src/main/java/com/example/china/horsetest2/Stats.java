/*
 * Shows a text summary of level progress read from the "stats" file: the first unfinished level,
 * how many levels are finished, and which levels were skipped. Each character of the file is one
 * level's code, where 0 is unfinished, 1 finished and 2 skipped. Background music resumes at the
 * position passed in, and back returns to Home with the current position instead of just closing.
 */
package com.example.china.horsetest2;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class Stats extends AppCompatActivity {
    private LinearLayout ll;
    TextView tv;
    String stats = "";
    final int LEVEL_NUMBER = 300;
    byte[] levels = new byte[LEVEL_NUMBER + 100];
    int latestLevel = LEVEL_NUMBER;
    int levelFinished = 0;
    MediaPlayer bgm;
    int bgmPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        Intent in = getIntent();
        Bundle extras = in.getExtras();
        try {
            bgmPosition = extras.getInt("bgmPosition");
        } catch (Exception e) {
            bgmPosition = 0;
        }
        bgm = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
        bgm.setLooping(true);
        bgm.seekTo(bgmPosition);
        bgm.start();

        ll = findViewById(R.id.ll);
        tv = new TextView(this);

        FileHelper fHelper = new FileHelper(getApplicationContext());
        try {
            String fname = "stats";
            String recordString = fHelper.read(fname);
            char[] initData = recordString.toCharArray();
            int firstFinished = -1, firstSkipped = -1;
            // Scans codes until the first 0, counting the 1s and noting the first 2; for "1210..."
            // that gives 2 finished, first skipped level 2 and current level 4.
            for (int i = 1; i <= LEVEL_NUMBER; ++i) {
                levels[i] = (byte) (initData[i - 1] - '0');
                if (levels[i] == 1) {
                    if (firstFinished == -1) firstFinished = i;
                    levelFinished++;
                }
                if (levels[i] == 2 && firstSkipped == -1) firstSkipped = i;
                if (levels[i] == 0) {
                    latestLevel = i;
                    break;
                }
            }
            stats += "当前关卡：" + latestLevel + "\n\n";
            stats += "通关数：" + levelFinished + "\n\n";
            stats += "跳过的关卡：";
            if (firstSkipped == -1) stats += "无\n";
            else {
                stats += firstSkipped;
                // Levels after the break keep their initial 0, so only skipped levels before the
                // first unfinished one are listed, separated by "、".
                for (int i = firstSkipped + 1; i <= LEVEL_NUMBER; ++i)
                    if (levels[i] == 2) stats += "、" + i;
                stats += "\n";
            }
        } catch (IOException e) {
            // If reading fails, the summary shown is the same as for a fresh start: level 1, none
            // finished, none skipped.
            stats += "当前关卡：1\n\n通关数：0\n\n跳过的关卡：无\n";
        }

        tv.setText(stats);
        tv.setTextSize(20);
        tv.setTextColor(Color.BLACK);
        ll.addView(tv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            toMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a new Home with the current music position, since Home finished itself when it opened
     * this screen, and then finishes Stats.
     */
    private void toMain() {
        Intent in = new Intent();
        in.setClass(Stats.this, Home.class);

        Bundle bundle = new Bundle();
        bundle.putInt("bgmPosition", bgm.getCurrentPosition());
        in.putExtras(bundle);

        startActivity(in);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        bgm.setVolume(0.6f, 0.6f);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the music that onStop paused when the activity comes back into view.
        bgm.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bgm.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bgm.release();
    }
}
