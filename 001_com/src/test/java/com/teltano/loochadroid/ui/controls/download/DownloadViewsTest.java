package com.teltano.loochadroid.ui.controls.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The photo wall's cross-fade: the new picture fades in while the old one fades out, and both
 * settle when the fade time is over.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadViewsTest {

    @Test
    public void theNewPhotoFadesInWhileTheOldOneFadesOut() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PhotoFadeCanvas front = new PhotoFadeCanvas(10, 10);
        PhotoFadeCanvas back = new PhotoFadeCanvas(10, 10);
        back.setFadeOut();
        front.setBitmap(bitmap);
        back.setBitmap(bitmap);

        assertEquals(0, front.currentAlpha());
        assertEquals(255, back.currentAlpha());
        assertTrue(front.isFadingIn());
        assertTrue(back.isFadingOut());

        ShadowSystemClock.advanceBy(Duration.ofMillis(PhotoFadeCanvas.FADE_DURATION / 2));
        assertTrue(front.currentAlpha() > 100 && front.currentAlpha() < 155);
        assertEquals(255, front.currentAlpha() + back.currentAlpha());

        ShadowSystemClock.advanceBy(Duration.ofMillis(PhotoFadeCanvas.FADE_DURATION));
        assertEquals(255, front.currentAlpha());
        assertEquals(0, back.currentAlpha());
        assertFalse(front.isFadingIn());
        assertFalse(back.isFadingOut());
    }
}
