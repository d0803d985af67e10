/*
 * Runs one level of a knight-path puzzle on a 5x5 board. onCreate sizes the board from the screen,
 * loads saved progress with readStats and the level layout with readData, builds the circle,
 * button and chess-piece views, and starts a 50 ms timer. Each board tap passes a knight-move
 * check and then goes to link, which extends the path, spends one count from the tapped cell,
 * marks the next legal cells to pulse and detects completion. The timer task only advances static
 * tick counters and posts message codes, and the main-thread handler turns those codes into
 * animations. GameView draws the path and level number from the same shared arrays.
 */
package com.example.china.horsetest2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class Play extends AppCompatActivity {
    float screenHeight;     //屏幕高和宽
    float screenWidth;
    /**
     * diameter is one cell's side, and leftTopX/leftTopY are the board's top-left corner in layout
     * pixels; they are used both to place views and to map touches back to cells.
     */
    float diameter;         //圆的直径和左上角的坐标
    float leftTopX;
    float leftTopY;

    RelativeLayout rl;      //根布局
    final int LEVEL_NUMBER=300;   //关卡总数
    /**
     * Only indices 1..LEVEL_NUMBER are read or written by readStats and saveStats: 0 means
     * unplayed, 1 means solved by finishing the path, and 2 means skipped with the ads button.
     */
    byte []levels=new byte[LEVEL_NUMBER+100];  //通关情况
    /**
     * readStats sets this to the first level whose status is 0; it stays at LEVEL_NUMBER when
     * every level has a status.
     */
    int latestLevel=LEVEL_NUMBER;      //最新的关卡

    final int COLUMN_NUMBER=5;            //列数

    final int ROW_NUMBER=5;               //行数
    ImageView imageViews[][]=new ImageView[ROW_NUMBER][COLUMN_NUMBER];   //存放ImageViews
    /**
     * Holds one digit per cell: 1-8 are visits still owed, 0 means used up, and 9 (BLANK_ID) means
     * a blank cell that is never passable.
     */
    int currentState[][]=new int [ROW_NUMBER][COLUMN_NUMBER];            //存放当前的关卡状态
    /**
     * True only for cells the next tap may land on; link clears it when a count hits 0 and reopens
     * the start for the closing move.
     */
    boolean flagPassable[][]=new boolean [ROW_NUMBER][COLUMN_NUMBER];    //存放不可走的圆 false
    boolean flash[][]=new boolean[ROW_NUMBER][COLUMN_NUMBER];            //要发光的圆

    /**
     * Stores the visited cells in order, with index 0 being the start. pathLen is the index of the
     * last entry. Because a finished level uses indices 0..total, a level's total must stay below
     * LEVEL_NUMBER.
     */
    int pathColumn[]=new int[LEVEL_NUMBER];         //存放路径列数
    int pathRow[]=new int[LEVEL_NUMBER];            //存放路径行数
    int pathLen=-1;                                 //存放路径长度
    /**
     * The sum of all cell counts. The level is done when pathLen reaches total, which takes total
     * taps that spend counts plus one closing tap.
     */
    int total=0;                                    //当前关卡的总格数
    int currentLevel=1;                             //当前关卡数
    boolean isDone=false;                           //是否完成
    float alpha=1.0F;                               //发光圆的透明度
    boolean alphaPlus=false;                        //alpha 增加

    float TouchX=0,TouchY=0;        //记录点击位置

    /**
     * Indexed directly by a currentState value, so images 0-8 show remaining counts and index 9
     * shows the blank cell.
     */
    final int []CIRCLE_ID={R.drawable.circle_0,R.drawable.circle_1,R.drawable.circle_2,
            R.drawable.circle_3,R.drawable.circle_4,R.drawable.circle_5,
            R.drawable.circle_6,R.drawable.circle_7,R.drawable.circle_8,R.drawable.blank};
    /**
     * Entry i of this array and of RELATIVE_LOCATION_COLUMN together form one of the eight knight
     * moves, for example (-1,+2).
     */
    final int [] RELATIVE_LOCATION_ROW =  {-1,-1,-2,-2, 1, 1,  2,  2};      //马走日的相对行偏移
    final int [] RELATIVE_LOCATION_COLUMN={ 2,-2, 1,-1, 2,-2,  1, -1};
    final int BLANK_ID=9;
    /**
     * Recorded on the first tap so that link can reopen this cell for the closing move.
     */
    int startColumn,startRow;       //记录起点

    private ImageView ivAds,ivBack,ivRestart,ivNext,ivTap,ivOrigin,ivChess,ivBg;   //按钮
    TimerTask timerTask;            //计时器
    Timer timer;
    Typeface newFont;               //字体

    MediaPlayer bgm;                    //背景音乐
    /**
     * Passed in from the previous screen so the looping track continues from the same point.
     */
    int bgmPosition;                    //背景音乐播放位置

    /**
     * The order in onCreate matters. diameter must be set before GameView is built, because its
     * strokeWidth reads it. readStats must run before ivNext's visibility check reads levels.
     * readData must fill currentState before initImageViews picks circle images. Views stack in
     * the order they are added, so ivBg sits lowest and ivChess, added last, draws over the
     * circles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //~~~~~~~~~~~~~获取屏幕宽高，设置长宽
        WindowManager wm=this.getWindowManager();
        Display display=wm.getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        screenHeight=dm.heightPixels;
        screenWidth=dm.widthPixels;
        // Five cells fill the screen width, and leftTopY centres the five-cell-tall board
        // vertically. For example, 1080x1920 gives diameter 216 and leftTopY 960-540=420.
        diameter=screenWidth/5;
        leftTopX=0;
        leftTopY=screenHeight/2-2.5F*diameter;
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        rl=(RelativeLayout)getLayoutInflater().inflate(R.layout.activity_play,null);
        GameView gameView=new GameView(this);   //画图用的View
        newFont=Typeface.createFromAsset(this.getApplicationContext().getAssets(),"fonts/msyhl.ttc");
        //~~~~~~~~~~~~~~~~~~背景
        ivBg=new ImageView(this);
        ivBg.setImageResource(R.drawable.bg2);
        rl.addView(ivBg,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        ivBg.setVisibility(View.INVISIBLE);
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~响应返回事件 获取bgmPosition
        Bundle bundle=this.getIntent().getExtras();
        // If the intent has no extras, the call throws and playback starts at 0; a missing key
        // also yields 0.
        try {bgmPosition=bundle.getInt("bgmPosition");}
        catch (Exception e){bgmPosition=0;}
        //~~~~~~~~~~~~~~~~~~~~~
        bgm=MediaPlayer.create(this.getApplicationContext(),R.raw.bgm);
        bgm.setLooping(true);
        bgm.seekTo(bgmPosition);
        bgm.start();
        //~~~~~~~~~~~~~~~~~~~~~~
        rl.addView(gameView);
        //~~~~~~获取传过来的currentLevel
        currentLevel=bundle.getInt("currentLevel");
        //~~~~~~~~~~~~~~~~~读 stats~~~~~~~~~~~
        readStats();
        //~~~~~~~~~~读取数据~~~~~~~~~~
        readData(currentLevel);
        //~~~~~~~~~~~~~~~~~~~~~~~~初始化ImageView
        initImageViews();
        //~~~~~~~~~~~~~~~~~~`初始化按钮
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)diameter,(int)diameter);
        // lp is one cell square, for the buttons and the chess piece. lpp is 1.5 cells, for the
        // tap and start markers, which are shifted so they centre on a point.
        RelativeLayout.LayoutParams lpp=new RelativeLayout.LayoutParams((int)(1.5F*diameter),(int)(1.5F*diameter));
        //~~~~~~~~~~~~~~~~~~~~~~
        ivTap=new ImageView(this);
        ivTap.setImageResource(R.drawable.tap);
        ivTap.setVisibility(View.INVISIBLE);
        rl.addView(ivTap,lpp);
        //~~~~~~~~~~~~~~~~~~~~~~~~~
        ivOrigin=new ImageView(this);
        ivOrigin.setImageResource(R.drawable.origin);
        ivOrigin.setVisibility(View.INVISIBLE);
        rl.addView(ivOrigin,lpp);
        //~~~~~~~~back~~\\~~~~~~~~~~~~
        ivBack=new ImageView(this);
        ivBack.setImageResource(R.drawable.home);
        ivBack.setX(0);
        // Home sits at the bottom-left corner and replay at the bottom-right, each one cell in
        // size.
        ivBack.setY(screenHeight-diameter);
        rl.addView(ivBack,lp);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMain();
            }
        });
        //~~~~~~~~~replay~~\\~~
        ivRestart=new ImageView(this);
        ivRestart.setImageResource(R.drawable.replay);
        ivRestart.setX(screenWidth-diameter);
        ivRestart.setY(screenHeight-diameter);
        rl.addView(ivRestart,lp);
        ivRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // readData resets counts, the path and the animation counters but touches no
                // views. So the lines below hide the overlays and repaint every circle from the
                // fresh currentState, and invalidate clears the drawn path now that pathLen is -1.
                readData(currentLevel);        //重新读取关卡 更新currentState
                ivChess.setImageResource(R.drawable.chessleft);
                ivBg.setVisibility(View.INVISIBLE);
                ivChess.setVisibility(View.INVISIBLE);
                ivOrigin.setVisibility(View.INVISIBLE);                     //起点标记不显示
                ivTap.setVisibility(View.INVISIBLE);
                for(int i=0;i<=ROW_NUMBER-1;i++)
                    for(int j=0;j<=COLUMN_NUMBER-1;j++) {
                        imageViews[i][j].setImageResource(CIRCLE_ID[currentState[i][j]]);
                        imageViews[i][j].setAlpha(1.0F);
                    }
                gameView.invalidate();
            }
        });
        //~~~~~~~~~~~~~~~~next 突出
        ivNext=new ImageView(this);
        ivNext.setImageResource(R.drawable.next);
        // (W-3d)/2+d equals W/2-d/2, which centres the button horizontally; with W=5d it lands at
        // x=2d, over the middle column.
        ivNext.setX((screenWidth-diameter*3)*0.5F+diameter*1.0F);
        ivNext.setY(screenHeight-diameter);
        // Next is offered only when the current level already has a nonzero status and is not the
        // last level.
        if(levels[currentLevel]==0||currentLevel==LEVEL_NUMBER)ivNext.setVisibility(View.INVISIBLE);
        rl.addView(ivNext,lp);
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only from a solved or skipped level. After loading, the button hides
                // itself again unless the new level also has a status.
                if(levels[currentLevel]!=0) {
                    if (currentLevel < LEVEL_NUMBER) {
                        ivChess.setImageResource(R.drawable.chessleft);
                        ivBg.setVisibility(View.INVISIBLE);
                        ivChess.setVisibility(View.INVISIBLE);
                        ivOrigin.setVisibility(View.INVISIBLE);
                        ivTap.setVisibility(View.INVISIBLE);
                        currentLevel++;
                        readData(currentLevel);
                        for (int i = 0; i <= ROW_NUMBER - 1; i++)
                            for (int j = 0; j <= COLUMN_NUMBER - 1; j++) {
                                imageViews[i][j].setImageResource(CIRCLE_ID[currentState[i][j]]);
                                imageViews[i][j].setAlpha(1.0F);
                            }
                        if (levels[currentLevel] == 0||currentLevel==LEVEL_NUMBER)
                            ivNext.setVisibility(View.INVISIBLE);
                        gameView.invalidate();
                    } else {
                        Toast.makeText(Play.this.getApplicationContext(), "这已是最后一关", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //~~~~~~~~~~~~~~~~~~~~~广告~~~~~~~~~~~~~~~~
        ivAds=new ImageView(this);
        ivAds.setImageResource(R.drawable.ads);
        ivAds.setX(screenWidth-diameter);
        ivAds.setY(0);
        rl.addView(ivAds,lp);
        ivAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks an unplayed level as 2 without overwriting an earlier 1, saves, and then
                // advances like Next, but without needing a status first.
                if(levels[currentLevel]==0)levels[currentLevel]=2;
                //~~~~~~~~~~~~~~~~~保存~~~~~~~~~~~
                saveStats();
                //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`
                if (currentLevel < LEVEL_NUMBER) {
                    ivChess.setImageResource(R.drawable.chessleft);
                    ivBg.setVisibility(View.INVISIBLE);
                    ivChess.setVisibility(View.INVISIBLE);
                    ivOrigin.setVisibility(View.INVISIBLE);
                    ivTap.setVisibility(View.INVISIBLE);
                    currentLevel++;
                    readData(currentLevel);
                    for(int i=0;i<=ROW_NUMBER-1;i++)
                        for(int j=0;j<=COLUMN_NUMBER-1;j++)
                        {
                            imageViews[i][j].setImageResource(CIRCLE_ID[currentState[i][j]]);
                            imageViews[i][j].setAlpha(1.0F);
                        }
                    if(levels[currentLevel]==0||currentLevel==LEVEL_NUMBER)ivNext.setVisibility(View.INVISIBLE);
                    gameView.invalidate();
                }
                else {Toast.makeText(Play.this.getApplicationContext(),"这已是最后一关",Toast.LENGTH_SHORT).show();}
            }
        });
        //~~~~~~~~~~~~~~~~~~~ Touch
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is acted on. The circle views have no listeners, so touches
                // over them fall through to this listener on rl.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                    TouchX = motionEvent.getX();        //相对于传过来的view的坐标
                    TouchY = motionEvent.getY();

                    ivTap.setVisibility(View.VISIBLE);
                    // The tap marker is 1.5 cells wide, so shifting it by 0.75 cell centres it on
                    // the finger; setting tapTime to 0 starts its fade.
                    ivTap.setX(TouchX-diameter*0.75F);
                    ivTap.setY(TouchY-diameter*0.75F);
                    SoundPlayUtils.play(1);
                    tapTime=0;
                    TouchX-=leftTopX;
                    TouchY-=leftTopY;
                    // Converts the touch to board-relative pixels and then to a cell by integer
                    // division. With d=216 and leftTopY=420, a touch at y=950 gives 530, which is
                    // row 2.
                    if(TouchX>=0&&TouchX<diameter*COLUMN_NUMBER&&TouchY>=0&&TouchY<diameter*ROW_NUMBER)
                    {
                        int column=(int)(TouchX/diameter);
                        int row=(int)(TouchY/diameter);
                        if(flagPassable[row][column])
                            if(pathLen==-1||(Math.abs((pathColumn[pathLen]-column)*(pathRow[pathLen]-row))==2))
                            {link(row,column);
                            gameView.invalidate();}
                    }
                }
                // Returning false leaves the event unconsumed; nothing here needs the later events
                // of the gesture.
                return false;
            }
        });
        //~~~~~~~~~~~~~~~~~~~动画消息处理~~~~
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==291)
                {
                    changeAlpha();
                    for(int i=0;i<=ROW_NUMBER-1;i++)
                        for(int j=0;j<=COLUMN_NUMBER-1;j++)
                        if(flash[i][j]){imageViews[i][j].setAlpha(alpha);}
                }
                if(msg.what==292)
                {
                    // Tap-marker curve: ticks 1-4 ramp alpha from 0.25 to 1, ticks 5-8 hold it,
                    // ticks 9-12 fade it, and tick 13 hides it and stops. That is about 650 ms at
                    // 50 ms per tick.
                    if(tapTime<=4)
                        ivTap.setAlpha(0.25F*(tapTime));
                    else
                       if(tapTime<=8) ivTap.setAlpha(1.0F);
                    else
                        if(tapTime<=12)ivTap.setAlpha(0.25F*(12-tapTime));
                    else {
                        ivTap.setAlpha(0.0F);
                        tapTime=-1;}
                }
                if (msg.what==293)
                {
                    // The background and the Next button each fade in over 10 ticks, gaining 0.1
                    // alpha per tick.
                    if(bgTime<=10)
                        ivBg.setAlpha(0.1F*bgTime);
                    else {ivBg.setAlpha(1.0F);
                        bgTime=-1;}
                }
                if(msg.what==294)
                {
                    if(nextTime<=10)
                        ivNext.setAlpha(0.1F*nextTime);
                    else {ivNext.setAlpha(1.0F);
                        nextTime=-1;}
                }
                if(msg.what == 295)
                {
                    // Linear interpolation from the previous cell (pathLen-1) to the current one.
                    // At chessTime 3 the position is 0.7 of the old corner plus 0.3 of the new; at
                    // 10 the piece sits on the new cell. Exceptions are printed and that tick is
                    // skipped.
                    if(chessTime <= 10)
                    {
                        try {
                            float tempy1=pathRow[pathLen]*diameter+leftTopY;
                            float tempy2=pathRow[pathLen-1]*diameter+leftTopY;
                            float tempx1=pathColumn[pathLen]*diameter+leftTopX;
                            float tempx2=pathColumn[pathLen-1]*diameter+leftTopX;
                            ivChess.setX(0.1F*tempx2*(10-chessTime)
                                    +0.1F*tempx1*chessTime);
                            ivChess.setY(0.1F*tempy2*(10-chessTime)
                                    +0.1F*tempy1*chessTime);
                        } catch (Exception e)
                        {e.printStackTrace();}
                    }
                    else
                    {
                        chessTime=-1;
                        // When the slide that ends the closing move finishes, the piece and start
                        // marker are hidden and the background fade starts from alpha 0.
                        if(isDone)
                        {
                            ivChess.setVisibility(View.INVISIBLE);
                            ivOrigin.setVisibility(View.INVISIBLE);
                            ivBg.setAlpha(0.0F);
                            ivBg.setVisibility(View.VISIBLE);
                            bgTime=0;
                        }
                    }
                }
            }
        };
        // The task runs at once and then every 50 ms until onDestroy cancels it.
        timerTask=new AnimationTimerTask();
        timer=new Timer();
        timer.schedule(timerTask,0,50);
        //~~~~~~~~~~~~~`
        ivChess=new ImageView(this);
        ivChess.setImageResource(R.drawable.chessleft);
        ivChess.setVisibility(View.INVISIBLE);
        rl.addView(ivChess,lp);
        //~~~~~~~~~~~~~~~~~~~~~~~`
        setContentView(rl);
    }



    /**
     * Moves alpha 0.1 per call toward 0 and then back toward 1 (from 1.0: 0.9, 0.8, …). On the
     * call where the next step would leave the range, it only flips direction, so alpha stays
     * roughly between 0.1 and 1.
     */
    private void changeAlpha()
    {
        if(!alphaPlus)
        {
            if(alpha-0.1F>0)alpha-=0.1F;
            else alphaPlus=true;
        }
        else
        {
            if(alpha+0.1F<1.0F)alpha+=0.1F;
            else alphaPlus=false;
        }
    }


    /**
     * Runs on the Timer's thread and touches no views. Each tick it posts 291, and for every
     * counter not at -1 it increments the counter and posts that animation's code. Because the
     * class is static, it reaches the counters and handler only through static fields.
     */
    private static class AnimationTimerTask extends TimerTask{      //闪烁及各动画计时
        @Override
        public void run() {
            handler.sendEmptyMessage(291);
            if(tapTime!=-1){tapTime++;handler.sendEmptyMessage(292);}
            if(chessTime!=-1){chessTime++;handler.sendEmptyMessage(295);}
            if(bgTime!=-1){bgTime++;handler.sendEmptyMessage(293);}
            if(nextTime!=-1){nextTime++;handler.sendEmptyMessage(294);}
        }
    }
    /**
     * These are static, so they are shared by every Play instance, and each onCreate replaces
     * handler. A counter of -1 means its animation is idle.
     */
    static Handler  handler;
    static int tapTime=-1,bgTime=-1,nextTime=-1,chessTime=-1;

    class GameView extends View{
        Paint paint = new Paint();
        /**
         * Fixed when the view is constructed, so it reflects the diameter set earlier in onCreate.
         */
        final float strokeWidth=diameter/9f;
        public GameView(Context context)
        {
            super(context);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            paint.setAntiAlias(true);
            paint.setColor(0xFF505069);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth);
            // Each segment i gets a dot at its start and a line to point i+1, and the final
            // point's dot is drawn after the loop. Dot radius is strokeWidth/2 to match the line
            // width. A one-cell path draws nothing.
            if(pathLen>=1)
            {
                for(int i=0;i<pathLen;i++)
                {
                    int prevDotColumn=pathColumn[i],prevDotRow=pathRow[i];
                    int curDotColumn=pathColumn[i+1],curDotRow=pathRow[i+1];
                    canvas.drawCircle(leftTopX+prevDotColumn*diameter+0.5F*diameter,
                            leftTopY+prevDotRow*diameter+0.5F*diameter,strokeWidth/2,paint);     //起点画圆
                    canvas.drawLine(leftTopX+prevDotColumn*diameter+0.5F*diameter,
                            leftTopY+prevDotRow*diameter+0.5F*diameter,
                            leftTopX+curDotColumn*diameter+0.5F*diameter,
                            leftTopY+curDotRow*diameter+0.5F*diameter,
                            paint);
                }
                canvas.drawCircle(leftTopX+pathColumn[pathLen]*diameter+0.5F*diameter,
                        leftTopY+pathRow[pathLen]*diameter+0.5F*diameter,strokeWidth/2,paint);     //终点画圆
            }
            paint.setTextSize(diameter*0.67F);
            paint.setTypeface(newFont);
            // Draws the level number in the top-left corner with the same paint colour as the
            // path.
            canvas.drawText(""+currentLevel,diameter*0.12F,diameter*0.72F,paint);

        }
    }
    /**
     * Appends a cell that the caller has already checked for passability and the knight-move rule.
     * It clears every pulse, then either places the piece (first tap) or starts its slide, and
     * finally either finishes the level or spends the cell's count and marks the next legal
     * targets.
     */
    private void link(int row,int column)
    {
        pathLen++;
        pathColumn[pathLen]=column;     //路径  终点
        pathRow[pathLen]=row;
        int i;
        for(i=0;i<COLUMN_NUMBER;i++)
            for(int j=0;j<ROW_NUMBER;j++)
            {imageViews[i][j].setAlpha(1.0F);flash[i][j]=false;}
        alpha=1.0F;
        //~~~~~~~~~~~~~~~~~~~~~~~
        if(pathLen==0)          //出发设定
        {
            ivChess.setVisibility(View.VISIBLE);
            ivChess.setX(leftTopX+column*diameter);
            ivChess.setY(leftTopY+row*diameter);
        }
        else                    //非出发移动的设定
        {
            chessTime=0;
            // A knight move always changes the column, so the piece faces left exactly when it
            // moves to a smaller column.
            if(column-pathColumn[pathLen-1]<0){ivChess.setImageResource(R.drawable.chessleft);}
            else {ivChess.setImageResource(R.drawable.chessright);}
        }
        //~~~~~~~~~~~~~~~~~~~`
        if(pathLen==total)      //最后一步特殊处理
        {
            SoundPlayUtils.play(2);
            isDone=true;
            if(currentLevel!=LEVEL_NUMBER&&ivNext.getVisibility()==View.INVISIBLE){
                ivNext.setAlpha(0.0F);
                ivNext.setVisibility(View.VISIBLE);
                nextTime=0;
            }
            levels[currentLevel]=1;
            saveStats();
        }
        else{
        // Spends one visit; at 0 the cell refuses further taps.
        currentState[row][column]--;        //其他几步的处理
        imageViews[row][column].setImageResource(CIRCLE_ID[currentState[row][column]]);
        if(currentState[row][column]==0)flagPassable[row][column]=false;
        if(pathLen==0)
        {
            startColumn=column;
            startRow=row;
            // The marker is 1.5 cells wide, so (c-0.25)d+0.75d=(c+0.5)d, which places its centre
            // on the cell's centre.
            ivOrigin.setX(leftTopX+(column-0.25F)*diameter);             //定位点的范围
            ivOrigin.setY(leftTopY+(row-0.25F)*diameter);
            ivOrigin.setVisibility(View.VISIBLE);
        }
        // When this tap spends the last count, every cell is blocked. Reopening the start, only if
        // it is a knight move away, makes it the one legal closing target; otherwise nothing is
        // tappable until restart.
        if(pathLen+1==total&&Math.abs((startRow-row)*(startColumn-column))==2)
        {flagPassable[startRow][startColumn]=true;}
        // Pulses the knight-move neighbours that are on the board, not blank, and passable. This
        // whole branch is skipped on the closing tap, so nothing pulses after completion.
        for(i=0;i<=7;i++)
        {
            int tempRow=row+RELATIVE_LOCATION_ROW[i];
            int tempColumn=column+RELATIVE_LOCATION_COLUMN[i];
            if(checkIn(tempRow,tempColumn)&&currentState[tempRow][tempColumn]<BLANK_ID&&flagPassable[tempRow][tempColumn])
                {flash[tempRow][tempColumn]=true;}
        }
    }
    }


    /**
     * Lines are concatenated without newlines, so the asset supplies 25 digits read row-major at
     * index i*5+j, with '0' being 48. A '3' adds 3 to total and makes the cell passable; '0' and
     * '9' stay blocked. The method also resets the path, the done flag and every animation
     * counter, but it updates no views.
     */
    private void readData(int currentLevel)
    {
        String recordString="";
        String fname=String.format("level%d",currentLevel-1);
        try {
            InputStreamReader inputStreamReader=new InputStreamReader(getResources().getAssets().open(fname));
            BufferedReader bufReader=new BufferedReader(inputStreamReader);
            String line="";

            while((line=bufReader.readLine())!=null)
                recordString+=line;
            bufReader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        char [] initData=recordString.toCharArray();  //得到 level初始化数据
        pathLen=-1;
        total=0;
        isDone=false;
        for(int i=0;i<=ROW_NUMBER-1;i++)
            for(int j=0;j<=COLUMN_NUMBER-1;j++)
            {
                currentState[i][j]=initData[i*COLUMN_NUMBER+j]-48;
                flash[i][j]=false;      //重新绘制前不用发光
                if((currentState[i][j]>0)&&currentState[i][j]<BLANK_ID)
                {
                    total+=currentState[i][j];
                    flagPassable[i][j]=true;
                }
                else
                    flagPassable[i][j]=false;
            }
        tapTime=-1;
        bgTime=-1;
        nextTime=-1;
        chessTime=-1;
    }

    /**
     * Creates one view per cell at leftTop plus index times diameter. They are added after
     * gameView, so the drawn path lies beneath the circle images.
     */
    private void initImageViews()
    {
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)diameter,(int)diameter);
        for(int i=0;i<=ROW_NUMBER-1;i++)
            for(int j=0;j<=COLUMN_NUMBER-1;j++)
            {
                imageViews[i][j]=new ImageView(this);
                imageViews[i][j].setImageResource(CIRCLE_ID[currentState[i][j]]);
                imageViews[i][j].setLayoutParams(layoutParams);
                imageViews[i][j].setX(leftTopX+j*diameter);
                imageViews[i][j].setY(leftTopY+i*diameter);
                imageViews[i][j].setAlpha(1.0F);
                rl.addView(imageViews[i][j],layoutParams);
            }
    }

    private boolean checkIn(int r,int c)//检查是否越界
    {
        return (c>=0&&c<COLUMN_NUMBER)&&(r>=0&&r<ROW_NUMBER);
    }

    /**
     * Reads the "stats" digit string, where levels[i] is character i-1 minus '0'. It stops at the
     * first 0, recording it as latestLevel and leaving later entries at their default 0. On
     * IOException it zeroes all levels, sets latestLevel to 1 and writes a fresh file.
     */
    private void readStats()
    {
        FileHelper fileHelper=new FileHelper(this.getApplicationContext());
        try
        {
            String fname="stats";
            String stat=fileHelper.read(fname);
            char [] initData=stat.toCharArray();
            for(int i=1;i<=LEVEL_NUMBER;i++) {
                levels[i] = (byte) (initData[i-1]-48);
                if (levels[i] == 0) {latestLevel=i;return;}
            }
        } catch (IOException e) {
            for(int i=1;i<=LEVEL_NUMBER;i++)levels[i]=0;
            latestLevel=1;
            saveStats();
        }
    }
    private void saveStats()
    {

        FileHelper fileHelper=new FileHelper(this.getApplicationContext());
        String fileDetail="";
        // Each byte is appended as one decimal digit, giving LEVEL_NUMBER characters for levels
        // 1..LEVEL_NUMBER in the layout readStats parses. Save failures are only printed.
        for(int i=1;i<=LEVEL_NUMBER;i++)fileDetail+=levels[i];
        String filename="stats";
        try {
            fileHelper.save(filename,fileDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes the current music position to Home so it can carry on from there, then lowers the
     * volume and finishes; onDestroy releases the player.
     */
    private void toMain()        //back to Main
    {
        Intent in=new Intent();
        in.setClass(this,Home.class);
        Bundle bundle=new Bundle();
        bundle.putInt("bgmPosition",bgm.getCurrentPosition());
        in.putExtras(bundle);
        startActivity(in);
        overridePendingTransition(R.anim.appear,R.anim.disappear);
        bgm.setVolume(0.6F,0.6F);
        finish();
    }
    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed and routed to toMain; other keys get the default
        // handling.
        boolean flag=true;
        if(keyCode==KeyEvent.KEYCODE_BACK)     // back键
            toMain();                       //转移到主界面
        else
            flag=super.onKeyDown(keyCode,event);
        return flag;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the music that onStop paused.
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
        // Cancelling the task stops new ticks, cancelling the timer ends its thread, and removing
        // handler messages drops ticks already queued.
        if(timerTask != null) {
            timerTask.cancel();
        }
        if(timer != null) {
            timer.cancel();
        }
        rl.removeAllViews();                //辅助GC
        handler.removeCallbacksAndMessages(null);
    }
}
