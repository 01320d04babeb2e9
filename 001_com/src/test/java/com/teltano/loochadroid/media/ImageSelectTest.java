package com.teltano.loochadroid.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.StartApp;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picker as MediaPicker.openImageSelect starts it (videos, single pick) opens on
 * the newest album of the media store's bucket grouping, lists that album's videos, and hands a
 * tapped one back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {

    /** The system's media store: one video table; like the real store it brackets the selection. */
    public static class MediaStoreHost extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, width INTEGER, height INTEGER,"
                    + " date_added INTEGER, _data TEXT, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("video", projection, selection == null ? null : "(" + selection + ")", args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("video", null, values);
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

    private static void video(MediaStoreHost store, String path, long size, String bucket, long taken) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("_size", size);
        row.put("bucket_id", bucket);
        row.put("bucket_display_name", bucket);
        row.put("datetaken", taken);
        store.insert(null, row);
    }

    @Test
    public void theNewestAlbumOpensAndATappedVideoIsHandedBack() throws Exception {
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        video(store, "/sdcard/Movies/old.mp4", 100, "Movies", 1000);
        video(store, "/sdcard/DCIM/a.mp4", 100, "DCIM", 3000);
        video(store, "/sdcard/DCIM/b.mp4", 100, "DCIM", 2000);
        video(store, "/sdcard/DCIM/empty.mp4", 0, "DCIM", 4000);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MediaPicker.openImageSelect(caller, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActImageSelect screen = Robolectric.buildActivity(ActImageSelect.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_grid_view);
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && (screen.gridController.getItems() == null || screen.gridController.getItems().isEmpty()); ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DCIM", ((TextView) screen.findViewById(R.id.id_title)).getText().toString());
        List<MediaItem> items = screen.gridController.getItems();
        assertEquals("the empty file is left out", 2, items.size());

        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.id_img).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<CacheFile> files = (List<CacheFile>) shadowOf(screen).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals(1, files.size());
        assertEquals("/sdcard/DCIM/a.mp4", files.get(0).getLocalUrl());
    }

    /** With a camera, the picker's first cell is the camera: it opens the recorder, whose video is handed back. */
    @Test
    public void theCameraCellRecordsAVideoThatIsHandedBack() throws Exception {
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        video(store, "/sdcard/DCIM/a.mp4", 100, "DCIM", 3000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPicker.openImageSelect(caller, 7);
        ActImageSelect screen = Robolectric.buildActivity(ActImageSelect.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_grid_view);
        TestSteps.await("the camera and the video", () -> grid.getChildCount() == 2);

        grid.getChildAt(0).findViewById(R.id.id_img).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult recorder = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActLoochaVideoRecorder.class.getName(), recorder.intent.getComponent().getClassName());
        CacheFile take = CacheFile.createLocalCacheFile("/sdcard/tmp/take.mp4", 5, null);
        shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("CacheFile", take));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<CacheFile> files = (List<CacheFile>) shadowOf(screen).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals("/sdcard/tmp/take.mp4", files.get(0).getLocalUrl());
    }

    /**
     * Two pictures of the device's storage: the picker lays them out side by side under its head,
     * a tap on a cell picks its picture and upload hands it back.
     */
    @Test
    public void aPictureTappedInTheGridIsUploaded() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            TestSteps.picture(name, 40, 30).renameTo(new File(folder, name));
        }
        Robolectric.buildContentProvider(StartApp.MediaStoreHost.class).create("media").get().scan(folder);
        ActImageSelect screen = Robolectric.buildActivity(ActImageSelect.class, new Intent()).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_grid_view);
        TestSteps.await("the two cells laid out", () -> grid.getChildCount() == 2);
        assertEquals("side by side", grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue("the head above the grid", screen.findViewById(R.id.id_title).getBottom() <= grid.getTop());

        // the cell's picture fills it: a tap on the cell lands on it
        View picture = grid.getChildAt(1).findViewById(R.id.id_img);
        assertEquals(grid.getChildAt(1).getWidth(), picture.getWidth());
        picture.performClick();
        screen.findViewById(R.id.id_upload_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<CacheFile> files = (List<CacheFile>) shadowOf(screen).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals(1, files.size());
        assertEquals(((MediaItem) picture.getTag(R.id.id_data)).getPath(), files.get(0).getLocalUrl());
    }
}
