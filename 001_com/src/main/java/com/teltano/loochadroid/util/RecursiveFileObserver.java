/*
 * Watches a directory tree for file creation and deletion and passes each affected path to
 * MediaPicker.scanMediaFile. startWatching walks the tree once and starts one inner observer per
 * directory found; each inner observer rebuilds the full path and forwards to the outer onEvent.
 * The set of watched directories is fixed at that walk, and stopWatching stops and drops all inner
 * observers.
 */
package com.teltano.loochadroid.util;

import android.os.FileObserver;

import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
    private static int eventMask = FileObserver.CREATE | FileObserver.DELETE;

    class DirectoryObserver extends FileObserver {
        String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // The event path is relative to the watched directory, so it is joined to this.path
            // with "/" before being forwarded.
            StringBuffer sb = new StringBuffer(this.path);
            sb.append("/");
            sb.append(path);
            RecursiveFileObserver.this.onEvent(event, sb.toString());
        }
    }

    private List<DirectoryObserver> observers;

    private String rootPath;

    public RecursiveFileObserver(String path) {
        super(path, eventMask);
        rootPath = path;
    }

    @Override
    public void startWatching() {
        observers = new ArrayList<DirectoryObserver>();
        // Iterative depth-first walk; hidden directories and any directory named "Android" are
        // never pushed, so nothing beneath them is watched.
        Stack<String> stack = new Stack<String>();
        stack.push(rootPath);
        while (!stack.isEmpty()) {
            String dirPath = stack.pop();
            observers.add(new DirectoryObserver(dirPath, eventMask));
            File file = new File(dirPath);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory() && !f.isHidden() && !".".equals(f.getName())
                            && !"..".equals(f.getName()) && !"Android".equals(f.getName())) {
                        stack.push(f.getPath());
                    }
                }
            }
        }
        for (DirectoryObserver obs : observers) {
            obs.startWatching();
        }
    }

    @Override
    public void stopWatching() {
        // Returns early when startWatching has not run yet or watching was already stopped.
        if (observers == null || observers.isEmpty()) {
            return;
        }
        for (DirectoryObserver obs : observers) {
            obs.stopWatching();
        }
        observers.clear();
        observers = null;
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CREATE:
            case FileObserver.DELETE:
                MediaPicker.scanMediaFile(path);
                break;
            default:
                break;
        }
    }
}
