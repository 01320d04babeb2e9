package com.teltano.loochadroid.campuscloud.appui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Locates files for the debug screens: getAssist() gives the helper that ActLogs lists the
 * storage root with.
 */
public final class UILocatorCloud {

    private static final UILocatorCloud ASSIST = new UILocatorCloud();

    private UILocatorCloud() {
    }

    public static UILocatorCloud getAssist() {
        return ASSIST;
    }

    /** The files and folders directly in dir; none when dir can't be read. */
    public List<File> getRootDirFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }
}
