/*
 * Runs the home menu: it loads level progress from the "stats" file, resumes looping background
 * music at a position passed by the previous screen, and lays out four icon buttons plus the
 * number of the first unfinished level. The start, choose and stats buttons each open another
 * activity, passing the music position so playback continues there, and then finish this one. Any
 * touch shows a tap image at the finger; a 50 ms timer on a background thread advances the shared
 * static tapTime, and the handler turns that count into a fade-in, hold and fade-out on the UI
 * thread. The back key must be pressed twice within 2 seconds to exit.
 */
package com.example.china.horsetest2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Home extends AppCompatActivity {
    RelativeLayout rl;
    ImageView ivBg, ivTap, ivWords;
    ImageView ivStart, ivChoose, ivStats, ivHint;
    TextView tvNumber;

    /**
     * Side length in pixels of each square button; the tap image, word image and button positions
     * are all scaled from it.
     */
    int diameter;
    int screenWidth, screenHeight;
    int currentLevel;

    /**
     * levels is indexed 1..LEVEL_NUMBER, so index 0 is unused; each entry is one level's digit
     * code, where 0 means not yet finished.
     */
    final int LEVEL_NUMBER = 300;
    byte[] levels = new byte[LEVEL_NUMBER + 100];
    /**
     * Stays LEVEL_NUMBER when readStats finds no 0 code, meaning every level has a nonzero code.
     */
    int latestLevel = LEVEL_NUMBER;

    MediaPlayer bgm;
    int bgmPosition;

    private long clickTime = 0;
    /**
     * -1 means no tap animation is running; otherwise it counts 50 ms ticks since the last touch.
     * It is static so the static TapTimerTask can reach it, and its writes are made under the
     * Home.class lock.
     */
    static int tapTime = -1;
    TimerTask timerTask;
    Timer timer;
    /**
     * Static so the static timer task can post to it; each onCreate replaces it with a handler
     * bound to the new activity's views.
     */
    static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        rl = (RelativeLayout) inflater.inflate(R.layout.activity_main, null);
        setContentView(rl);

        ivBg = new ImageView(this);
        ivBg.setImageResource(R.drawable.bg2);
        rl.addView(ivBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives 216-pixel buttons.
        diameter = screenWidth / 5;

        // Must run before the buttons, number text and word image are built, because they all read
        // latestLevel.
        readStats();

        // When no extras were passed (MainActivity starts Home without any), getExtras() returns
        // null, and the exception is caught so music starts from the beginning.
        try {
            bgmPosition = this.getIntent().getExtras().getInt("bgmPosition");
        } catch (Exception e) {
            bgmPosition = 0;
        }
        bgm = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
        bgm.setLooping(true);
        // Seeking to the passed position makes the music continue where the previous activity left
        // off.
        bgm.seekTo(bgmPosition);
        bgm.start(); // 播放背景音乐

        // Loads the sound clips before the touch listener can call SoundPlayUtils.play.
        SoundPlayUtils.init(this);

        ivStart = new ImageView(this);
        setIvButton(ivStart, 1, R.drawable.start);
        rl.addView(ivStart, new RelativeLayout.LayoutParams(diameter, diameter));
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(Home.this, Play.class);

                Bundle bundle = new Bundle();
                // Start always goes to the first unfinished level found by readStats.
                bundle.putInt("currentLevel", latestLevel);
                bundle.putInt("bgmPosition", bgm.getCurrentPosition());
                in.putExtras(bundle);

                startActivity(in);
                overridePendingTransition(R.anim.appear, R.anim.disappear);
                bgm.setVolume(0.6f, 0.6f);
                // Home is finished rather than kept on the back stack; Stats returns here by
                // starting a new Home.
                finish();
            }
        });

        ivChoose = new ImageView(this);
        setIvButton(ivChoose, 2, R.drawable.choose);
        rl.addView(ivChoose, new RelativeLayout.LayoutParams(diameter, diameter));
        ivChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setTitle("请输入关卡数：（1-" + latestLevel + "）");
                View view = LayoutInflater.from(Home.this).inflate(R.layout.dialog, null);
                builder.setView(view);

                final EditText level_number = view.findViewById(R.id.level_number);

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The positive button gets no listener here and is given one only after show(), so
                // a tap on it does not dismiss the dialog automatically and the dialog stays open
                // after invalid input.
                builder.setPositiveButton("确定", null);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // getButton only returns the button once the dialog has been shown, so this must
                // follow show().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String levelText = level_number.getText().toString();
                        // Empty, non-numeric or too large input throws NumberFormatException and
                        // reaches the same error toast as an out-of-range number; with latestLevel
                        // 37, "12" opens level 12 while "40" or "0" only shows the toast.
                        try {
                            currentLevel = Integer.parseInt(levelText);
                            if (1 <= currentLevel && currentLevel <= latestLevel) {
                                Intent in = new Intent();
                                in.setClass(Home.this, Play.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("currentLevel", currentLevel);
                                bundle.putInt("bgmPosition", bgm.getCurrentPosition());
                                in.putExtras(bundle);

                                startActivity(in);
                                overridePendingTransition(R.anim.appear, R.anim.disappear);
                                bgm.setVolume(0.6f, 0.6f);

                                // The dialog is dismissed explicitly because the replaced button
                                // listener no longer does it.
                                alertDialog.dismiss();
                                finish();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "选关错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "选关错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        ivStats = new ImageView(this);
        setIvButton(ivStats, 3, R.drawable.stats);
        rl.addView(ivStats, new RelativeLayout.LayoutParams(diameter, diameter));
        ivStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(Home.this, Stats.class);

                Bundle bundle = new Bundle();
                bundle.putInt("bgmPosition", bgm.getCurrentPosition());
                in.putExtras(bundle);

                startActivity(in);
                overridePendingTransition(R.anim.appear, R.anim.disappear);
                bgm.setVolume(0.6f, 0.6f);
                finish();
            }
        });

        ivHint = new ImageView(this);
        setIvButton(ivHint, 4, R.drawable.hints);
        rl.addView(ivHint, new RelativeLayout.LayoutParams(diameter, diameter));
        ivHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page in an external viewer; Home is not finished, so onStop pauses
                // the music and onResume restarts it on return.
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://hints.example/horsetest");
                in.setData(content_url);
                startActivity(in);
            }
        });

        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        numberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvNumber = new TextView(this);
        Typeface newFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/msyhl.ttc");
        tvNumber.setTypeface(newFont);
        tvNumber.setText("" + latestLevel);
        // setTextSize takes scaled pixels, so the size follows the screen width in pixels; a
        // 1080-pixel width gives about 180 sp.
        tvNumber.setTextSize(screenWidth * 0.167f);
        tvNumber.setTextColor(getResources().getColor(R.color.colorGrey));
        tvNumber.setBackgroundColor(Color.TRANSPARENT);
        rl.addView(tvNumber, numberParams);

        ivWords = new ImageView(this);
        RelativeLayout.LayoutParams wordsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final int WORD_ID[] = {R.drawable.word, R.drawable.word1, R.drawable.word2, R.drawable.word3, R.drawable.word4,
                               R.drawable.word5, R.drawable.word6, R.drawable.word7, R.drawable.word8, R.drawable.wordh1,
                               R.drawable.wordh2, R.drawable.wordh3};
        // (int)(Math.random() * 8) is 0..7, so the +1 picks one of WORD_ID[1..8]; past level 120
        // the range widens to WORD_ID[1..11], and levels up to 20 always show WORD_ID[0].
        if (latestLevel <= 20) ivWords.setImageResource(WORD_ID[0]);
        else if (latestLevel <= 120) ivWords.setImageResource(WORD_ID[(int)(Math.random() * 8) + 1]);
        else ivWords.setImageResource(WORD_ID[(int)(Math.random() * 11) + 1]);
        ivWords.setY(screenHeight / 2 - diameter * 0.8f);
        rl.addView(ivWords, wordsParams);

        // The tap image is 1.5 diameters square, so offsetting its position by 0.75 diameter on
        // each axis centres it on the touch point.
        RelativeLayout.LayoutParams tapParams = new RelativeLayout.LayoutParams((int)(diameter * 1.5f), (int)(diameter * 1.5f));
        ivTap = new ImageView(this);
        ivTap.setImageResource(R.drawable.tap);
        ivTap.setVisibility(View.INVISIBLE);
        rl.addView(ivTap, tapParams);

        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    float TouchX = event.getX();
                    float TouchY = event.getY();
                    ivTap.setVisibility(View.VISIBLE);
                    ivTap.setX(TouchX - diameter * 0.75f);
                    ivTap.setY(TouchY - diameter * 0.75f);
                    SoundPlayUtils.play(1);
                    // Resetting to 0 restarts the fade even if an earlier tap is still animating.
                    synchronized (Home.class) { tapTime = 0; }
                }
                // Returning false leaves the touch unconsumed, so this listener gets only the
                // ACTION_DOWN of each gesture.
                return false;
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // At 50 ms per tick, ticks 1..4 fade in over 200 ms, 5..8 hold full opacity, and
                // 9..12 fade out; tick 10, for example, gives 0.25 * (12 - 10) = 0.5. From tick 13
                // the image is hidden and the counter returns to idle.
                if (msg.what == 0x124) {
                    if (tapTime <= 4) ivTap.setAlpha(tapTime * 0.25f);
                    else if (tapTime <= 8) ivTap.setAlpha(1f);
                    else if (tapTime <= 12) {
                        ivTap.setAlpha(0.25f * (12 - tapTime));
                    } else {
                        ivTap.setAlpha(0f);
                        synchronized (Home.class) { tapTime = -1; }
                    }
                }
            }
        };

        timerTask = new TapTimerTask();
        timer = new Timer();
        // The task runs on the Timer's own thread, which is why it reaches the views only through
        // handler messages.
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Spreads four buttons of width diameter across the screen with five equal gaps, each gap
     * being 0.2 of the leftover width; for a 1080 width and 216 diameter the gap is 43.2, so
     * column 1 sits at x 43.2 and column 4 at 820.8, ending 43.2 from the right edge.
     */
    private void setIvButton(ImageView imageView, int column, int resourceId) {
        imageView.setImageResource(resourceId);
        imageView.setX((screenWidth - diameter * 4) * 0.2f * column + (column - 1) * diameter);
        imageView.setY(0.5f * diameter);
    }

    /**
     * Each character of the saved string is one level's code, with character i-1 holding level i.
     * Reading stops at the first 0 code, which becomes latestLevel, so "1120..." gives latestLevel
     * 4. If reading throws IOException, every level is set to 0, latestLevel becomes 1 and a file
     * of all zeros is written.
     */
    private void readStats() {
        FileHelper fHelper = new FileHelper(getApplicationContext());
        try {
            String fname = "stats";
            String recordString = fHelper.read(fname);
            char[] initData = recordString.toCharArray();
            for (int i = 1; i <= LEVEL_NUMBER; ++i) {
                levels[i] = (byte) (initData[i - 1] - '0');
                if (levels[i] == 0) {
                    latestLevel = i;
                    return;
                }
            }
        } catch (IOException e) {
            for (int i = 1; i <= LEVEL_NUMBER; ++i) levels[i] = 0;
            latestLevel = 1;
            saveStats();
        }
    }

    /**
     * Appends each code's decimal value; with single-digit codes this yields one character per
     * level, matching the indexing readStats expects.
     */
    private void saveStats() {
        FileHelper fHelper = new FileHelper(getApplicationContext());
        String fileDetail = "";
        for (int i = 1; i <= LEVEL_NUMBER; ++i) fileDetail += levels[i];

        String filename = "stats";
        try {
            fHelper.save(filename, fileDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player; it was created in onCreate and is not used again after destroy.
        bgm.release();
        // The timer is cancelled before the handler queue is cleared, so that new ticks stop
        // posting messages to a handler whose views are being removed.
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.cancel();
        rl.removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bgm.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bgm.pause();
    }

    /**
     * The back key is consumed here and handled by exit(), so it never reaches the default
     * handling that would close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //使用点击两下退出
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // clickTime starts at 0, so the first press always shows the hint toast; a second press
        // within 2000 ms finishes the activity and ends the process with System.exit.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Static nested class, so it keeps no reference to a Home instance and works only through the
     * static tapTime and handler.
     */
    private static class TapTimerTask extends TimerTask {
        @Override
        public void run() {
            // Checks and counts under the lock that the UI thread's writes take, so a reset to -1
            // is never counted on to 0.
            synchronized (Home.class) {
                if (tapTime != -1) {
                    tapTime++;
                    handler.sendEmptyMessage(0x124);
                }
            }
        }
    }
}
