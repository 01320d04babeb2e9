package com.teltano.loochadroid.cachebean;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A picture picked for sending, under the start command's native graphics: its file is decoded
 * for its size, which goes into the file's metadata.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFileTest {

    @Test
    public void aPicturesSizeIsReadFromItsFile() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        CacheFile file = CacheFile.createLocalCacheFile(picture.getPath(), 3, null);

        String meta = file.syncFile.meta_data;
        assertTrue(meta, meta.contains("\"srcWidth\":6") && meta.contains("\"srcHeight\":4"));
    }
}
