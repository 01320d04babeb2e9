package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The campus photo wall: the pictures posted to the campus waterfall (its picture page), from
 * every school or only from the user's school, in a grid; a picture opens its poster's profile.
 */
public class PhotoWallControl extends RelativeLayout implements AdapterView.OnItemClickListener {

    private final GridView gridView;
    private final PhotoAdapter adapter = new PhotoAdapter();
    private Activity activity;
    private boolean localSchool;
    private boolean attached;

    public PhotoWallControl(Context context) {
        super(context);
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stored pictures change after a page is fetched (they are written in the background). */
    private final ContentObserver pictureObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            load(false);
        }
    };

    public void onAttachContext(Activity activity) {
        this.activity = activity;
        attached = true;
        getContext().getContentResolver().registerContentObserver(ContentUris2.waterfallQueryUri, true, pictureObserver);
    }

    /** Shows the pictures of the user's school only, or of every school, and loads them. */
    public void setLocalSchool(boolean localSchool) {
        this.localSchool = localSchool;
        load(true);
    }

    public GridView getGridView() {
        return gridView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
        attached = false;
        getContext().getContentResolver().unregisterContentObserver(pictureObserver);
    }

    private String getSchoolName() {
        CacheProfileStudent student = AppSession.getStudentProfile();
        return student == null ? null : student.getCollege();
    }

    /** Shows the stored pictures, after asking the server for the newest when fetch is set. */
    private void load(final boolean fetch) {
        final boolean local = localSchool;
        final String school = getSchoolName();
        new TaskUtils.AsyncTaskBase<Void, Void, List<CacheWaterfall>>() {
            @Override
            protected List<CacheWaterfall> doInBackground(Void... params) {
                if (fetch) {
                    try {
                        ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class)
                                .fetchNewsPage(null, CacheWaterfall.PAGE_TYPE_IMAGE, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String selection = "_type=?";
                String[] args = {String.valueOf(CacheWaterfall.PAGE_TYPE_IMAGE)};
                if (local) {
                    selection += " AND _publisher_school=?";
                    args = new String[]{args[0], school == null ? "" : school};
                }
                List<CacheWaterfall> items = new ArrayList<CacheWaterfall>();
                Cursor cursor = getContext().getContentResolver().query(ContentUris2.waterfallQueryUri, null, selection, args, "_time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        items.add(new CacheWaterfall(cursor));
                    }
                    cursor.close();
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<CacheWaterfall> items) {
                if (attached && local == localSchool && items != null) {
                    adapter.items = items;
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CacheWaterfall item = adapter.getItem(position);
        AvatarPresenterImpl.openProfile(activity != null ? activity : getContext(), item.getPublisher());
    }

    private class PhotoAdapter extends BaseAdapter {
        List<CacheWaterfall> items = new ArrayList<CacheWaterfall>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CacheWaterfall getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_photo_wall_grid_item, parent, false);
            }
            CacheWaterfall item = getItem(position);
            ((LoadableImageView) convertView.findViewById(R.id.id_campus_main_photo_wall_item)).load(item.getImage());
            convertView.findViewById(R.id.id_campus_main_photo_wall_play).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.id_campus_main_photo_wall_state)).setText(item.getTitle());
            return convertView;
        }
    }
}
