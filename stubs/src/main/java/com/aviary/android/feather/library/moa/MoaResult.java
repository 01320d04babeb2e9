// Stand-in for the Aviary SDK's native image library (moa, libaviary_moa.so; not served by any registry).
// Runs a list of actions on a bitmap with the platform's Canvas: "crop" (upperleftpoint, size),
// "brightness" and "contrast" ("value", -100 to 100). Other actions, such as the native effects,
// leave the image as it is. Clearing active stops the run before the next action.
package com.aviary.android.feather.library.moa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class MoaResult {
    public volatile int active = 1;
    public Bitmap outputBitmap;

    private final MoaActionList actions;
    private final Bitmap input;
    private final Bitmap output;
    private final int width;
    private final int height;

    // A null output writes the result back into input, which must then be mutable.
    public MoaResult(MoaActionList actions, Bitmap input, Bitmap output, int width, int height) {
        this.actions = actions;
        this.input = input;
        this.output = output;
        this.width = width;
        this.height = height;
    }

    public void execute() {
        Bitmap current = input;
        for (MoaAction action : actions) {
            if (active == 0) {
                break;
            }
            current = apply(action, current);
        }
        Bitmap target = output != null ? output : input;
        if (target != current) {
            Rect dst = output != null ? new Rect(0, 0, width, height) : new Rect(0, 0, target.getWidth(), target.getHeight());
            new Canvas(target).drawBitmap(current, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        outputBitmap = target;
    }

    private static Bitmap apply(MoaAction action, Bitmap src) {
        Object value = action.values.get("value");
        float amount = value instanceof Number ? ((Number) value).floatValue() : 0f;
        ColorMatrix matrix = new ColorMatrix();
        if ("crop".equals(action.name)) {
            MoaPointParameter origin = (MoaPointParameter) action.values.get("upperleftpoint");
            MoaPointParameter size = (MoaPointParameter) action.values.get("size");
            if (origin == null || size == null) {
                return src;
            }
            return Bitmap.createBitmap(src, (int) origin.x, (int) origin.y, (int) size.x, (int) size.y);
        } else if ("brightness".equals(action.name)) {
            float shift = amount * 255f / 100f;
            matrix.set(new float[]{1, 0, 0, 0, shift, 0, 1, 0, 0, shift, 0, 0, 1, 0, shift, 0, 0, 0, 1, 0});
        } else if ("contrast".equals(action.name)) {
            float scale = 1f + amount / 100f;
            float shift = 128f * (1f - scale);
            matrix.set(new float[]{scale, 0, 0, 0, shift, 0, scale, 0, 0, shift, 0, 0, scale, 0, shift, 0, 0, 0, 1, 0});
        } else {
            return src;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
