/*
 * Draws a diamond-shaped four-attribute chart. A filled outline has its corners at the midpoints
 * of a square's edges, and four coloured triangles each join the centre to two neighbouring scaled
 * corners. setScores stores one scale per corner and restarts the timer. onDraw recomputes the
 * corner positions and the eased progress on every frame, then grows each corner from the centre
 * towards its scale. Frames keep being posted until progress reaches 1.
 */
package com.teltano.loochadroid.sunflowerplan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.teltano.loochadroid.sunflowerplan.R;

import java.util.ArrayList;

public class AttributesScoreView extends ImageView{
    /**
     * One diamond corner. x and y are refreshed on every draw from the current square, and scale
     * is how far along the centre-to-corner line the score reaches.
     */
    class AttributePoint{
        public float x, y;
        public float scale;
    }

    private int centerX;
    private int centerY;
    private int width;
    private int height;
    private Paint firstPaint;
    private Paint secondPaint;
    private Paint thirdPaint;
    private Paint fourthPaint;
    private Paint outlinePaint;
    private Paint gridPaint;
    private ArrayList<AttributePoint> points;
    /**
     * startTime stays 0 until scores are set, which keeps the triangles hidden. progress is the
     * eased fraction from 0 to 1 shared by all four corners.
     */
    private long startTime;
    private float progress;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator(getContext(), null);

    public AttributesScoreView(Context context) {
        super(context);
        init();
    }

    public AttributesScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttributesScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        points = new ArrayList<AttributePoint>();
    }

    public void setScores(float s1, float s2, float s3, float s4){
        // Any score above 2 makes the whole call a no-op, so earlier scores and the running
        // animation stay as they were.
        if(s1 > 2 || s2 > 2 || s3 > 2 || s4 > 2)
            return;
        startTime = SystemClock.uptimeMillis();
        progress = 0;
        points.clear();
        AttributePoint point;
        // Scores are stored in the order top, right, bottom, left. onDraw assigns corner positions
        // by list index in that same order.
        for(int i=0; i<4; i++){
            point = new AttributePoint();
            switch(i){
                case 0:
                    point.scale = s1;
                    break;
                case 1:
                    point.scale = s2;
                    break;
                case 2:
                    point.scale = s3;
                    break;
                case 3:
                    point.scale = s4;
                    break;
            }
            points.add(point);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square size and the paints are set up on the first draw and again whenever the
        // view size changes. The square is anchored at the top-left.
        if(width == 0 || width != Math.min(getWidth(), getHeight())){
            width = getWidth();
            height = getHeight();
            if(width != height){
                width = Math.min(width, height);
                height = width;
            }
            centerX = width/2;
            centerY = height/2;

            firstPaint = new Paint();
            firstPaint.setColor(getResources().getColor(R.color.attribute_score_1));
            firstPaint.setAntiAlias(true);
            firstPaint.setStyle(Paint.Style.FILL);

            secondPaint = new Paint();
            secondPaint.setColor(getResources().getColor(R.color.attribute_score_2));
            secondPaint.setAntiAlias(true);
            secondPaint.setStyle(Paint.Style.FILL);

            thirdPaint = new Paint();
            thirdPaint.setColor(getResources().getColor(R.color.attribute_score_3));
            thirdPaint.setAntiAlias(true);
            thirdPaint.setStyle(Paint.Style.FILL);

            fourthPaint = new Paint();
            fourthPaint.setColor(getResources().getColor(R.color.attribute_score_4));
            fourthPaint.setAntiAlias(true);
            fourthPaint.setStyle(Paint.Style.FILL);

            outlinePaint = new Paint();
            outlinePaint.setColor(getResources().getColor(R.color.attribute_out_line));
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.FILL);

            gridPaint = new Paint();
            gridPaint.setColor(Color.WHITE);
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1);
        }

        // The outline joins the midpoints of the square's top, right, bottom and left edges, so
        // the corners of the diamond sit at scale 1.
        Path path = new Path();
        path.moveTo(centerX, 0);
        path.lineTo(width, centerY);
        path.lineTo(centerX, height);
        path.lineTo(0, centerY);
        path.close();
        canvas.drawPath(path, outlinePaint);

        if(points != null && !points.isEmpty() && startTime > 0){
            //计算四个点位
            for(int i=0; i<points.size(); i++){
                AttributePoint point = points.get(i);
                switch(i){
                    case 0:
                        point.x = centerX;
                        point.y = 0;
                        break;
                    case 1:
                        point.x = width;
                        point.y = centerY;
                        break;
                    case 2:
                        point.x = centerX;
                        point.y = height;
                        break;
                    case 3:
                        point.x = 0;
                        point.y = centerY;
                        break;
                }
            }

            long currentTime = SystemClock.uptimeMillis();
            // The chart waits 500 ms and then eases over 1000 ms. During the wait progress keeps
            // its last value, which is 0 right after setScores.
            if(currentTime > startTime + 500){
                long delta = currentTime - (startTime + 500);
                if(delta > 1000){
                    progress = 1;
                }else{
                    progress = interpolator.getInterpolation(delta/1000f);
                    // The 0.05 floor makes the triangles visible on the first animated frame
                    // rather than starting as points.
                    progress = Math.max(0.05f, progress);
                }
            }
            float x1, y1, x2, y2;
            for(int i=0; i<points.size(); i++){
                AttributePoint p1 = points.get(i);
                // A corner moves from the centre by its offset times scale times progress. With a
                // 200 px square, the top corner at (100, 0) with scale 0.5 and progress 1 lands at
                // (100, 50).
                x1 = centerX + (p1.x - centerX) * p1.scale * progress;
                y1 = centerY + (p1.y - centerY) * p1.scale * progress;
                // The modulo wraps the last corner back to the first, so the fourth triangle
                // closes the shape between the left and top corners.
                AttributePoint p2 = points.get((i+1) % points.size());
                x2 = centerX + (p2.x - centerX) * p2.scale * progress;
                y2 = centerY + (p2.y - centerY) * p2.scale * progress;

                Path p = new Path();
                p.moveTo(centerX, centerY);
                p.lineTo(x1, y1);
                p.lineTo(x2, y2);
                p.close();
                Paint paint = null;
                // Each triangle gets its own colour by index. The default case only matters if the
                // list held more than four points.
                switch(i){
                    case 0:
                        paint = firstPaint;
                        break;
                    case 1:
                        paint = secondPaint;
                        break;
                    case 2:
                        paint = thirdPaint;
                        break;
                    case 3:
                        paint = fourthPaint;
                        break;
                    default:
                        paint = firstPaint;
                        break;
                }
                canvas.drawPath(p, paint);
            }
        }

        // The white cross is drawn last, so it shows on top of the outline and the triangles.
        canvas.drawLine(0, centerY, width, centerY, gridPaint);
        canvas.drawLine(centerX, 0, centerX, height, gridPaint);

        // Keeps requesting frames until the eased progress has reached 1.
        if(progress < 1)
            postInvalidate();
    }
}
