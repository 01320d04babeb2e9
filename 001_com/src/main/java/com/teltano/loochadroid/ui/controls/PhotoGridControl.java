/*
 * Shows an album's photos in a three-column grid that grows to its full height instead of
 * scrolling. load() records the album id, type and photo count, and it starts the ALBUM_PHOTOS
 * query only when both id and type are non-empty. resetSelectionArgs adds those two values to the
 * query's arguments. onMeasure sizes the control as square cells from the stored count, not from
 * the loaded rows.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterPhotoGrid;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.utils.StringUtils;

public class PhotoGridControl extends AbstractGridControlExpandHeight {
    private String albumId;
    private String albumType;
    private int photoCount;

    public PhotoGridControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridControl(Context context) {
        super(context);
    }

    @Override
    protected boolean isRefreshOnInit() {
        return false;
    }

    /**
     * A load with an empty id or type still stores the count, so onMeasure sizes the grid even
     * though no query runs.
     */
    public void load(String albumId,String albumType,int photoCount) {
        this.albumId = albumId;
        this.albumType = albumType;
        this.photoCount = photoCount;
        if (!StringUtils.isEmpty(albumId)&&!StringUtils.isEmpty(albumType)) {
            startQuery();
        }
    }

    /**
     * Goes through getLoadContentAdapter(), so it creates the adapter if needed and also works
     * before the first load.
     */
    public void setPublisher(String publisher) {
        ((AdapterPhotoGrid) getLoadContentAdapter()).setTitle(publisher);
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterPhotoGrid(getContext());
        }
        return adapter;
    }


    /**
     * Album id and then album type are appended after whatever the superclass adds.
     */
    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        selectionArgs.add(albumId);
        selectionArgs.add(albumType);
    }

    @Override
    public int getAsyncQueryToken() {
        return 91015;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.ALBUM_PHOTOS;
    }

    @Override
    protected int getNumColumns() {
        return 3;
    }

    @Override
    protected int getHorizontalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    @Override
    protected int getVerticalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    // Sizes the control to fit all photos as square cells, without scrolling
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, and a count of zero or less keeps its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (photoCount > 0) {
            GridView gv_contents = getGridContents();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The inner width, less both paddings and the two gaps between columns, is split three
            // ways. With width 1000, zero padding and 10px spacing, the cell width is (1000 - 20)
            // / 3 = 326.
            int cellWidth = (width - getPaddingLeft() - getPaddingRight() - gv_contents.getPaddingLeft() - gv_contents.getPaddingRight() - (getNumColumns() - 1) * getHorizontalSpacing()) / getNumColumns();
            // rows holds the row count minus one. For example, 7 photos give 6 / 3 = 2, meaning
            // three rows, and 3 photos give 0, meaning one row.
            int rows = (photoCount - 1) / getNumColumns();
            // Adds the paddings, one spacing between each pair of rows and one square cell per
            // row. For the 7-photo example this gives 2 * 10 + 326 * 3 = 998.
            int height = getPaddingTop() + getPaddingBottom() + gv_contents.getPaddingTop() + gv_contents.getPaddingBottom() + rows * getVerticalSpacing() + cellWidth * (rows + 1);
            setMeasuredDimension(width, height);
        }
    }
}
