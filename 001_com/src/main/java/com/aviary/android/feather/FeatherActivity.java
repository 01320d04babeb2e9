package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo editor screen the image filter page opens with the photo as the intent's data. The
 * Aviary editor's filters ran in its native library, which is not in the build, so this screen
 * edits nothing: it saves the photo unchanged to the output path (when one is given) and returns
 * it at once, with RESULT_OK and the saved file (or the photo itself) as the result's data.
 */
public class FeatherActivity extends Activity {

    /** Where the edited photo is to be saved (a file path). */
    public static final String EXTRA_OUTPUT = "output";
    /** The string resource of the editor's title. */
    public static final String EXTRA_TITLE = "title";

    /** Names the file the edited photo is saved to. */
    public static void putOutputPath(String outputPath, Intent intent) {
        intent.putExtra(EXTRA_OUTPUT, outputPath);
    }

    /** Names the output file and the editor's title. */
    public static void putOutputPath(String outputPath, Intent intent, int title) {
        putOutputPath(outputPath, intent);
        intent.putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri photo = getIntent().getData();
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri result = photo;
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        if (output != null && !output.isEmpty()) {
            File target = new File(output);
            if (copy(photo, target)) {
                result = Uri.fromFile(target);
            }
        }
        setResult(RESULT_OK, new Intent().setData(result));
        finish();
    }

    private boolean copy(Uri from, File to) {
        if ("file".equals(from.getScheme()) && to.getAbsolutePath().equals(from.getPath())) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(from);
            if (in == null) {
                return false;
            }
            File dir = to.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
