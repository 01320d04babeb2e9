// Stand-in for TuSDK's geev2 TuAlbumMultipleListFragment (photo-edit SDK, not served by any
// registry): a list of the media store's images (of one album when one is set to open first, until
// the user asks for all albums), of which the user ticks up to the maximum and confirms.
package org.lasque.tusdk.geev2.impl.components.album;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.impl.activity.TuFragment;

import java.util.ArrayList;
import java.util.List;

public class TuAlbumMultipleListFragment extends TuFragment {

    /** Hears the images the user confirmed. */
    public interface TuAlbumMultipleListFragmentDelegate {
        void onTuAlbumMultipleListSelected(TuAlbumMultipleListFragment fragment, List<ImageSqlInfo> images);
    }

    private TuAlbumMultipleListFragmentDelegate delegate;
    private String skipAlbumName;
    private int maxSelection = 1;
    private AlbumSqlInfo selectedGroup;
    private final List<String> paths = new ArrayList<String>();
    private final List<String> albums = new ArrayList<String>();
    private ListView listView;

    public void setDelegate(TuAlbumMultipleListFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSkipAlbumName(String name) {
        skipAlbumName = name;
    }

    public void setMaxSelection(int max) {
        maxSelection = Math.max(1, max);
    }

    /** The album the picked images come from. */
    public void notifySelectedGroup(AlbumSqlInfo sql) {
        selectedGroup = sql;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);
        LinearLayout bar = new LinearLayout(getContext());
        TuSdkTextButton cancel = new TuSdkTextButton(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(TuAlbumMultipleListFragment.this).commitAllowingStateLoss();
            }
        });
        TuSdkTextButton done = new TuSdkTextButton(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // the album opened first is one of many: this lists every album's images, the ticked ones kept
        TuSdkTextButton all = new TuSdkTextButton(getContext());
        all.setText("All albums");
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> ticked = new ArrayList<String>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        ticked.add(paths.get(i));
                    }
                }
                loadImages(null);
                listView.clearChoices();
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                for (String path : ticked) {
                    listView.setItemChecked(paths.indexOf(path), true);
                }
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(all, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        loadImages(skipAlbumName);
        if (paths.isEmpty() && skipAlbumName != null) {
            loadImages(null);
        }
        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelection) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** Newest first; only the named album when a name is given. */
    private void loadImages(String albumName) {
        paths.clear();
        albums.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = albumName == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] args = albumName == null ? null : new String[]{albumName};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                    albums.add(cursor.getString(1));
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void confirm() {
        List<ImageSqlInfo> images = new ArrayList<ImageSqlInfo>();
        String album = null;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                ImageSqlInfo info = new ImageSqlInfo();
                info.path = paths.get(i);
                images.add(info);
                if (album == null) {
                    album = albums.get(i);
                }
            }
        }
        if (images.isEmpty()) {
            return;
        }
        AlbumSqlInfo group = new AlbumSqlInfo();
        group.title = album == null ? "" : album;
        notifySelectedGroup(group);
        if (delegate != null) {
            delegate.onTuAlbumMultipleListSelected(this, images);
        }
    }
}
