package com.teltano.loochadroid.college.ui;

/**
 * A screen that holds a side menu, which the guide panel opens and closes.
 */
public interface MenuHost {

    SlideMenu getMenu();

    interface SlideMenu {
        void toggle();
    }
}
