/*
 * Shows cover entries full screen in a ViewPager, one page per CoverInfo, filled by
 * CoverPeopleListPresenter through showCovers. Selecting the last page asks the presenter to
 * loadCover, so more pages can arrive as the user reaches the end. Tapping a page passes its
 * CoverInfo to showCover, and the history button calls clearCover. CoverAdapter keeps attached
 * page views by position and reports every page as POSITION_NONE, so each notifyDataSetChanged
 * rebuilds the pages from the current list.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CoverPeopleListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverView;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActCoverPeople extends ActSlidingBase<CoverPresenter<CoverView>> implements ViewPager.OnPageChangeListener, View.OnClickListener, CoverView {
    ViewPager viewPager;
    CoverAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setBodyLayout(R.layout.layout_cover_people);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);
        adapter = new CoverAdapter(this);
        viewPager.setAdapter(adapter);
        findViewById(R.id.id_history_cover).setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        setPresenter(new CoverPeopleListPresenter());
    }

    @Override
    public String getPageId() {
        return "P_19_1";
    }

    @Override
    public void showCovers(List<CoverInfo> covers, boolean append) {
        adapter.addCovers(covers, append);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        List<CoverInfo> coverInfos = adapter.getCoverInfos();
        // Loading is triggered on reaching the final loaded page; with 10 covers, selecting
        // position 9 calls loadCover.
        if (adapter != null && coverInfos!= null && position == coverInfos.size() - 1) {
            getPresenter().loadCover();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_history_cover:
                getPresenter().clearCover();
                break;
        }
    }

    class CoverAdapter extends PagerAdapter implements View.OnClickListener {
        Context context;
        List<CoverInfo> coverInfos;
        Queue<View> recycleQueue;
        /**
         * Keyed by position and holds only the attached pages. While attached, a page's view is
         * reused for that position and rebound with whatever cover now sits there.
         */
        SparseArray<View> viewCache;
        LayoutInflater inflater;

        public CoverAdapter(Context context) {
            this.context = context;
            coverInfos = new ArrayList<>();
            recycleQueue = new LinkedList<>();
            viewCache = new SparseArray<>();
            inflater = LayoutInflater.from(context);
        }

        public void addCovers(List<CoverInfo> items, boolean append) {
            if (items != null) {
                // Without append the previous covers are discarded before the new ones are added;
                // a null list changes nothing.
                if (!append) {
                    coverInfos.clear();
                }
                coverInfos.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return coverInfos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-instantiate every page after
            // notifyDataSetChanged, so covers added or replaced by addCovers show up on pages
            // already on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewCache.get(position);
            CoverViewHolder holder;
            // A fresh page gets its holder and click listener once; a cached page reuses both and
            // is only rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_cover_people_item, null);
                holder = new CoverViewHolder();
                holder.titleImage = (ImageView) view.findViewById(R.id.id_title_1);
                holder.dateText = (TextView) view.findViewById(R.id.id_date);
                holder.schoolText = (TextView) view.findViewById(R.id.id_school);
                holder.nameText = (TextView) view.findViewById(R.id.id_name);

                holder.avatarImage = (LoadableImageView) view.findViewById(R.id.id_avatar);
                holder.tagImage = (ImageView) view.findViewById(R.id.id_tag);
                view.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (CoverViewHolder) view.getTag();
            }
            CoverInfo coverInfo = coverInfos.get(position);
            // Only genders 1 and 2 set the title and tag images; any other value leaves whatever
            // the view already showed.
            switch (coverInfo.gender) {
                case 1:
                    holder.titleImage.setImageResource(R.drawable.cover_people_title_male);
                    holder.tagImage.setImageResource(R.drawable.cover_people_tag_male);
                    break;
                case 2:
                    holder.titleImage.setImageResource(R.drawable.cover_people_title_female);
                    holder.tagImage.setImageResource(R.drawable.cover_people_tag_female);
                    break;
            }
            // The date line is the formatted issue date followed by the cover_index string filled
            // with the issue number passed through toChineseWithoutLeadingYi.
            holder.dateText.setText(DateUtil.formatDateOnly(coverInfo.issueTime) + getString(R.string.cover_index, CommonTextUtils.toChineseWithoutLeadingYi(String.valueOf(coverInfo.issue))));
            holder.schoolText.setText(coverInfo.schoolName);
            holder.nameText.setText(coverInfo.name);
            holder.avatarImage.restore();
            holder.avatarImage.load(coverInfo.coverimg.src);
            // The bound cover is kept under its own key so onClick can pass it to the presenter.
            view.setTag(R.id.id_cache, coverInfo);
            viewCache.put(position, view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager and drops it from viewCache.
            View view = viewCache.get(position);
            // Positions with no cached view are ignored.
            if (view != null) {
                container.removeView(view);
                viewCache.remove(position);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void onClick(View v) {
            // Uses the cover bound to this page at its last instantiateItem.
            getPresenter().showCover((CoverInfo) v.getTag(R.id.id_cache));
        }

        public List<CoverInfo> getCoverInfos() {
            return coverInfos;
        }

        class CoverViewHolder {
            ImageView titleImage;
            TextView dateText, schoolText, nameText;
            LoadableImageView avatarImage;
            ImageView tagImage;
        }
    }
}
