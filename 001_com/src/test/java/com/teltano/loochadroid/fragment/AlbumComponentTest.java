package com.teltano.loochadroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.ui.ActCampusTuSdkEditor;
import com.teltano.loochadroid.utils.MediaPicker;

import java.util.ArrayList;
import java.util.Arrays;

import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In this package MediaPicker opens the TuSDK album picker through AlbumComponent;
 * the picked image goes on to the editor, and the album it came from is the one the next picker
 * opens on (AlbumListFragment records it, AlbumComponentOption reads it). The editor shows the picture above its edit buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumComponentTest {

    /** The system's media store: one image table. */
    public static class MediaStoreHost extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void image(MediaStoreHost store, String path, String album, long modified) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("bucket_display_name", album);
        row.put("date_modified", modified);
        store.insert(null, row);
    }

    private static ViewGroup openPicker(FragmentActivity caller) {
        MediaPicker.openImageSelectWithoutSnap(caller, 6);
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) caller.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void thePickedImageGoesToTheEditorAndItsAlbumOpensNextTime() {
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        image(store, "/sdcard/DCIM/a.jpg", "DCIM", 3000);
        image(store, "/sdcard/Pictures/p.jpg", "Pictures", 2000);
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ViewGroup picker = openPicker(caller);
        ListView list = (ListView) picker.getChildAt(1);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ActCampusTuSdkEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList("/sdcard/Pictures/p.jpg"), editor.getSerializableExtra("_photo_multi"));

        ListView next = (ListView) openPicker(caller).getChildAt(1);
        assertEquals("opens on the album picked last", 1, next.getCount());
        assertEquals("/sdcard/Pictures/p.jpg", next.getItemAtPosition(0));
    }

    @Test
    public void picturesOfTwoAlbumsArePickedInOnePick() {
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        image(store, "/sdcard/DCIM/a.jpg", "DCIM", 3000);
        image(store, "/sdcard/Pictures/p.jpg", "Pictures", 2000);
        com.teltano.loochadroid.utils.ApplicationUtil.setLoochaString(RuntimeEnvironment.getApplication(), "tusdk_last_select_album", "Pictures");
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        MediaPicker.openImageSelectLimited(caller, 9, false, 32, false);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup picker = (ViewGroup) caller.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ListView list = (ListView) picker.getChildAt(1);
        assertEquals("opens on the album used last", 1, list.getCount());
        list.performItemClick(null, 0, 0);
        // all albums: the picture ticked stays ticked, and the other album's is ticked too
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/Pictures/p.jpg"), editor.getSerializableExtra("_photo_multi"));
    }

    @Test
    public void theEditorShowsThePictureAboveItsEditButtons() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusTuSdkEditor.class)
                .putExtra("_photo_multi", new ArrayList<String>(Arrays.asList(TestSteps.picture("p.png", 60, 60).getPath())))
                .putExtra("_photo_crop_x", 0).putExtra("_photo_crop_y", 0).putExtra("limit", 9).putExtra("_photo_snap_chat", false)
                .putExtra("_photo_select_with_gif", false).putExtra("_photo_select_only_cut", false).putExtra("_photo_select_with_button_sure", false);
        ActCampusTuSdkEditor editor = Robolectric.buildActivity(ActCampusTuSdkEditor.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TuEditMultipleFragment page = (TuEditMultipleFragment) editor.getSupportFragmentManager().findFragmentById(com.teltano.loochadroid.R.id.id_tusdk);
        // the picture's page has room, and the thumbnails under the edit buttons are on the screen
        assertTrue(page.getViewPager().getHeight() > 0);
        assertTrue(page.getImagesWrap().getGlobalVisibleRect(new Rect()));
        // eight more pictures may be added: the thumbnails end with the add button
        ViewGroup wrap = page.getImagesWrap();
        assertTrue(wrap.getChildAt(wrap.getChildCount() - 1) instanceof org.lasque.tusdk.core.view.widget.button.TuSdkTextButton);
    }
}
