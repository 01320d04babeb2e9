package com.teltano.loochadroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.ui.adapter.HeaderFooterAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.view.EmojiPopupWindow;
import com.teltano.loochadroid.ui.view.FootBar;
import com.teltano.loochadroid.ui.view.PagerIndexView;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.ui.widget.PresenceImageView;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The views and adapters the screens are built from: the foot bar, the popup menus, full-screen
 * video in a page, the download states that list rows show, and the content list adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFootBarItemReportsItsIdAndTheBarShowsAndHides() {
        FootBar bar = new FootBar(activity);
        View chat = new View(activity);
        chat.setId(7);
        bar.addView(chat);
        final List<Integer> clicked = new ArrayList<Integer>();
        bar.setOnFootBarOnItemClickListener(new FootBar.OnFootBarItemClickListener() {
            @Override
            public void onFootBarItemClick(int resId) {
                clicked.add(resId);
            }
        });
        chat.performClick();
        assertEquals("[7]", clicked.toString());
        bar.hide();
        assertEquals(View.GONE, bar.getVisibility());
        bar.show();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void anAvatarsPresenceMarkShowsWhenItsUserComesOnline() {
        PresenceImageView mark = new PresenceImageView(activity);
        activity.setContentView(mark);
        PushToTalkPresence.getInstance().changeOnlineData(Arrays.asList("u1"));
        mark.setUserId("u260");
        assertEquals(View.GONE, mark.getVisibility());
        PushToTalkPresence.getInstance().changeOnlineData(Arrays.asList("u260"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void aTouchOutsideAPopupMenuLetsTheMenuCloseIt() {
        FrameLayout content = new FrameLayout(activity);
        EmojiPopupWindow popup = new EmojiPopupWindow(content);
        final List<String> calls = new ArrayList<String>();
        popup.setMenuDismissListener(new EmojiPopupWindow.MenuDismissListener() {
            @Override
            public void animateDismiss() {
                calls.add("animate");
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 500, 500, 0);
        assertTrue(popup.onTouch(content, outside));
        assertEquals("[animate]", calls.toString());
        assertTrue(popup.isShowing());

        popup.setMenuDismissListener(null);
        popup.onTouch(content, outside);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aPageVideoGoesFullScreenAndBackLeavesIt() {
        View page = new View(activity);
        FrameLayout videoBox = new FrameLayout(activity);
        VideoEnabledWebChromeClient client = new VideoEnabledWebChromeClient(activity, page, videoBox, null, null);
        final List<Boolean> toggles = new ArrayList<Boolean>();
        client.setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {
            @Override
            public void onToggledFullscreen(boolean fullscreen) {
                toggles.add(fullscreen);
            }
        });
        final List<String> hidden = new ArrayList<String>();
        View video = new View(activity);
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden.add("hidden");
            }
        });
        assertSame(video, videoBox.getChildAt(0));
        assertEquals(View.INVISIBLE, page.getVisibility());

        assertTrue(client.onBackPressed());
        assertEquals(0, videoBox.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("[hidden]", hidden.toString());
        assertEquals("[true, false]", toggles.toString());
        assertFalse(client.onBackPressed());
    }

    @Test
    public void aDownloadIsFollowedByUrlUntilItEndsAndAnAppPackageIsInstalled() {
        DownloadManager downloads = DownloadManager.getInstance();
        String url = "http://127.0.0.1/app.apk";
        assertEquals(DownloadManager.DownloadStatus.STATUS_IDLE, downloads.getStatus(url));
        downloads.updateProgress(url, 40);
        assertEquals(DownloadManager.DownloadStatus.STATUS_DOWNLOADING, downloads.getStatus(url));
        downloads.remove(url);
        assertEquals(DownloadManager.DownloadStatus.STATUS_IDLE, downloads.getStatus(url));

        downloads.updateProgress(url, 100);
        downloads.onDownloaded(activity, url, new File(activity.getCacheDir(), "app.apk"), true);
        assertEquals(DownloadManager.DownloadStatus.STATUS_COMPLETE, downloads.getStatus(url));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        downloads.onDownloaded(activity, "http://127.0.0.1/pack.zip", new File("pack.zip"), true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static class NameElement implements CacheElement<Object> {
        String name;

        @Override
        public android.content.ContentValues fillContentValues(android.content.ContentValues values, Object o) {
            return values;
        }

        @Override
        public boolean parserElement(Object o) {
            return false;
        }

        @Override
        public void fromCursor(Cursor cursor) {
            name = cursor.getString(cursor.getColumnIndex("_name"));
        }
    }

    static class NameAdapter extends LoadContentAdapter {
        int built;
        final List<String> menus = new ArrayList<String>();

        NameAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public CacheElement toElement(Cursor cursor) {
            built++;
            NameElement element = new NameElement();
            element.fromCursor(cursor);
            return element;
        }

        @Override
        public boolean showMenu(CacheElement element, Integer position) {
            menus.add(((NameElement) element).name + "@" + position);
            return true;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(((NameElement) getCacheElement(cursor.getPosition())).name);
        }
    }

    private static MatrixCursor names(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_name"});
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(new Object[]{i, names[i]});
        }
        return cursor;
    }

    @Test
    public void aContentListKeepsEachRowsElementUntilTheCursorChangesAndLongPressAsksForItsMenu() {
        NameAdapter adapter = new NameAdapter(activity);
        adapter.changeCursor(names("Ann", "Bo"));
        assertEquals("Bo", ((NameElement) adapter.getCacheElement(1)).name);
        adapter.getCacheElement(1);
        assertEquals(1, adapter.built);
        adapter.changeCursor(names("Cy", "Di"));
        assertEquals("Di", ((NameElement) adapter.getCacheElement(1)).name);
        assertEquals(2, adapter.built);

        View row = adapter.getView(1, null, new FrameLayout(activity));
        row.setTag(R.id.cache_element, adapter.getCacheElement(1));
        row.setTag(com.teltano.loochadroid.vr.R.id.position, 1);
        assertTrue(adapter.onLongClick(row));
        assertEquals("[Di@1]", adapter.menus.toString());
    }

    @Test
    public void selectingAllOfAContentListIsReportedAndALoadingListIsNotEmpty() {
        NameAdapter adapter = new NameAdapter(activity);
        final List<String> selections = new ArrayList<String>();
        adapter.setAdapterListener(new LoadContentAdapter.AdapterListener() {
            @Override
            public void onSelectChanged(boolean isSelectAll, int count) {
                selections.add(isSelectAll + ":" + count);
            }

            @Override
            public void onMultiSelect() {
            }
        });
        adapter.changeCursor(names("Ann", "Bo", "Cy"));
        adapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        adapter.setAllSelected(true);
        assertTrue(adapter.isAllSelected());
        adapter.setAllSelected(false);
        assertEquals("[true:3, false:0]", selections.toString());

        adapter.changeCursor(names());
        assertTrue(adapter.isEmpty());
        adapter.setLoading(true);
        assertFalse(adapter.isEmpty());
    }

    @Test
    public void aHeaderAddedOverShownRowsComesInAboveThemAndKeepsEveryRow() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        HeaderFooterAdapter adapter = new HeaderFooterAdapter() {
            {
                context = activity;
            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
                return new WrapperViewHolder(new TextView(activity));
            }

            @Override
            public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                ((TextView) viewHolder.itemView).setText("row" + i);
            }

            @Override
            public int getDataCount2() {
                return 2;
            }
        };
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView header = new TextView(activity);
        adapter.addHeader(header);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        assertSame(header.getParent(), list.getChildAt(0));
        assertEquals("row1", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void pageDotsComeBackWhenThePagesReturnAfterASinglePage() {
        PagerIndexView dots = new PagerIndexView(activity);
        dots.setIcons(0, new int[]{0, 0, 0});
        dots.setPageCount(3);
        dots.setPageCount(1);
        assertEquals(0, dots.getChildCount());
        dots.setPageCount(3);
        assertEquals(3, dots.getChildCount());
    }

    @Test
    public void pageNumberMarksComeBackWhenThePagesReturnAfterASinglePage() {
        PagerNumberView marks = new PagerNumberView(activity);
        marks.setPageCount(3);
        marks.setPageCount(1);
        assertEquals(0, marks.getChildCount());
        marks.setPageCount(3);
        assertEquals(3, marks.getChildCount());
    }
}
