/*
 * An editable text view that draws dashed lines above and below any text line whose height reaches
 * minLineGap, and uses a span-click movement method. initView sets the text size, line spacing and
 * dash paint. It derives minLineGap from the ic_edit_music bitmap height plus twice 8dp, and
 * lineOffset from the top padding and cursor width. onDraw rebuilds the set of line positions on
 * every draw, and the span list is cleared when the view is detached.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.drawable.EmptyImageSpan;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SpanClickMovementMethod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrowseEditView extends MonitorEditText {

    protected List<EmptyImageSpan> drawables = new ArrayList<>();

    public BrowseEditView(Context context) {
        super(context);
        initView(context);
    }

    public BrowseEditView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrowseEditView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
        setLineSpacing(ConvertUtil.convertDpToPixel(5), 1.05f);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#00000000"));
        strokePaint.setStrokeWidth(ConvertUtil.convertDpToPixel(0.8f));
        // Dashes are 5dp long with 3dp gaps, starting at phase 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{ConvertUtil.convertDpToPixel(5), ConvertUtil.convertDpToPixel(3)}, 1);
        strokePaint.setPathEffect(dashPathEffect);
        int divideLineHeight = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_edit_music)).getBitmap().getHeight();
        // Example: a 60px bitmap with 8dp equal to 24px gives 60 + 48 = 108px.
        minLineGap = divideLineHeight + getResources().getDimensionPixelSize(R.dimen.dimen_8_dp) * 2;
        int cursorSize = getResources().getDimensionPixelSize(R.dimen.cursor_width);
        // Layout line positions exclude padding, so this offset is added to each one before
        // drawing.
        lineOffset = getPaddingTop() - cursorSize * 2;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        Handler handler = new Handler();
        return new SpanClickMovementMethod(handler);
    }

    @Override
    public void handleContextMenuItem(int menuItemId, boolean isContextMenu) {

    }

    /**
     * Uses the measured width, or the current width, or the screen width when both are 0, minus
     * horizontal padding. At a 1080px screen with 16px padding on each side this gives 1048.
     */
    public int getViewWidth() {
        return (this.getMeasuredWidth() > 0 ? this.getMeasuredWidth() : (this.getWidth() > 0 ? this.getWidth() : LoochaApplication.getScreenWidth()))
                - this.getPaddingLeft() - this.getPaddingRight();
    }

    private float lineOffset;
    private float minLineGap;
    private Paint strokePaint;
    private Set<Float> lineTops = new HashSet<Float>();

    /**
     * Orders CacheFile entries by ascending index.
     */
    private Comparator<CacheFile> indexComparator = new Comparator<CacheFile>() {
        @Override
        public int compare(CacheFile lhs, CacheFile rhs) {
            return compareIndex(lhs, rhs);
        }

        public int compareIndex(CacheFile lhs, CacheFile rhs) {
            return lhs.index - rhs.index;
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = this.getLayout();
        if (layout != null) {
            lineTops.clear();
            int count = layout.getLineCount();
            float previousY = 0;
            // getLineTop(i) is the bottom of line i - 1, so the loop visits every line's top and
            // bottom. Example with boundaries 0, 40, 160, 200 and a gap of 108: only the line from
            // 40 to 160 qualifies, adding 40 and 160. A top of 0 is skipped, and the set drops
            // duplicates where two tall lines share a boundary.
            for (int i = 1; i <= count; i++) {
                int top = layout.getLineTop(i);
                if (top - previousY >= minLineGap) {
                    if(previousY != 0){
                        lineTops.add(previousY);
                    }
                    lineTops.add((float) top);
                }
                previousY = top;
            }
            if (!lineTops.isEmpty()) {
                for (float lineTop : lineTops) {
                    lineTop += lineOffset;
                    canvas.drawLine(0, lineTop, this.getMeasuredWidth(), lineTop,
                            strokePaint);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the span list when the view leaves the window.
        drawables.clear();
    }
}
