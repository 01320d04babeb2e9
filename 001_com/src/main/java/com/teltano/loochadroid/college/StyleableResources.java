package com.teltano.loochadroid.college;

/**
 * Attribute sets of the custom views, read with obtainStyledAttributes; the index of each
 * attribute is its place in the set.
 */
public final class StyleableResources {

    private StyleableResources() {
    }

    public static final class Styleable {
        /** 0: title view id, 1: tab view id. */
        public static final int[] TabLayout = {R.attr.tabTitleView, R.attr.tabView};
        /** 0: number of rows, 1: number of columns. */
        public static final int[] TableLayout = R.styleable.TableLayout;
        /** 0: aspect ratio. */
        public static final int[] Scale = R.styleable.Scale;
        /** 0: background, 1: image, 2: text, 3: type. */
        public static final int[] SelectType = R.styleable.SelectType;

        private Styleable() {
        }
    }
}
