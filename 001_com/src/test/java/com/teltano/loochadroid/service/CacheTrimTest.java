package com.teltano.loochadroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The "com.teltano.loocharoid.clearDiskCache" start of ClearDiskCaheService trims a
 * cache folder of more than 1500 entries down to 1000.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTrimTest {

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fullCacheIsTrimmedTo1000() throws Exception {
        File folder = new File(LoochaCookie.getAppCacheDir());
        folder.mkdirs();
        for (int i = 0; i < 1600; i++) {
            assertTrue(new File(folder, "f" + i).createNewFile());
        }
        Intent intent = new Intent("com.teltano.loocharoid.clearDiskCache");
        Robolectric.buildIntentService(ClearDiskCaheService.class, intent).create().handleIntent();
        assertEquals(1000, folder.listFiles().length);
    }
}
