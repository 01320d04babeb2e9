package com.teltano.loochadroid.util;

/**
 * The college main screen's side of the guide panel: a function picked there while a pane of the
 * head waits for one goes onto that pane, and a signed-in user's picks are read again on start.
 */
public class GuideHelper {

    private static final GuideHelper instance = new GuideHelper();

    public static GuideHelper getInstance() {
        return instance;
    }

    public void select(int type) {
        MenuManager.getInstance().select(type);
    }

    /** Reads the user's kept picks again, dropping those whose function is gone. */
    public void load() {
        MenuManager.getInstance().checkMenus();
    }
}
