package com.teltano.loochadroid.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio picker lists the device's songs from the media store, and in
 * single-pick mode (as MediaPicker opens it) a tapped song is handed back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectTest {

    /** The system's media store: one audio table that answers the picker's SQL. */
    public static class MediaStoreHost extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, date_added INTEGER, _data TEXT, _size INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("audio", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("audio", null, values);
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

    private static void song(MediaStoreHost store, String path, long size, String mime) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("_size", size);
        row.put("mime_type", mime);
        store.insert(null, row);
    }

    @Test
    public void aTappedSongIsHandedBack() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        song(store, "/sdcard/Music/a.mp3", 100, "audio/mpeg");
        song(store, "/sdcard/Music/b.wma", 100, "audio/x-ms-wma");
        song(store, "/sdcard/Music/c.mp3", 0, "audio/mpeg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMusicSelect.class).putExtra("select_limit", 1);
        ActMusicSelect screen = Robolectric.buildActivity(ActMusicSelect.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.id_list)).getRefreshableView();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && list.getAdapter().getItemCount() == 0; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("empty and wma files are left out", 1, list.getAdapter().getItemCount());
        list.measure(360, 640);
        list.layout(0, 0, 360, 640);
        // the row itself takes the tap
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<CacheFile> files = (List<CacheFile>) shadowOf(screen).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals("/sdcard/Music/a.mp3", files.get(0).getLocalUrl());
    }
}
