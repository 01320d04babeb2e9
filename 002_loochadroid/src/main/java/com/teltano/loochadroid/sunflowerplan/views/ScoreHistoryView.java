/*
 * Draws an animated six-column chart of monthly scores and lets the user pick one month with a
 * tap. setRecords copies the history in reverse order, pads fewer than six records with grey
 * placeholder months, and records the start times. onDraw computes each point's position from the
 * elapsed time, fills the area under the real points with a gradient, draws a score bubble over
 * the selected point and a month label per column, and keeps posting redraws while points or
 * bubble animate. onTouch changes the selection only after both animations have finished and
 * restarts the bubble animation; mPercent, mTipPercent, mIndex and the start times are the state
 * these methods share.
 */
package com.teltano.loochadroid.sunflowerplan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.teltano.loochadroid.model.server.SFHistory;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.utils.SunflowerUtil;

import java.util.ArrayList;

/**
 * 评分记录
 */
public class ScoreHistoryView extends ImageView implements View.OnTouchListener {
    //动画开始前的延迟时间
    public static final long START_OFFSET_TIME = 500;
    //每个记录点完整展开所需要的时间
    public static final long PROGRESS_BAR_DURATION_TIME = 1000;
    //满分指定
    public static final long MAX_SCORE = 1000;
    //每一个记录点的延迟时间
    public static final long HISTORY_OFFSET_TIME = 80;
    /**
     * Length in ms of the score bubble's slide-in, restarted on each new selection.
     */
    public static final long SHOW_TIP_DURATION_TIME = 300;

    private Paint mPaint;
    private Paint mPaintFake;
    private Paint mPaintTip;

    private Paint mPaintLine;
    private Paint mPaintPoint;
    private Bitmap mScoreRecordTip;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator(getContext(),null);

    private int mWidth;
    private int mHeight;

    //动画开始时间
    private long mStartTime;
    /**
     * Uptime at which the bubble animation begins; setRecords puts it 2000 ms after mStartTime,
     * and onTouch sets it to the tap time.
     */
    private long mTipStartTime;

    /**
     * Progress of the point animation, overwritten once per record in each frame, so after the
     * loop it holds the last record's value.
     */
    private float mPercent;
    /**
     * Bubble progress, running from 0.5 to 1 once the bubble starts; onTouch resets it to 0.
     */
    private float mTipPercent;
    private ArrayList<Record> mRecords;
    /**
     * Selected column, -1 until onDraw selects the last real record; mRealCount is the number of
     * records given to setRecords, -1 before any.
     */
    private int mIndex = -1;
    private int mRealCount = -1;
    /**
     * Width of one column, a sixth of the view width rounded down; 0 until the first draw.
     */
    private int mCellWidth;
    private Paint mHorizontalLinePaint;
    private Paint mVerticalLinePaint;

    //distance for date display area
    public static int DATE_AREA_HEIGHT;
    /**
     * These and DATE_AREA_HEIGHT are pixel sizes converted from dp in init; they are static, so
     * each new instance overwrites the values shared with all others.
     */
    public static int POINT_RADIUS;
    public static int SCORE_RECORD_TIP_WIDTH;
    public static int SCORE_RECORD_TIP_HEIGHT;
    public static int SCORE_RECORD_TIP_MARING_BOTTOM;
    public static int SCORE_RECORD_TIP_SIZE;
    public static int SCORE_RECORD_TIP_BOTTOM;
    public static int SCORE_RECORD_MONTH_SIZE;
    public static int SCORE_RECORD_MONTH_TOP;
    public static int SCORE_RECORD_TIP_SHOW_OFFSET;

    public ScoreHistoryView(Context context) {
        super(context);
        init();
    }

    public ScoreHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The drawable must be a bitmap resource, otherwise the cast throws.
        mScoreRecordTip = ((BitmapDrawable)(getResources().getDrawable(R.drawable.sun_score_record_tip))).getBitmap();
        DATE_AREA_HEIGHT = SunflowerUtil.getSpValue(getContext(),60);
        POINT_RADIUS = SunflowerUtil.getSpValue(getContext(),3);
        SCORE_RECORD_TIP_WIDTH = SunflowerUtil.getSpValue(getContext(),31);
        SCORE_RECORD_TIP_HEIGHT = SunflowerUtil.getSpValue(getContext(),21);
        SCORE_RECORD_TIP_MARING_BOTTOM = SunflowerUtil.getSpValue(getContext(),18);
        SCORE_RECORD_TIP_SIZE = SunflowerUtil.getSpValue(getContext(),13);
        SCORE_RECORD_TIP_BOTTOM  = SunflowerUtil.getSpValue(getContext(),23);
        SCORE_RECORD_TIP_SHOW_OFFSET  = SunflowerUtil.getSpValue(getContext(),20);
        SCORE_RECORD_MONTH_SIZE = SunflowerUtil.getSpValue(getContext(),12);
        SCORE_RECORD_MONTH_TOP = SunflowerUtil.getSpValue(getContext(),12);
        mRecords = new ArrayList<Record>();
        // The view listens to its own touches so taps select months.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //动画都完成之后，才可以切换选中的记录
                if(mPercent < 1 || mTipPercent < 1){
                    return true;
                }
                int x = Math.round(event.getX());
                // Column from the tap's x: with 100 px columns a tap at x=250 selects column 2.
                // Columns at or past mRealCount are placeholders and cannot be selected, and
                // tapping the selected column does nothing.
                int index = x/mCellWidth;
                if(index != mIndex && index < mRealCount){
                    // Restarting the bubble from now and resetting mTipPercent replays the
                    // slide-in for the new point.
                    mTipStartTime = SystemClock.uptimeMillis();
                    mIndex = index;
                    mTipPercent = 0;
                    postInvalidate();
                }
                break;
        }
        // Every event is consumed, including the ones ignored during the animations.
        return true;
    }

    /**
     * @param records 设置分数的历史记录
     */
    public void setRecords(ArrayList<SFHistory> records){
        // Null or empty input keeps the current chart.
        if(records == null || records.isEmpty()){
            return;
        }
        // Resetting mIndex to -1 makes onDraw select the last real record again.
        mIndex = -1;
        mRealCount = records.size();
        mRecords.clear();
        mStartTime = SystemClock.uptimeMillis();
        // With six records the last point finishes rising 500 + 5 × 80 + 1000 = 1900 ms after the
        // start, so the bubble waits until 2000 ms.
        mTipStartTime = mStartTime + 2000;
        // Walks the input backwards, so its last element becomes the leftmost column.
        for (int i = records.size() -1; i >= 0; i--){
            SFHistory r = records.get(i);
            Record record = new Record();
            record.month = r.month;
            record.score = r.avarage;
            mRecords.add(record);
        }
        // 补全显示6个月有数据
        for(int i = mRealCount; i < 6;i++){
            // Each placeholder copies the score of the last real column and takes the following
            // months, wrapping after 12: with 4 records ending in month 11, columns 4 and 5 get
            // months 12 and 1.
            Record tmp = mRecords.get(mRealCount - 1);
            Record record = new Record();
            record.month = (tmp.month + i - mRealCount) % 12 + 1;
            record.score = tmp.score;
            record.isFake = true;
            mRecords.add(record);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size and paints are set up only while mWidth is still 0, so the size seen at the first
        // draw is kept.
        if(mWidth == 0){
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            mCellWidth = mWidth/6;
            mPaint = new Paint();
            // The fill gradient runs from the top to mHeight - DATE_AREA_HEIGHT and is clamped
            // below that.
            Shader mShader = new LinearGradient(0, 0, 0, mHeight - DATE_AREA_HEIGHT,
                    new int[] {getResources().getColor(R.color.sun_bg_top), getResources().getColor(R.color.sun_bg_bottom)},
                    null, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);

            mPaintFake = new Paint();
            mPaintFake.setColor(getResources().getColor(R.color.score_history_fake_gray));
            mPaintFake.setAntiAlias(true);
            mPaintFake.setStyle(Paint.Style.FILL);

            mPaintLine = new Paint();
            mPaintLine.setColor(getResources().getColor(R.color.score_history_point));
            mPaintLine.setAntiAlias(true);
            mPaintLine.setStyle(Paint.Style.STROKE);
            mPaintLine.setStrokeWidth(SunflowerUtil.getSpValue(getContext(),1));

            mPaintPoint = new Paint();
            mPaintPoint.setColor(getResources().getColor(R.color.score_history_point));
            mPaintPoint.setAntiAlias(true);
            mPaintPoint.setStyle(Paint.Style.FILL);

            mHorizontalLinePaint = new Paint();
            mHorizontalLinePaint.setColor(getResources().getColor(R.color.score_history_light_gray));
            mHorizontalLinePaint.setAntiAlias(true);
            mHorizontalLinePaint.setStyle(Paint.Style.STROKE);
            mHorizontalLinePaint.setStrokeWidth(1);

            mVerticalLinePaint = new Paint();
            // Separator lines fade from light grey at the top to transparent at the bottom.
            Shader mShader2 = new LinearGradient(0, 0, 0, mHeight,
                    new int[] {getResources().getColor(R.color.score_history_light_gray), getResources().getColor(R.color.sun_transparent)},
                    null, Shader.TileMode.CLAMP);
            mVerticalLinePaint.setShader(mShader2);
            mVerticalLinePaint.setAntiAlias(true);
            mVerticalLinePaint.setStyle(Paint.Style.STROKE);
            mVerticalLinePaint.setStrokeWidth(1);

            mPaintTip = new Paint();
            mPaintTip.setColor(Color.WHITE);
            mPaintTip.setAntiAlias(true);
        }

        // No chart is drawn until setRecords has set mStartTime.
        if (mRecords != null && !mRecords.isEmpty() && mStartTime > 0){
            for(int i = 0; i < mRecords.size(); i ++){
                long currentTime = SystemClock.uptimeMillis();
                // Record i starts rising 500 + i × 80 ms after setRecords; until then it reuses
                // the mPercent left by the previous record, or by the previous frame for record 0.
                if(currentTime > mStartTime + START_OFFSET_TIME + i * HISTORY_OFFSET_TIME){
                    long pastTime =currentTime- (mStartTime+START_OFFSET_TIME + i * HISTORY_OFFSET_TIME);
                    if(pastTime > PROGRESS_BAR_DURATION_TIME){
                        mPercent = 1;
                    }else {
                        mPercent = mInterpolator.getInterpolation(pastTime / (float) PROGRESS_BAR_DURATION_TIME);
                    }
                }
                Record r = mRecords.get(i);
                r.x = mCellWidth/2 + mCellWidth*i;
                // y = DATE_AREA_HEIGHT + chart height × min(0.95, 1 - score/1000 × progress); with
                // a 360 px view, a 60 px date area and score 800 at full progress, y = 60 + 300 ×
                // 0.2 = 120, while score 0 stays at 0.95, or 345 px.
                r.y = DATE_AREA_HEIGHT + (mHeight - DATE_AREA_HEIGHT) * Math.min(0.95f, 1 - r.score/(float)MAX_SCORE * mPercent);
            }

            // path is the filled area and path2 only the line through the real points; both start
            // at the left edge, level with the first point.
            Path path = new Path();
            Path path2 = new Path();
            for(int i = 0; i < mRealCount; i++){
                Record r = mRecords.get(i);
                if(i == 0){
                    path.moveTo(0, r.y);
                    path2.moveTo(0, r.y);
                }
                path.lineTo(r.x, r.y);
                path2.lineTo(r.x, r.y);
                if(i == mRealCount - 1){
                    // If the sixth column holds the last real record, the area runs on to the
                    // right edge; otherwise it drops straight down under the last real point,
                    // where the placeholder area begins.
                    if(i == 5){
                        path.lineTo(mWidth, r.y);
                        path.lineTo(mWidth, mHeight);
                        path2.lineTo(mWidth, r.y);
                    }else {
                        path.lineTo(r.x, mHeight);
                    }
                }
                // The colour is reset because the selected point's halo further down changes
                // mPaintPoint.
                mPaintPoint.setColor(getResources().getColor(R.color.score_history_point));
                canvas.drawCircle(r.x, r.y, POINT_RADIUS, mPaintPoint);
            }
            // Closing along the bottom to the left edge completes the filled shape.
            path.lineTo(0, mHeight);
            path.close();
            canvas.drawPath(path, mPaint);
            canvas.drawPath(path2, mPaintLine);
            // 补全的月份用灰色区域填充
            if(mRealCount < 6){
                Path p3 = new Path();
                // The grey area starts at the last real point, whose x is mRealCount × mCellWidth
                // - mCellWidth/2 (350 with 4 records and 100 px columns), runs through the later
                // placeholder points to the right edge and back along the bottom.
                Record r0 = mRecords.get(mRealCount - 1);
                for(int i = mRealCount; i < mRecords.size(); i++){
                    Record r = mRecords.get(i);
                    // The first placeholder adds no vertex of its own; the outline starts from the
                    // last real point's position instead.
                    if(mRealCount == i){
                        p3.moveTo(mRealCount * mCellWidth - 0.5f*mCellWidth, r0.y);
                    }else {
                        p3.lineTo(r.x, r.y);
                    }
                    if(i == mRecords.size() -1){
                        p3.lineTo(mWidth, r.y);
                        p3.lineTo(mWidth, mHeight);
                    }
                }
                p3.lineTo(mRealCount * mCellWidth - 0.5f*mCellWidth, mHeight);
                p3.close();
                canvas.drawPath(p3, mPaintFake);
            }

            // Labels, the bubble and the dots are drawn after the fills so they sit on top.
            for(int i = 0; i < mRecords.size(); i++){
                Record r = mRecords.get(i);
                //默认选中最后一条真实记录
                if(-1 == mIndex && i == mRealCount - 1){
                    mIndex = i;
                }
                boolean isShowTip = -1 != mIndex && i == mIndex;// 当前激活状态的点
                if(isShowTip){
                    long currentTime = SystemClock.uptimeMillis();
                    // No bubble is drawn before mTipStartTime, which is 2000 ms after setRecords
                    // or the moment of a tap.
                    if(currentTime > mTipStartTime){
                        long pastTime =currentTime- (mTipStartTime);
                        if(pastTime > SHOW_TIP_DURATION_TIME){
                            mTipPercent = 1;
                        }else {
                            // The bubble eases from half to full progress: 150 ms in, the eased
                            // 0.5 gives 0.75, so it sits a quarter of SCORE_RECORD_TIP_SHOW_OFFSET
                            // below its final place.
                            mTipPercent = 0.5f + 0.5f * mInterpolator.getInterpolation(pastTime / (float) SHOW_TIP_DURATION_TIME);
                        }
                        mPaintTip.setColor(Color.WHITE);//重置颜色
                        float offset = SCORE_RECORD_TIP_SHOW_OFFSET * (1 - mTipPercent);
                        mPaintPoint.setColor(getResources().getColor(R.color.score_history_point_trans));//重置颜色
                        // A larger translucent circle marks the selected point.
                        canvas.drawCircle(r.x, r.y, POINT_RADIUS * 2, mPaintPoint);
                        // The bubble image is scaled into a SCORE_RECORD_TIP_WIDTH ×
                        // SCORE_RECORD_TIP_HEIGHT box centred on the point, whose bottom edge sits
                        // SCORE_RECORD_TIP_MARING_BOTTOM above it.
                        canvas.drawBitmap(mScoreRecordTip, new Rect(0, 0, mScoreRecordTip.getWidth(), mScoreRecordTip.getHeight()),
                                new Rect(Math.round(r.x - SCORE_RECORD_TIP_WIDTH / 2f),
                                        Math.round(r.y + offset - SCORE_RECORD_TIP_HEIGHT - SCORE_RECORD_TIP_MARING_BOTTOM),
                                        Math.round(r.x + SCORE_RECORD_TIP_WIDTH/2f),
                                        Math.round(r.y + offset - SCORE_RECORD_TIP_MARING_BOTTOM)),mPaintTip);
                        mPaintTip.setTextSize(SCORE_RECORD_TIP_SIZE);
                        Paint.FontMetrics fm = mPaintTip.getFontMetrics();

                        String score = String.valueOf(r.score);
                        float scoreWidth = mPaintTip.measureText(score);
                        // The score's baseline sits SCORE_RECORD_TIP_BOTTOM above the point and is
                        // raised again by the font's bottom extent; scoreTop is the x that centres
                        // the text on the point.
                        float scoreHeight = r.y + offset - SCORE_RECORD_TIP_BOTTOM  - Math.abs(fm.bottom);
                        float scoreTop = r.x - scoreWidth/2;
                        canvas.drawText(score, scoreTop, scoreHeight, mPaintTip);
                    }
                }
                // 月份颜色按照状态区分
                if(isShowTip){
                    // The selected month is dark grey and every other month light grey; both
                    // labels set the baseline to SCORE_RECORD_MONTH_TOP plus the font's top
                    // extent, so the text top lands near SCORE_RECORD_MONTH_TOP.
                    mPaintTip.setColor(getResources().getColor(R.color.score_history_dark_gray));
                    mPaintTip.setTextSize(SCORE_RECORD_MONTH_SIZE);
                    Paint.FontMetrics fm = mPaintTip.getFontMetrics();

                    String date = String.valueOf(getContext().getString(R.string.sun_flower_plan_month, r.month));
                    float dateWidth = mPaintTip.measureText(date);
                    float dateHeight = SCORE_RECORD_MONTH_TOP + Math.abs(fm.top);
                    float datetop = r.x - dateWidth/2;
                    canvas.drawText(date, datetop, dateHeight, mPaintTip);
                }else {
                    mPaintTip.setColor(getResources().getColor(R.color.score_history_light_gray));
                    mPaintTip.setTextSize(SCORE_RECORD_MONTH_SIZE);
                    Paint.FontMetrics fm = mPaintTip.getFontMetrics();

                    String date = String.valueOf(getContext().getString(R.string.sun_flower_plan_month, r.month));
                    float dateWidth = mPaintTip.measureText(date);
                    float dateHeight = SCORE_RECORD_MONTH_TOP + Math.abs(fm.top);
                    float datetop = r.x - dateWidth/2;
                    canvas.drawText(date, datetop, dateHeight, mPaintTip);
                }

                // Placeholder columns get no dot; real dots are drawn again here so they stay
                // above the fills.
                if(!r.isFake){
                    mPaintPoint.setColor(getResources().getColor(R.color.score_history_point));
                    canvas.drawCircle(r.x, r.y, POINT_RADIUS, mPaintPoint);
                }
            }
        }
        //绘制顶部横线和各月之间的竖直分隔线
        canvas.drawLine(0, 1, mWidth,1, mHorizontalLinePaint);
        // Five separators, one at each inner column boundary, divide the six columns.
        for(int i = 1; i < 6; i++){
            canvas.drawLine(mCellWidth * i, 0, mCellWidth * i, mHeight, mVerticalLinePaint);
        }

        // Frames keep coming while either the points or the bubble are still animating.
        if(mPercent < 1 || mTipPercent < 1){
            postInvalidate();
        }
    }

    /**
     * One column of the chart: x and y are recomputed each frame, score is on the 0 to 1000 scale
     * of MAX_SCORE, month is passed to the month label string, and isFake marks placeholders added
     * by setRecords.
     */
    public static class Record{
        public float x;
        public float y;
        public int score;
        public int month;
        public boolean isFake;
    }
}
