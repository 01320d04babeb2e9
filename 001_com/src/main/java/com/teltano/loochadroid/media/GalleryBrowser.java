package com.teltano.loochadroid.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through pictures one at a time: the files given as "cacheFileList", from "pic_index". A
 * file on the device shows from there, any other from its address; a tap on a picture closes the
 * browser. A gallery of its own sets items and refreshes the adapter.
 */
public class GalleryBrowser extends Activity implements View.OnClickListener {

    protected Handler handler = new Handler();
    protected ViewPager pager;
    protected List<CacheFile> items;
    protected GalleryAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        items = (ArrayList<CacheFile>) getIntent().getSerializableExtra("cacheFileList");
        if (items == null) {
            items = new ArrayList<CacheFile>();
        }
        pager = (ViewPager) findViewById(R.id.id_gallery_pager);
        adapter = new GalleryAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("pic_index", 0));
    }

    protected int getLayoutId() {
        return R.layout.layout_image_pager;
    }

    /** The number of pictures shown. */
    protected int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_gallery_image) {
            finish();
        }
    }

    public class GalleryAdapter extends PagerAdapter {

        /** Shows the items again after they changed. */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return GalleryBrowser.this.getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LoadableImageView imageView = new LoadableImageView(GalleryBrowser.this);
            imageView.setId(R.id.id_gallery_image);
            imageView.setOnClickListener(GalleryBrowser.this);
            CacheFile file = items.get(position);
            String localPath = file.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                imageView.loadFromFile(new File(localPath));
            } else {
                imageView.load(file.getUri());
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
