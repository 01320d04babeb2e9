package com.teltano.loochadroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.ui.dialog.AbstractDialog;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's dialogs: the question dialog the screens build, the app's own dialog, and the base of the full dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class UiDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aCreditFollowsTheMessageInItsOwnColour() {
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity).setTitle("Refresh").setMessage("Pay for it?")
                .setCreditText("-20").setCreditColor(Color.RED).setPositiveButton("OK", null).create();
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Pay for it?\n-20", message.getText().toString());
        Spanned text = (Spanned) message.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("-20", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        dialog.updateMessage("Paid");
        assertEquals("Paid", message.getText().toString());
        // a new amount follows the message last set (the rush pair's refresh dialog, shown again)
        dialog.setValue("-30");
        assertEquals("Paid\n-30", message.getText().toString());
    }

    @Test
    public void aChoiceIsReportedAndOnlyAPlainListCloses() {
        final List<Integer> chosen = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen.add(which);
            }
        };
        ConfirmDialog items = new ConfirmDialog.Builder(activity).setItems(new String[]{"Camera", "Album"}, listener).create();
        items.show();
        clickRow(items, 1);
        assertEquals(1, (int) chosen.get(0));
        assertFalse(items.isShowing());

        ConfirmDialog single = new ConfirmDialog.Builder(activity)
                .setSingleChoiceItems(new String[]{"College", "Technical"}, 0, listener).create();
        single.show();
        ListView list = findList(single);
        assertTrue(list.isItemChecked(0));
        clickRow(single, 1);
        assertEquals(1, (int) chosen.get(1));
        assertTrue(single.isShowing());
    }

    @Test
    public void theAppsOwnDialogDrawsItsWordsOnALightPanelWithNoEmptyTitle() {
        CustomDialog dialog = new CustomDialog.Builder(activity).setTextContent("Exit the app?")
                .setPositiveButton("OK", null).build();
        dialog.show();
        Drawable panel = dialog.getWindow().getDecorView().getBackground();
        assertTrue(String.valueOf(panel), panel instanceof ColorDrawable);
        assertEquals(Color.WHITE, ((ColorDrawable) panel).getColor());
        assertEquals(View.GONE, dialog.findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_title_layout).getVisibility());
    }

    private static ListView findList(ConfirmDialog dialog) {
        View content = dialog.getWindow().getDecorView();
        ListView list = findListIn(content);
        assertNotNull(list);
        return list;
    }

    private static ListView findListIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickRow(ConfirmDialog dialog, int position) {
        ListView list = findList(dialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class LevelDialog extends AbstractDialog {
        TextView level;
        final List<String> events = new ArrayList<String>();

        LevelDialog(Activity activity) {
            super(activity);
        }

        @Override
        protected void setupTitle(android.content.Context context) {
            super.setupTitle(context);
            titleBar.setTitleText("Level up");
        }

        @Override
        protected View createContentView() {
            level = new TextView(context);
            return level;
        }

        String title() {
            return titleBar.titleView.getText().toString();
        }

        View closeButton() {
            return titleBar.closeButton;
        }

        @Override
        public void onResume() {
            events.add("resume");
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }
    }

    @Test
    public void aFullDialogIsBuiltBeforeItShowsAndItsCloseButtonEndsIt() {
        LevelDialog dialog = new LevelDialog(activity);
        dialog.level.setText("lv  5");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Level up", dialog.title());
        assertEquals("[resume]", dialog.events.toString());

        dialog.closeButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[resume, destroy]", dialog.events.toString());
    }
}
