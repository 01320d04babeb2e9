package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

/**
 * The audio files of the device, one row each (the title and the folder it is in), from the
 * media store's audio rows.
 */
public class AdapterMusicPick extends LoadContentAdapter {

    public AdapterMusicPick(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        String title = titleColumn == -1 ? null : cursor.getString(titleColumn);
        File file = new File(path);
        ((TextView) view.findViewById(android.R.id.text1)).setText(title == null ? file.getName() : title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(file.getParent());
    }

    /**
     * The file of a row, as a picked file is handed on; null past the end.
     */
    public CacheFile getFileAt(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        return new CacheFile(path, FileUtils.getFileType(path));
    }

    /**
     * Shows only the audio files under the directory.
     */
    public void loadDirectory(String path) {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{path + File.separator + "%"}, null);
        changeCursor(cursor);
    }
}
