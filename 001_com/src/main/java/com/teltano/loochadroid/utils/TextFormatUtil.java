package com.teltano.loochadroid.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rich text: each face tag such as "[微微笑]" (see FaceManager) shows as its image, web links are
 * clickable, and live-room gifts show as their pictures.
 */
public class TextFormatUtil {

    private static final Pattern FACE_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");
    // a live gift's picture by gift id
    private static final Map<String, Drawable> giftDrawables = new HashMap<String, Drawable>();

    public static SpannableString format(String text, Context context) {
        return format(null, text, context, true);
    }

    public static SpannableString format(String text, Context context, boolean small) {
        return format(null, text, context, small);
    }

    public static SpannableString format(SpannableString spannable, String text, Context context) {
        return format(spannable, text, context, true);
    }

    /**
     * Adds the faces and links of the text to spannable, which holds that text with spans of its
     * own (mentions), or to a new one when spannable is null. Faces are 20 dp high when small,
     * else 24 dp. Null text gives an empty result.
     */
    public static SpannableString format(SpannableString spannable, String text, Context context, boolean small) {
        if (spannable == null) {
            spannable = new SpannableString(text == null ? "" : text);
        }
        int size = StringUtils.dipToPx(context, small ? 20 : 24);
        Matcher matcher = FACE_TAG.matcher(spannable);
        while (matcher.find()) {
            FaceManager.FaceItem face = FaceManager.getInstance().getFace(matcher.group());
            if (face != null) {
                Drawable drawable = context.getResources().getDrawable(face.resId);
                spannable.setSpan(getImageSpan(context, drawable, size), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    // the drawable at sizePx square, on the text's baseline
    public static ImageSpan getImageSpan(Context context, Drawable drawable, int sizePx) {
        drawable.setBounds(0, 0, sizePx, sizePx);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    public static ImageSpan getImageSpan(Context context, Drawable drawable, boolean small) {
        return getImageSpan(context, drawable, StringUtils.dipToPx(context, small ? 20 : 24));
    }

    public static void setGiftDrawables(Map<String, Drawable> drawables) {
        synchronized (giftDrawables) {
            giftDrawables.clear();
            giftDrawables.putAll(drawables);
        }
    }

    /**
     * The word, the gift's picture and the count, such as "Ann sent a rose [rose] x3". Without a
     * picture for the gift the word and count stand alone.
     */
    public static SpannableString getGiftSpannable(Context context, String giftId, String word, boolean small, String count) {
        Drawable drawable;
        synchronized (giftDrawables) {
            drawable = giftDrawables.get(giftId);
        }
        if (drawable == null) {
            return format(word + count, context, small);
        }
        SpannableString text = format(word + " " + count, context, small);
        int at = word.length();
        text.setSpan(getImageSpan(context, drawable.getConstantState().newDrawable(), small), at, at + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
