/*
 * A LinearLayout that paints table grid lines over its children from two nine-patch resources. It
 * draws a horizontal line at the top, one below each row and one at the bottom, plus a vertical
 * line between each pair of columns. Row and column counts come from XML attributes or the
 * setters, and onDraw spaces the lines by dividing the measured size by those counts. The line
 * drawables are loaded on first draw and kept for later draws, and releaseDrawables detaches their
 * callbacks.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.StyleableResources;

/**
 * <p>绘制表格分隔线的布局
 */
public class TableLayout extends LinearLayout{
    /**
     * Both counts start at 1 and the setters accept only positive values, so onDraw never divides
     * by zero.
     */
    private int columnNumber = 1;
    private int rowNumber = 1;
    public TableLayout(Context context) {
        super(context);
        initDrawing();
    }


    public TableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableResources.Styleable.TableLayout);
        // Index 1 of the styleable array holds the column count and index 0 the row count. Both
        // default to 1 and go through the setters, which drop non-positive values.
        setColumnNumber(array.getInt(1,1));
        setRowNumber(array.getInt(0,1));
        array.recycle();
        initDrawing();
    }

    private void initDrawing(){
        // A LinearLayout is marked as drawing nothing by default, so without this onDraw would be
        // skipped and no lines would appear.
        setWillNotDraw(false);
    }

    public void setColumnNumber(int columnNumber){
        if(columnNumber > 0){
            this.columnNumber = columnNumber;
        }
    }

    public void setRowNumber(int rowNumber){
        if(rowNumber > 0){
            this.rowNumber = rowNumber;
        }
    }

    private NinePatchDrawable horizontalLineDrawable;
    private NinePatchDrawable verticalLineDrawable;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        canvas.save();
        // For example, a height of 300 with 3 rows and a line height of 2 gives a step of 100.
        // Lines land at 0, 100 and 200, and then at 298 because the last step shrinks to 98, so
        // the bottom line ends at 300.
        int offsetTop = height / rowNumber;
        for(int i = 0 ; i <= rowNumber ; i++){
            getHorizontalLineDrawable().draw(canvas);
            if(i == rowNumber - 1){
                offsetTop -= getHorizontalLineDrawable().getIntrinsicHeight();
            }
            canvas.translate(0, offsetTop);
        }
        canvas.restore();
        canvas.save();
        // Only interior vertical lines are drawn. A width of 300 with 3 columns puts them at 100
        // and 200, with none at the edges.
        int offsetLeft = width / columnNumber;
        for(int i = 1 ; i < columnNumber ; i++){
            canvas.translate(offsetLeft, 0);
            getVerticalLineDrawable().draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 获取表格的水平线
     */
    private NinePatchDrawable getHorizontalLineDrawable() {
        if(horizontalLineDrawable == null){
            horizontalLineDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.line_table_row);
            // The bounds are taken from the measured size when the drawable is first created and
            // are not recomputed on later draws.
            horizontalLineDrawable.setBounds(0,0,getMeasuredWidth(),horizontalLineDrawable.getIntrinsicHeight());
        }
        return horizontalLineDrawable;
    }


    /**
     * 获取表格的竖线
     */
    private NinePatchDrawable getVerticalLineDrawable(){
        if(verticalLineDrawable == null){
            verticalLineDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.line_table_column);
            verticalLineDrawable.setBounds(0,0,verticalLineDrawable.getIntrinsicWidth(),getMeasuredHeight());
        }
        return verticalLineDrawable;
    }

    /**
     * 解除分隔线图片的回调
     */
    public void releaseDrawables(){
        if(horizontalLineDrawable != null)
            horizontalLineDrawable.setCallback(null);
        if(verticalLineDrawable != null)
            verticalLineDrawable.setCallback(null);
    }
}
