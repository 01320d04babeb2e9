/*
 * Lets the user pick one column and a run of rows on the TableControl grid by tapping cells. The
 * selection is drawn in green, and every other column is shaded. Taps are read in onTouchEvent,
 * which updates selectedColumn and selectedRows and then calls invalidate. drawForeground and
 * drawOverlay read those same fields during TableControl's onDraw. getDay and getClasses report
 * the selection as strings: a digit for the column, and the lowest and highest selected row.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teltano.loochadroid.college.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectTableControl extends TableControl {
    /**
     * Holds row indexes counted from the first data row below the header, in the order they were
     * added. A selectedColumn of -1 means nothing is selected.
     */
    private List<Integer> selectedRows;
    private int selectedColumn;
    /**
     * These record the cell under ACTION_DOWN. A tap only counts if ACTION_UP lands in that same
     * cell, so dragging across cells selects nothing.
     */
    private int touchDownColumn;
    private int touchDownRow;

    public SelectTableControl(Context context) {
        super(context);
        this.selectedColumn = -1;
        this.selectedRows = new ArrayList<>();
        this.touchDownColumn = -1;
        this.touchDownRow = -1;
    }

    public SelectTableControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedColumn = -1;
        this.selectedRows = new ArrayList<>();
        this.touchDownColumn = -1;
        this.touchDownRow = -1;
    }

    public SelectTableControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectedColumn = -1;
        this.selectedRows = new ArrayList<>();
        this.touchDownColumn = -1;
        this.touchDownRow = -1;
    }

    /**
     * The screen is closing: the selection is dropped.
     */
    public void release() {
        selectedRows.clear();
        selectedColumn = -1;
    }

    /**
     * Maps columns 0 to 5 to "2" through "7" and column 6 to "1". Any other value, including -1
     * when there is no selection, gives null. For example, selectedColumn 6 returns "1".
     */
    public String getDay() {
        String result;
        switch (selectedColumn) {
            case 0:
                result = String.valueOf(2);
                break;
            case 1:
                result = String.valueOf(3);
                break;
            case 2:
                result = String.valueOf(4);
                break;
            case 3:
                result = String.valueOf(5);
                break;
            case 4:
                result = String.valueOf(6);
                break;
            case 5:
                result = String.valueOf(7);
                break;
            case 6:
                result = String.valueOf(1);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Scans every selected row for the lowest and highest index. For rows {3,4,5} it returns
     * {"3","5"}. With an empty selection, min stays at rowCount and max at 0, so the default
     * rowCount of 13 gives {"13","0"}.
     */
    public String[] getClasses() {
        int min = rowCount;
        int max = 0;
        Iterator<Integer> iterator = selectedRows.iterator();
        while (iterator.hasNext()) {
            int i = iterator.next();
            min = Math.min(min, i);
            max = Math.max(max, i);
        }
        return (new String[]{String.valueOf(min), String.valueOf(max)});
    }

    public void setColumnPosition(int column) {
        selectedColumn = column;
    }

    /**
     * Adds every index from rangeStart to rangeEnd inclusive, so 2 and 4 add 2, 3 and 4. It
     * neither clears earlier rows nor checks whether a row is already present. A start above the
     * end adds nothing.
     */
    public void selectRange(int rangeStart, int rangeEnd) {
        for (int i = rangeStart; i < rangeEnd + 1; i++)
            selectedRows.add(i);

    }

    @Override
    protected void drawForeground(Canvas canvas) {
        // The canvas is moved to the top-left of the data area, so row r in the selected column c
        // starts at (c*columnWidth, r*rowHeight).
        if (selectedColumn >= 0) {
            canvas.save();
            canvas.translate(firstColumnWidth, headerHeight);
            paint.setColor(Color.GREEN);
            float left;
            float top;
            // The rectangle is drawn in the loop's update clause, which runs after the body has
            // set left and top for the current row.
            for (Iterator<Integer> iterator = selectedRows.iterator(); iterator.hasNext(); canvas.drawRect(left, top, left + columnWidth, top
                    + rowHeight, paint)) {
                int row = iterator.next();
                left = columnWidth * selectedColumn;
                top = rowHeight * row;
            }

            canvas.restore();
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // Shades two strips at full view height: one from x=0 to the left edge of the selected
        // column, which covers the label column, and one from its right edge to the view's width.
        // Because onDraw calls this last, the shading lies over the grid and the labels.
        if (selectedColumn >= 0) {
            paint.setColor(getContext().getResources().getColor(R.color.table_canot_select_area));
            canvas.drawRect(0.0F, 0.0F, firstColumnWidth + columnWidth * selectedColumn, (float) viewHeight, paint);
            canvas.drawRect(firstColumnWidth + columnWidth * (selectedColumn + 1), 0.0F, (float) viewWidth, (float) viewHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches on the header row or the label column fall through to super. Other touches
        // become a cell by integer division: with firstColumnWidth 60 and columnWidth 100, x=275
        // gives 215/100, which is column 2.
        if (x > firstColumnWidth && y > headerHeight) {
            x -= firstColumnWidth;
            y -= headerHeight;
            int column = x / columnWidth;
            int row = y / rowHeight;
            switch (event.getAction()) {
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning true on down is what lets
                // the view receive the matching up.
                case 0:
                    touchDownColumn = column;
                    touchDownRow = row;
                    return true;
                case 1:
                    if (touchDownColumn == column && touchDownRow == row) {
                        // A tap in the selected column removes an already selected row only if
                        // canRemove allows it. Otherwise it adds the row only if it touches a
                        // selected row. A tap in another column while a selection exists changes
                        // nothing.
                        if (selectedColumn >= 0 && column == selectedColumn) {
                            if (selectedRows.contains(row)) {
                                if (canRemove(row))
                                    selectedRows.remove(new Integer(row));
                            } else if (isAdjacent(row))
                                selectedRows.add(row);
                            // Removing the last row clears the column too, so the next tap can
                            // start a selection in any column.
                            if (selectedRows.isEmpty())
                                selectedColumn = -1;
                        } else if (selectedColumn < 0) {
                            selectedColumn = column;
                            selectedRows.clear();
                            selectedRows.add(row);
                        }
                        invalidate();
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true as soon as any selected row differs from row by exactly 1. With no rows
     * selected it returns false.
     */
    private boolean isAdjacent(int row) {
        Iterator<Integer> iterator = selectedRows.iterator();
        int selectedRow;
        do {
            if (!iterator.hasNext())
                return false;
            selectedRow = iterator.next();
        } while (Math.abs(selectedRow - row) != 1);
        return true;
    }

    /**
     * With fewer than three rows selected, any row may go. Otherwise index records the side seen
     * so far: MAX_VALUE after a larger row and MIN_VALUE after a smaller one. Finding rows on both
     * sides returns false. For {3,4,5}, removing 4 is refused and removing 5 is allowed.
     */
    private boolean canRemove(int row) {
        if (selectedRows.size() < 3)
            return true;
        int index = 0;
        Iterator<Integer> iterator = selectedRows.iterator();
        do {
            if (!iterator.hasNext())
                return true;
            int r = iterator.next();
            if (r > row) {
                if (index < 0)
                    return false;
                index = Integer.MAX_VALUE;
            }
            if (r < row) {
                if (index > 0)
                    return false;
                index = Integer.MIN_VALUE;
            }
        } while (true);
    }
}
