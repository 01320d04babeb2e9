package com.teltano.loochadroid.photoedit.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's filter list, applied as its filter task does. */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryImplTest {

    private static Bitmap filter(int index, int color) {
        Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        Image img = new Image(source);
        Image dest = new FilterFactoryImpl().getImageFilterImpl(index).process(img);
        dest.copyPixelsFromBuffer();
        img.clean();
        return dest.getDestImage();
    }

    @Test
    public void filtersTheEditedPicture() {
        int orange = Color.rgb(200, 120, 40);
        // the first filter keeps the picture; the second turns it grey
        assertEquals(orange, filter(0, orange).getPixel(1, 1));
        int grey = filter(1, orange).getPixel(0, 1);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        assertEquals(Math.round(0.299f * 200 + 0.587f * 120 + 0.114f * 40), Color.red(grey));
        // the list has eight filters: the ninth ends it
        filter(7, orange);
        try {
            new FilterFactoryImpl().getImageFilterImpl(8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
