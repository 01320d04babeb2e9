package com.teltano.loochadroid;

/**
 * The resources of the app's own controls, under names that do not depend on the package of the
 * running flavour's R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class AnimationRes {
        public static final int anim_blowup = R.anim.anim_blowup;
        public static final int anim_shrink = R.anim.anim_shrink;
        public static final int anim_fade_out = R.anim.anim_fade_out;
        public static final int anim_show_out = R.anim.anim_show_out;
    }

    public static final class IdRes {
        public static final int id_tag_index = R.id.id_tag_index;
        public static final int id_loocha_cross = R.id.id_loocha_cross;
    }

    public static final class LayoutRes {
        public static final int control_awesome_menu = R.layout.control_awesome_menu;
    }

    public static final class DrawableRes {
        public static final int bg_addbutton = R.drawable.bg_addbutton;
        public static final int ic_plus = R.drawable.ic_plus;
    }
}
