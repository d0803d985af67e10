/*
 * Shows a full-screen splash image, then opens the home screen and finishes itself. A Timer ticks
 * every 300 ms on a background thread, counting in the static timeBg; on the tenth tick it sends
 * message 0x123 to the static handler, which runs on the UI thread and starts Home with a
 * transition animation. The counter and handler are static so the static nested task can reach
 * them.
 */
package com.example.china.horsetest2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    RelativeLayout rl;
    ImageView ivBg;

    /**
     * Number of timer ticks since the splash screen started; once the count passes 10, no more
     * handler messages are sent.
     */
    static int timeBg = 0;
    TimerTask timerTask;
    Timer timer;
    static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        rl = (RelativeLayout) inflater.inflate(R.layout.activity_main, null);
        setContentView(rl);

        ivBg = new ImageView(this);
        ivBg.setImageResource(R.drawable.bg1);
        rl.addView(ivBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, Home.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.appear, R.anim.disappear);
                    // The splash screen is finished so back does not return to it; Home gets no
                    // extras, so its music starts from the beginning.
                    finish();
                }
            }
        };

        timeBg = 0;
        timerTask = new SplashTimerTask();
        timer = new Timer();
        // The first tick runs at once, so the tenth comes after about 9 * 300 = 2700 ms.
        timer.schedule(timerTask, 0, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        // Removes any switch message still queued, so Home is not started after this activity has
        // been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private static class SplashTimerTask extends TimerTask {
        @Override
        public void run() {
            // Counting stops at 11, so the message is sent exactly once. timeBg is static and
            // reset in onCreate, so this happens once per launch.
            if (timeBg <= 10) timeBg++;
            if (timeBg == 10) handler.sendEmptyMessage(0x123);
        }
    }
}
