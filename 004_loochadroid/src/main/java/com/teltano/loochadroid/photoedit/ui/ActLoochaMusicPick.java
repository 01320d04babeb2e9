/*
 * Shows a music picker built on one ListView that first lists folders and then the audio tracks of
 * a chosen folder. The directory adapter puts a fixed entry at row 0 ahead of the given files, and
 * it sends each tapped row's File (null for row 0) and position to the presenter's
 * changeDirectory. When this view's changeDirectory receives AudioInfo items, the list switches to
 * an AdapterMusicPick and a separate click listener that passes the tapped track to the
 * presenter's onItemSelected. Both adapters keep their contents when the list switches between
 * them, so showDirectory can bring the folder list back without refilling it. The back button runs
 * onBackPressed.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.IPresenterMusicPick;
import com.teltano.loochadroid.photoedit.presenter.impl.MusicPickPresenter;
import com.teltano.loochadroid.photoedit.view.IViewMusicPick;
import com.teltano.loochadroid.ui.adapter.AdapterMusicPick;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.AudioInfo;

import java.io.File;
import java.util.List;

public class ActLoochaMusicPick extends DLActFragmentBaseForPhotoEditor<IPresenterMusicPick<IViewMusicPick>> implements IViewMusicPick, View.OnClickListener {

    private ListView mListView;
    private View mBackView;
    /**
     * Created once in initView and reused every time showDirectory puts the folder list back on
     * screen.
     */
    private AdapterMusicDirectory mAdapterDirectory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_pick);
        initView();
        // The views and the directory adapter are built before the presenter is attached, so any
        // view callback made after this point finds them non-null.
        setPresenter(new MusicPickPresenter());
    }

    private void initView() {
        mBackView = findViewById(R.id.id_browser_back);
        mListView = (ListView) findViewById(R.id.id_loocha_base_list);
        mBackView.setOnClickListener(this);
        mAdapterDirectory = new AdapterMusicDirectory(that);
    }

    @Override
    public void showDirectory() {
        mListView.setAdapter(mAdapterDirectory);
        // The adapter is also the click listener, which undoes the track listener that
        // changeDirectory may have installed.
        mListView.setOnItemClickListener(mAdapterDirectory);
    }

    @Override
    public void setListData(List<File> list) {
        // Clearing and then adding replaces only the file rows; row 0 is not stored in the
        // adapter, so it stays in place.
        mAdapterDirectory.clear();
        mAdapterDirectory.addAll(list);
    }

    @Override
    public void changeDirectory(List<AudioInfo> infos) {
        // The track adapter is made on the first call only; later calls empty and refill the same
        // instance.
        if (mAdapterMusic == null) {
            mAdapterMusic = new AdapterMusicPick(that);
        }
        mAdapterMusic.clear();
        mAdapterMusic.addAll(infos);
        mListView.setAdapter(mAdapterMusic);
        // Switching the listener means taps now pick a track instead of opening a folder, until
        // showDirectory switches it back.
        mListView.setOnItemClickListener(mMusicClickListener);
        mListView.smoothScrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_browser_back: {
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Wraps the folder files with one synthetic row in front, so every adapter position is one
     * greater than its index in the underlying list.
     */
    class AdapterMusicDirectory extends ArrayAdapter<File> implements AdapterView.OnItemClickListener {

        public AdapterMusicDirectory(Context context) {
            super(context, R.layout.layout_music_pick_item, R.id.id_name);
        }

        @Override
        public int getCount() {
            // Reserves position 0 for the fixed entry; with 3 files the list shows 4 rows.
            return super.getCount() + 1;
        }

        @Override
        public File getItem(int position) {
            // Shifts positions back by one, so position 2 returns file index 1 and position 0
            // returns null.
            return position == 0 ? null : super.getItem(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_music_pick_item, null);
            }
            LoadableImageView imgAlbum = (LoadableImageView) convertView.findViewById(R.id.id_album);
            TextView tvName = (TextView) convertView.findViewById(R.id.id_name);
            TextView tvSuffix = (TextView) convertView.findViewById(R.id.id_suffix);
            TextView tvSize = (TextView) convertView.findViewById(R.id.id_size);
            ViewGroup vgContent = (ViewGroup) convertView.findViewById(R.id.id_content);

            File file = getItem(position);
            // The presenter receives the position as well as the file, because the file alone
            // cannot tell the row-0 entry apart from a null file row.
            int count = getPresenter().getFileCount(file, position);

            imgAlbum.setImageResource(R.drawable.ic_folder);
            // There are three row kinds: position 0 is the fixed header, a non-null file is a
            // folder with its path, and a null file at any later position is shown with the
            // parent-direction label.
            if (position == 0) {
                tvName.setText(getResources().getString(R.string.str_musics_newest) + " (" + count + ")");
                tvSuffix.setText("");
                tvName.setGravity(Gravity.CENTER_VERTICAL);
                vgContent.setVisibility(View.GONE);
            } else if (file != null) {
                tvName.setText(file.getName() + " (" + count + ")");
                tvSuffix.setText(file.getAbsolutePath());
                vgContent.setVisibility(View.VISIBLE);
            } else {
                tvName.setText(getResources().getString(R.string.str_parent_direction) + " (" + count + ")");
                tvSuffix.setText("");
                tvName.setGravity(Gravity.CENTER_VERTICAL);
                vgContent.setVisibility(View.GONE);
            }
            tvSize.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = getItem(position);
            // The presenter decides what the tap means from the file and the position; this
            // adapter does not change the list itself.
            getPresenter().changeDirectory(file, position);
        }
    }

    private AdapterMusicPick mAdapterMusic;
    private AdapterView.OnItemClickListener mMusicClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the AudioInfo in the track adapter, which is the one on screen while this
            // listener is installed.
            getPresenter().onItemSelected(mAdapterMusic.getItem(position));
        }
    };
}
