package com.teltano.loochadroid.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CacheFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The plug-in opened as its host opens it (the manifest's first activity, the photo editor, for a
 * result with the caller's extras), its screens opening each other through DLIntent, and a user's
 * taps: the editor's three media, pictures, music and video.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StartPlugin host = new StartPlugin();
    private StartPlugin.MediaStoreHost store;

    @Before
    public void boot() throws Exception {
        store = host.boot();
    }

    private void open(String key, int value) throws Exception {
        store.scan(tmp.getRoot());
        Bundle extras = new Bundle();
        extras.putInt(key, value);
        host.open(null, extras);
        host.run(1000);
    }

    /** Each tap once its view shows (up to a minute: CI's machine is loaded), then half a second of the program. */
    private void tap(String... specs) throws Exception {
        for (String spec : specs) {
            for (long end = System.currentTimeMillis() + 60_000; !host.tap(spec); host.run(100)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + spec);
                }
            }
            host.run(500);
        }
    }

    /** What the plug-in hands back to the host, once it has (its background tasks save the files first). */
    @SuppressWarnings("unchecked")
    private List<CacheFile> result() throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; host.resultCode == null && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        assertEquals(Integer.valueOf(Activity.RESULT_OK), host.resultCode);
        return (List<CacheFile>) host.result.getSerializableExtra("_result_file_list");
    }

    private File picture(String folder, int color) throws Exception {
        File file = new File(tmp.newFolder(folder), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void editorReturnsTwoPicturesOfTwoFoldersTheFirstFilteredAndCropped() throws Exception {
        picture("DCIM", Color.RED);
        File blue = picture("Pictures", Color.BLUE);
        open("_photo_multi", 2);
        // the browser lists the newest pictures, then each folder: one picture is picked in each
        tap("id_image_list:1", "id_image_grid:0", "id_image_list:2", "id_image_grid:0", "id_browser_confirm");
        // the second filter turns the first picture grey; the free crop keeps its middle 80%
        tap("id_editor_gallery_filter:1", "id_editor_apply", "id_editor_crop", "id_editor_apply", "id_editor_confirm");

        List<CacheFile> files = result();
        assertEquals(2, files.size());
        Bitmap edited = BitmapFactory.decodeFile(files.get(0).localPath);
        assertEquals(32, edited.getWidth());
        assertEquals(16, edited.getHeight());
        int grey = edited.getPixel(16, 8);
        assertEquals(Math.round(0.299f * 255), Color.red(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        assertTrue(files.get(1).localPath.endsWith(blue.getPath()));
    }

    @Test
    public void aPhotoTakenFromTheBrowsersCameraCellComesBackToTheEditor() throws Exception {
        picture("DCIM", Color.RED);
        store.scan(tmp.getRoot());
        host.open(null, new Bundle());
        host.run(1000);
        // the browser's first cell is the camera: the device's camera app writes the photo where the editor asked
        tap("id_image_grid:0", "id_editor_confirm");

        List<CacheFile> files = result();
        assertEquals(1, files.size());
        assertTrue(files.get(0).localPath, files.get(0).localPath.contains("/DCIM/Camera/"));
        assertEquals(64, BitmapFactory.decodeFile(files.get(0).localPath).getWidth());
    }

    @Test
    public void musicPickReturnsTheSongTappedInItsFolder() throws Exception {
        File song = new File(tmp.newFolder("Music"), "song.mp3");
        new FileOutputStream(song).close();
        open("_select_media", 2);
        // the folder's row follows the newest songs' row
        tap("id_loocha_base_list:1", "id_loocha_base_list:0");

        List<CacheFile> files = result();
        assertEquals(1, files.size());
        assertTrue(files.get(0).localPath.endsWith(song.getPath()));
    }

    @Test
    public void recorderReturnsTheVideoItRecorded() throws Exception {
        open("_select_media", 1);
        // the browser's first cell is the camera; a recording lasts at least a second
        tap("id_image_grid:0", "id_start_record");
        host.run(1500);
        tap("id_start_record", "id_ok");

        List<CacheFile> files = result();
        assertEquals(1, files.size());
        assertTrue(files.get(0).localPath.startsWith(PhotoEditorContants.LOOCHA_TMP_PATH + "orig_mini_video_"));
    }
}
