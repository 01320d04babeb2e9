package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * When noSpace is set, drops the whitespace from what is typed or pasted; otherwise lets it through.
 */
public class NoSpaceFilter implements InputFilter {
    private final boolean noSpace;

    public NoSpaceFilter(boolean noSpace) {
        this.noSpace = noSpace;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!noSpace) {
            return null;
        }
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            if (!Character.isWhitespace(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
