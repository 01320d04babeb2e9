package com.teltano.loochadroid.photoedit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.photoedit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The photo editor opened on a picture with a fixed crop ratio, as a caller asks for an avatar. */
@RunWith(RobolectricTestRunner.class)
public class ActLoochaPhotoEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The plug-in runs inside the host app, whose Application the app's utilities use. Here the
     * test's application stands in for it; the host's own strings are not in the plug-in's
     * resources, so those read as "".
     */
    @Before
    public void setUpHost() {
        final Application app = RuntimeEnvironment.getApplication();
        final Resources res = app.getResources();
        LoochaApplication.instance = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        try {
                            return super.getString(id);
                        } catch (NotFoundException e) {
                            return "";
                        }
                    }
                };
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Test
    public void confirmReturnsThePictureCutToTheRatio() throws Exception {
        File src = tmp.newFile("wide.png");
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(src);
        wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLoochaPhotoEditor.class);
        intent.putExtra("_photo_edit", src.getPath());
        intent.putExtra("_photo_crop_x", 1);
        intent.putExtra("_photo_crop_y", 1);
        ActLoochaPhotoEditor editor = Robolectric.buildActivity(ActLoochaPhotoEditor.class, intent).setup().get();

        editor.findViewById(R.id.id_editor_confirm).performClick();
        // saving the cut and compressing run as background tasks (up to a minute: CI's machine is loaded)
        long end = System.currentTimeMillis() + 60_000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<CacheFile> files = (ArrayList<CacheFile>) shadow.getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals(1, files.size());
        Bitmap result = BitmapFactory.decodeFile(files.get(0).localPath);
        assertEquals(20, result.getWidth());
        assertEquals(20, result.getHeight());
        assertEquals(Color.RED, result.getPixel(10, 10));
    }

    /** A GIF can't be cut: with a ratio asked, confirm hands it back as it is. */
    @SuppressWarnings("unchecked")
    @Test
    public void confirmReturnsAGifUncut() throws Exception {
        File src = tmp.newFile("moving.gif");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "gif", src);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLoochaPhotoEditor.class);
        intent.putExtra("_photo_edit", src.getPath());
        intent.putExtra("_photo_crop_x", 1);
        intent.putExtra("_photo_crop_y", 1);
        ActLoochaPhotoEditor editor = Robolectric.buildActivity(ActLoochaPhotoEditor.class, intent).setup().get();

        editor.findViewById(R.id.id_editor_confirm).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<CacheFile> files = (ArrayList<CacheFile>) shadowOf(editor).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals(src.getPath(), files.get(0).localPath);
    }

    /** Turned while open (made anew from its saved state), it hands the picture back once. */
    @SuppressWarnings("unchecked")
    @Test
    public void aTurnedEditorReturnsThePictureOnce() throws Exception {
        File src = tmp.newFile("square.png");
        FileOutputStream out = new FileOutputStream(src);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLoochaPhotoEditor.class);
        intent.putExtra("_photo_edit", src.getPath());
        ActivityController<ActLoochaPhotoEditor> controller = Robolectric.buildActivity(ActLoochaPhotoEditor.class, intent).setup();
        ActLoochaPhotoEditor editor = controller.recreate().get();

        editor.findViewById(R.id.id_editor_confirm).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ArrayList<CacheFile> files = (ArrayList<CacheFile>) shadowOf(editor).getResultIntent().getSerializableExtra("_result_file_list");
        assertEquals(1, files.size());
    }
}
