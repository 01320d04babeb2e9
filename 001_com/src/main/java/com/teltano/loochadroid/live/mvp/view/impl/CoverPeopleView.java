package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover people page of the home tabs: the covers as a pager, as ActCoverPeople shows them.
 * Reaching the last page asks for more, a click opens the cover and the history button clears
 * them.
 */
public class CoverPeopleView extends BaseLayout<CoverPresenter<CoverView>> implements CoverView, ViewPager.OnPageChangeListener, View.OnClickListener {
    private final List<CoverInfo> coverInfos = new ArrayList<>();
    private final CoverAdapter adapter = new CoverAdapter();

    public CoverPeopleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_cover_people, this, true);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.id_history_cover).setOnClickListener(this);
        setPresenter(new CoverPeopleListPresenter());
    }

    @Override
    public void showCovers(List<CoverInfo> covers, boolean append) {
        if (covers != null) {
            if (!append) {
                coverInfos.clear();
            }
            coverInfos.addAll(covers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == coverInfos.size() - 1) {
            getPresenter().loadCover();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_history_cover) {
            getPresenter().clearCover();
        } else if (v.getTag(R.id.id_cache) instanceof CoverInfo) {
            getPresenter().showCover((CoverInfo) v.getTag(R.id.id_cache));
        }
    }

    class CoverAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return coverInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cover_people_item, container, false);
            CoverInfo coverInfo = coverInfos.get(position);
            ImageView titleImage = (ImageView) view.findViewById(R.id.id_title_1);
            ImageView tagImage = (ImageView) view.findViewById(R.id.id_tag);
            // Gender 1 and 2 pick the male and female artwork.
            if (coverInfo.gender == 1) {
                titleImage.setImageResource(R.drawable.cover_people_title_male);
                tagImage.setImageResource(R.drawable.cover_people_tag_male);
            } else if (coverInfo.gender == 2) {
                titleImage.setImageResource(R.drawable.cover_people_title_female);
                tagImage.setImageResource(R.drawable.cover_people_tag_female);
            }
            ((TextView) view.findViewById(R.id.id_date)).setText(DateUtil.formatDateOnly(coverInfo.issueTime)
                    + getResources().getString(R.string.cover_index, CommonTextUtils.toChineseWithoutLeadingYi(String.valueOf(coverInfo.issue))));
            ((TextView) view.findViewById(R.id.id_school)).setText(coverInfo.schoolName);
            ((TextView) view.findViewById(R.id.id_name)).setText(coverInfo.name);
            ((LoadableImageView) view.findViewById(R.id.id_avatar)).load(coverInfo.coverimg.src);
            view.setTag(R.id.id_cache, coverInfo);
            view.setOnClickListener(CoverPeopleView.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Covers may be replaced, so pages are rebuilt on each change.
            return POSITION_NONE;
        }
    }
}
