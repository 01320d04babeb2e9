/*
 * Clickable span that draws in the paint's link colour without underline and stores a target, a
 * label and two int values. Clicking it takes no action: with a null target it returns at once,
 * and otherwise it just falls through.
 */
package com.teltano.loochadroid.circle.adapter.holder;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PlainLinkSpan extends ClickableSpan {

    public int colorValue;
    public int extraValue;
    public String target;
    public String label;

    public PlainLinkSpan(String info, String label) {
        this.target = info;
        this.label = label;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Takes the link colour already set on the paint, so it follows the text view's link
        // colour.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (target == null) {
            return;
        }
    }
}
