package com.teltano.loochadroid.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The prop shop list: its rows hold three commodities each, and a tapped prop is bought only
 * after the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MatrixCursor props(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_name", "_icon_src", "_price", "_type"});
        int id = 1;
        for (String name : names) {
            cursor.addRow(new Object[]{id, name, null, String.valueOf(10 * id), 12});
            id++;
        }
        return cursor;
    }

    @Test
    public void aShopRowHoldsThreePropsAndATappedPropIsConfirmedBeforeItIsBought() {
        AdapterCommodityProps adapter = new AdapterCommodityProps(activity);
        adapter.changeCursor(props("Cup", "Hat", "Pen", "Kite"));
        assertEquals(4, adapter.getDataCount());
        assertEquals(2, adapter.getCount());

        ViewGroup lastRow = (ViewGroup) adapter.getView(1, null, new FrameLayout(activity));
        assertEquals(3, lastRow.getChildCount());
        View kite = lastRow.getChildAt(0);
        assertEquals(View.VISIBLE, kite.getVisibility());
        assertEquals(View.INVISIBLE, lastRow.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, lastRow.getChildAt(2).getVisibility());
        CommodityListItems.PropItemHolder holder = (CommodityListItems.PropItemHolder) kite.getTag();
        assertEquals("Kite", holder.buyView.getText().toString());
        assertEquals("-40", holder.creditView.getText().toString());

        kite.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertTrue(dialog.isShowing());
        assertEquals("4", adapter.selectedId);
        assertEquals("Kite", adapter.selectedTitle);

        ViewGroup firstRow = (ViewGroup) adapter.getView(0, null, new FrameLayout(activity));
        firstRow.getChildAt(1).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("2", adapter.selectedId);
        assertNotNull(holder.specialView);
    }
}
