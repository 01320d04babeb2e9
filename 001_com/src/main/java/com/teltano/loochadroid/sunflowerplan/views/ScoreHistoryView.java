/*
 * Draws a six-column history chart of monthly averages. setRecords reverses the records into
 * columns, pads them to six with projected points that repeat the last average, and starts the
 * timers. onDraw raises each point with a staggered ease. It fills a gradient area under the real
 * points and a grey area under the projected ones. It also animates a value bubble over the
 * selected point and labels every month at the top. A touch selects another real column once both
 * animations are done, which restarts the bubble animation.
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
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;

public class ScoreHistoryView extends ImageView implements View.OnTouchListener{

    /**
     * One chart column. x and y are screen positions recomputed on each draw. A projected point is
     * filler after the real records: it gets no dot and cannot be selected by touch.
     */
    public static class HistoryPoint{
        public float x, y;
        public int month;
        public int average;
        public boolean projected;
    }

    private ArrayList<HistoryPoint> points;
    private int viewWidth;
    private int viewHeight;
    private int columnWidth;
    private Paint areaPaint;
    private Paint grayPaint;
    private Paint linePaint;
    private Paint dotPaint;
    private Paint textPaint;
    private Paint gridPaint;
    private Paint gridGradientPaint;
    private long animStartTime;
    /**选中点的动画开始时间**/
    private long selectStartTime;
    private Bitmap tipBitmap;
    /**
     * -1 means nothing is chosen yet. On the next draw the last real record becomes selected.
     */
    private int selectedIndex = -1;
    /**
     * Number of real records. It stays -1 until setRecords receives a non-empty list, so touches
     * cannot select anything before then.
     */
    private int recordCount = -1;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator(getContext(), null);

    /**
     * The dimensions are static, so every instance's init overwrites them with the same
     * dp-to-pixel values.
     */
    public static int chartTopMargin;
    public static int pointRadius;
    public static int bubbleWidth;
    public static int bubbleHeight;
    public static int bubbleGap;
    public static int valueTextSize;
    public static int valueGap;
    public static int bubbleLift;
    public static int monthTextSize;
    public static int monthMargin;

    public ScoreHistoryView(Context context) {
        super(context);
        init();
    }

    public ScoreHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        tipBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sun_score_record_tip)).getBitmap();
        chartTopMargin = ConvertUtil.convertDpToPixel(60);
        pointRadius = ConvertUtil.convertDpToPixel(3);
        bubbleWidth = ConvertUtil.convertDpToPixel(31);
        bubbleHeight = ConvertUtil.convertDpToPixel(21);
        bubbleGap = ConvertUtil.convertDpToPixel(18);
        valueTextSize = ConvertUtil.convertDpToPixel(13);
        valueGap = ConvertUtil.convertDpToPixel(23);
        bubbleLift = ConvertUtil.convertDpToPixel(20);
        monthTextSize = ConvertUtil.convertDpToPixel(12);
        monthMargin = ConvertUtil.convertDpToPixel(12);
        points = new ArrayList<HistoryPoint>();
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Taps are ignored while the rise or the bubble animation is still running.
                if(progress >= 1 && selectProgress >=1){
                    // The column comes from the touch x divided by the column width. With 180 px
                    // columns, a tap at x 400 gives column 2, and projected columns fail the index
                    // < recordCount test.
                    int index = Math.round(motionEvent.getX()) / columnWidth;
                    if(index != selectedIndex && index < recordCount){
                        selectStartTime = SystemClock.uptimeMillis();
                        selectedIndex = index;
                        selectProgress = 0;
                        postInvalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, including ones that did not change the selection.
        return true;
    }

    public void setRecords(ArrayList<SFHistory> records){
        // A null or empty list leaves the current chart and timers unchanged.
        if(records != null && !records.isEmpty()){
            recordCount = records.size();
            points.clear();
            selectedIndex = -1;
            animStartTime = SystemClock.uptimeMillis();
            // The first bubble waits 2000 ms, so it appears after the points have risen.
            selectStartTime = animStartTime + 2000;
            // Records are read back to front, so the list's last element becomes the leftmost
            // column.
            for(int i=records.size()-1; i>=0; i--){
                SFHistory sfHistory = records.get(i);
                HistoryPoint p = new HistoryPoint();
                p.month = sfHistory.month;
                p.average = sfHistory.avarage;
                points.add(p);
            }
            // Months after the last real one wrap within 1 to 12. If the last real month is 11 and
            // there are 4 records, column 4 gets 12 and column 5 gets 1.
            for(int i=recordCount; i<6; i++){
                HistoryPoint p = points.get(recordCount-1);
                HistoryPoint _p = new HistoryPoint();
                _p.month = ((p.month + i - recordCount) % 12) + 1;
                _p.average = p.average;
                _p.projected = true;
                points.add(_p);
            }

            postInvalidate();
        }
    }

    /**
     * progress is the rise fraction and selectProgress the bubble fraction. Both must reach 1
     * before taps are accepted and redraws stop.
     */
    private float progress;
    private float selectProgress;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size, column width and all paints are set on the first draw with a non-zero width, and
        // they are not rebuilt if the view is resized later.
        if(viewWidth == 0){
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Six equal columns. Integer division can leave a few pixels unused on the right.
            columnWidth = viewWidth / 6;

            areaPaint = new Paint();
            // The area gradient runs from the top to viewHeight minus the top margin, with CLAMP
            // holding the bottom colour beyond that point.
            LinearGradient g = new LinearGradient(0, 0, 0, viewHeight - chartTopMargin, new int[]{getResources().getColor(R.color.sun_bg_top), getResources().getColor(R.color.sun_bg_bottom)}, null, Shader.TileMode.CLAMP);
            areaPaint.setShader(g);
            areaPaint.setAntiAlias(true);
            areaPaint.setStyle(Paint.Style.FILL);

            grayPaint = new Paint();
            grayPaint.setColor(getResources().getColor(R.color.score_history_fake_gray));
            grayPaint.setAntiAlias(true);
            grayPaint.setStyle(Paint.Style.FILL);

            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.score_history_point));
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(ConvertUtil.convertDpToPixel(1));

            dotPaint = new Paint();
            dotPaint.setColor(getResources().getColor(R.color.score_history_point));
            dotPaint.setAntiAlias(true);
            dotPaint.setStyle(Paint.Style.FILL);

            gridPaint = new Paint();
            gridPaint.setColor(getResources().getColor(R.color.score_history_light_gray));
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1);

            gridGradientPaint = new Paint();
            LinearGradient g2 = new LinearGradient(0, 0, 0, viewHeight, new int[]{getResources().getColor(R.color.score_history_light_gray), getResources().getColor(R.color.sun_transparent)}, null, Shader.TileMode.CLAMP);
            gridGradientPaint.setShader(g2);
            gridGradientPaint.setAntiAlias(true);
            gridGradientPaint.setStyle(Paint.Style.STROKE);
            gridGradientPaint.setStrokeWidth(1);

            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
        }

        if(points != null && !points.isEmpty() && animStartTime > 0){
            for(int i=0; i<points.size(); i++){
                long currentTime = SystemClock.uptimeMillis();
                // Each column starts 80 ms after the previous one, after a 500 ms delay. progress
                // is a single field, so a column whose start has not come yet reuses the value
                // left by the previous one.
                if(currentTime > animStartTime + 500 + i*80){
                    long delta = currentTime - (animStartTime + 500 + i*80);
                    if(delta > 1000){
                        progress = 1;
                    }else{
                        progress = interpolator.getInterpolation(delta/ 1000f);
                    }
                }
                HistoryPoint p = points.get(i);
                p.x = i*columnWidth + columnWidth/2;
                // y is the top margin plus the chart height times one minus average/1000. With a
                // 340 px chart, a 60 px margin and an average of 500, the point lands at 230. The
                // 0.95 cap keeps low values just above the bottom.
                p.y = chartTopMargin + (viewHeight - chartTopMargin) * (Math.min(0.95f, 1 - p.average/1000f * progress));
            }
            Path areaPath = new Path();
            Path linePath = new Path();
            // The line and area over the real records start at the left edge at the first point's
            // height.
            for(int i=0; i<recordCount; i++){
                HistoryPoint point = points.get(i);
                if(i == 0){
                    areaPath.moveTo(0, point.y);
                    linePath.moveTo(0, point.y);
                }
                areaPath.lineTo(point.x, point.y);
                linePath.lineTo(point.x, point.y);
                if(i == recordCount-1){
                    // When the last real record fills the sixth column, the line and area run on
                    // to the right edge. Otherwise the area drops straight down at the last real
                    // point.
                    if(i == 5){
                        areaPath.lineTo(viewWidth, point.y);
                        areaPath.lineTo(viewWidth, viewHeight);
                        linePath.lineTo(viewWidth, point.y);
                    }else{
                        areaPath.lineTo(point.x, viewHeight);
                    }

                }
                // The colour is reset on every pass because the selection halo further down
                // changes dotPaint to a translucent colour.
                dotPaint.setColor(getResources().getColor(R.color.score_history_point));
                canvas.drawCircle(point.x, point.y, pointRadius, dotPaint);
            }
            areaPath.lineTo(0, viewHeight);
            areaPath.close();
            canvas.drawPath(areaPath, areaPaint);
            canvas.drawPath(linePath, linePaint);

            //灰色的线
            if(recordCount < 6){
                // Projected points share the last real average, so this flat grey block starts at
                // the centre of the last real column and runs to the right edge.
                Path grayAreaPath = new Path();
                HistoryPoint lastHistoryPoint = points.get(recordCount-1);
                for(int i=recordCount; i< points.size(); i++){
                    HistoryPoint point = points.get(i);
                    if(recordCount == i){
                        grayAreaPath.moveTo(recordCount*columnWidth - 0.5f*columnWidth, lastHistoryPoint.y);
                    }else{
                        grayAreaPath.lineTo(point.x, point.y);
                    }
                    if(i == points.size()-1){
                        grayAreaPath.lineTo(viewWidth, point.y);
                        grayAreaPath.lineTo(viewWidth, viewHeight);
                    }
                }
                grayAreaPath.lineTo(recordCount*columnWidth - 0.5f*columnWidth, viewHeight);
                grayAreaPath.close();
                canvas.drawPath(grayAreaPath, grayPaint);
            }
            for(int i=0; i<points.size(); i++){
                HistoryPoint point = points.get(i);
                boolean selected = false;
                // The first time this draw finds no selection, the last real record is written
                // into selectedIndex so later frames and taps treat it as chosen.
                if(-1 == selectedIndex && i == recordCount-1){
                    selectedIndex = i;
                    selected = true;
                }else if(-1 != selectedIndex && i == selectedIndex){
                    selected = true;
                }
                if(selected){
                    long currentTime = SystemClock.uptimeMillis();
                    if(currentTime > selectStartTime){
                        long delta = currentTime - selectStartTime;
                        if(delta > 300){
                            selectProgress = 1f;
                        }else{
                            // The bubble starts half grown at 0.5 and eases to 1 over 300 ms after
                            // selectStartTime.
                            selectProgress = 0.5f + 0.5f * interpolator.getInterpolation(delta/300f);
                        }
                        //点的动画
                        textPaint.setColor(Color.WHITE);
                        // beginY shifts the bubble down by half of bubbleLift at the start, then
                        // brings it to zero, so the bubble floats up into place. A larger halo is
                        // drawn behind the point, and the bubble bitmap is scaled into a box
                        // centred above the point at bubbleGap.
                        float beginY = bubbleLift * (1-selectProgress);
                        dotPaint.setColor(getResources().getColor(R.color.score_history_point_trans));
                        canvas.drawCircle(point.x, point.y, pointRadius*2, dotPaint);
                        //气泡
                        canvas.drawBitmap(tipBitmap, new Rect(0,0,tipBitmap.getWidth(),tipBitmap.getHeight()),new Rect(Math.round(point.x-bubbleWidth/2f), Math.round(point.y+beginY-bubbleHeight-bubbleGap),Math.round(point.x+ bubbleWidth/2f),Math.round(point.y+beginY-bubbleGap)), textPaint);
                        textPaint.setTextSize(valueTextSize);
                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        String averageStr = String.valueOf(point.average);
                        float aw = textPaint.measureText(averageStr);
                        // The baseline sits valueGap above the point, less the font's bottom
                        // metric, and moves with the bubble.
                        float ah = point.y +  beginY - valueGap  - Math.abs(fm.bottom);
                        canvas.drawText(averageStr, point.x - aw / 2, ah, textPaint);
                    }
                }
                // Month labels are drawn at a fixed top margin. The selected column is dark grey
                // and the others are light grey.
                if (selected) {
                    textPaint.setColor(getResources().getColor(R.color.score_history_dark_gray));
                    textPaint.setTextSize(monthTextSize);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    String monthStr = String.valueOf(getContext().getString(R.string.sun_flower_plan_month, point.month));
                    float monthWidth = textPaint.measureText(monthStr);
                    float monthTextHeight = Math.abs(fm.top) + monthMargin;
                    canvas.drawText(monthStr, point.x - monthWidth /2, monthTextHeight, textPaint);
                }else{
                    textPaint.setColor(getResources().getColor(R.color.score_history_light_gray));
                    textPaint.setTextSize(monthTextSize);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    String monthStr = String.valueOf(getContext().getString(R.string.sun_flower_plan_month, point.month));
                    float monthWidth = textPaint.measureText(monthStr);
                    float monthTextHeight = Math.abs(fm.top) + monthMargin;
                    canvas.drawText(monthStr, point.x - monthWidth /2, monthTextHeight, textPaint);
                }
                //点
                if(!point.projected){
                    // Real points get their solid dot again here so it sits above the bubble halo.
                    // Projected points stay without a dot.
                    dotPaint.setColor(getResources().getColor(R.color.score_history_point));
                    canvas.drawCircle(point.x, point.y, pointRadius, dotPaint);
                }

            }
        }
        // The grid is drawn last on every frame, so it appears even before any records are set.
        canvas.drawLine(0, 1, viewWidth, 1, gridPaint);
        //绘制
        for(int i=1; i<6; i++){
            // Five dividers mark the column boundaries and fade towards the bottom through the
            // gradient paint.
            canvas.drawLine(i*columnWidth, 0, i*columnWidth, viewHeight, gridGradientPaint);
        }
        // Frames continue until both the rise and the bubble animation have reached 1.
        if(progress < 1 || selectProgress < 1)
            postInvalidate();
    }
}
