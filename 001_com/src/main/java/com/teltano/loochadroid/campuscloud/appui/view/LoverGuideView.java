/*
 * Shows a guide step that lists suggested users in a grid with a checkbox on each. When the next
 * button is tapped, it passes the checked users' ids to the presenter's addIds. setLovers fills
 * the private adapter, which keeps the displayed users and the checked users in two lists.
 * Checkbox changes update the checked list. Tapping a cell opens the user space for the logged-in
 * user's own entry, and a simple profile for anyone else. Callers can append users with innerload
 * true, or replace the list with false.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class LoverGuideView extends BasePresenterLayout<IdListPresenter> {

    TextView promptOne;
    TextView promptTwo;
    GridView gridView;
    TextView nextButton;

    LoverAdapter adapter;

    public LoverGuideView(Context context, IdListPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guider_two, this);

        promptOne = (TextView) findViewById(R.id.id_prompt_1);
        promptTwo = (TextView) findViewById(R.id.id_prompt_2);
        gridView = (GridView) findViewById(R.id.id_popup_grid);
        nextButton = (TextView) findViewById(R.id.id_button_next);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(this);

        promptOne.setText(R.string.str_guide_lover_1);
        String strLabel = getResources().getString(R.string.str_guide_lover_2);
        SpannableStringBuilder stp = new SpannableStringBuilder(strLabel);
        // Characters 8 through 11 of the prompt get the accent color, because the end index 12 is
        // exclusive. The string resource must be at least 12 characters long, or setSpan throws.
        stp.setSpan(new ForegroundColorSpan(Color.parseColor("#02b8cd")), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptTwo.setText(stp);

        adapter = new LoverAdapter(context);
        gridView.setAdapter(adapter);
    }

    /**
     * With innerload false, the users and the selection are replaced. With true, the new users are
     * appended. A null list adds nothing, but the grid still refreshes.
     */
    public void setLovers(List<FirstSightLover> lovers, boolean innerload) {
        adapter.setItems(lovers, innerload);
        // Enlarge the grid once it holds more than two items
        if (adapter.getCount() > 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            // The height scales with screen width by 900/770. A 770-pixel screen gives 900 pixels,
            // and 1440 gives (int)(1440*900/770f) = 1683.
            params.height = (int) (LoochaApplication.getScreenWidth() * 900 * 1.0f / 770);
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_button_next) {
            // Sends the checked users' ids with the fixed value 3 to the presenter. Only the next
            // button is handled.
            getPresenter().addIds(3, adapter.getSelectedUserIds());
        }
    }

    /**
     * Keeps the users in display order in items and the checked users in selected. In this code,
     * items changes only in setItems, and selected changes only in setItems and the checkbox
     * callback.
     */
    private class LoverAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        Context context;
        List<FirstSightLover> items;
        List<FirstSightLover> selected;

        public LoverAdapter(Context context) {
            super();
            this.context = context;
            items = new ArrayList<>();
            selected = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated, its child views are cached in a ViewHolder kept as the row's
            // plain tag, and the listeners are attached once. Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_guide_live_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (SimpleLoadableImageView) convertView.findViewById(R.id.id_avatar);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_select_check);
                viewHolder.checkBox.setOnCheckedChangeListener(this);

                // The video marker is hidden but keeps its space, and the state text color is set
                // once, since this list uses the state view only for distance.
                convertView.findViewById(R.id.id_video_pic).setVisibility(View.INVISIBLE);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.id_state);
                viewHolder.stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolder.stateView.setTextColor(Color.parseColor("#aeaeae"));
                viewHolder.descView = (TextView) convertView.findViewById(R.id.id_desc);

                convertView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FirstSightLover element = (FirstSightLover) getItem(position);
            // A null entry leaves the row as it was last inflated or bound, and its checkbox keeps
            // its previous tag.
            if (element != null) {
                // parserAllPhotoUrls runs on every bind, before mCoverImg is read. The avatar is
                // loaded from the cover's thumbnail only when a cover exists.
                element.parserAllPhotoUrls();
                if (element.mCoverImg != null) {
                    viewHolder.avatar.load(element.mCoverImg.getThumbUrl());
                }
                String name = CommonTextUtils.truncateByWidth(element.name, 12, getResources().getString(R.string.one_char_with_three_dot), false);
                viewHolder.nameView.setText(name);
                // The distance is shown only when it is positive. A distance of zero or less hides
                // the state view, so it takes no space.
                viewHolder.stateView.setVisibility(View.GONE);
                if (element.distance > 0) {
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(ConvertUtil.getDistanceString(element.distance));
                }
                // The school line is hidden unless a school name is present, which also clears a
                // recycled row's old value.
                viewHolder.descView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(element.schoolName)) {
                    viewHolder.descView.setVisibility(View.VISIBLE);
                    viewHolder.descView.setText(element.schoolName);
                }

                // The tag is cleared before setChecked, so the listener ignores this programmatic
                // change. Only after that is the current user attached for real taps.
                viewHolder.checkBox.setTag(R.id.id_cache_element, null);
                viewHolder.checkBox.setChecked(selected.contains(element));
                viewHolder.checkBox.setTag(R.id.id_cache_element, element);
                convertView.setTag(R.id.id_cache_element, element);
            }
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FirstSightLover element = (FirstSightLover) buttonView.getTag(R.id.id_cache_element);
            if (element != null) {
                if (isChecked) {
                    if (!selected.contains(element)) {
                        selected.add(element);
                    }
                } else {
                    selected.remove(element);
                }
            }
        }

        /**
         * Each incoming user is also added to selected, so new users start checked. For example,
         * replacing with [a, b] and then appending [c] leaves all three selected unless the user
         * unchecked one in between.
         */
        public void setItems(List<FirstSightLover> items, boolean innerload) {
            if (!innerload) {
                this.items.clear();
                selected.clear();
            }
            if (items != null) {
                this.items.addAll(items);
                selected.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // Compares the user's id with the logged-in id using TextUtils.equals, which accepts
            // nulls. A match opens ActUserSpace with no extras. Any other user opens
            // ActSimpleProfile with a CacheUser built from that user's id, name and avatar under
            // cache_user.
            FirstSightLover lover = (FirstSightLover) v.getTag(R.id.id_cache_element);
            if (lover != null) {
                CacheUser user = new CacheUser(lover.userId, lover.name, lover.avatar);
                Intent intent = new Intent();
                if (TextUtils.equals(LoochaCookie.getLoochaUserId(), lover.userId)) {
                    intent.setClass(context, ActUserSpace.class);
                } else {
                    intent.setClass(context, ActSimpleProfile.class);
                    intent.putExtra("cache_user", user);
                }
                CampusActivityManager.launchIntent(context, intent);
            }
        }

        /**
         * Collects the userId strings of the selected users, in selection order.
         */
        public ArrayList<String> getSelectedUserIds() {
            ArrayList<String> userIds = new ArrayList<>();
            for (FirstSightLover element : selected) {
                userIds.add(element.userId);
            }
            return userIds;
        }

        class ViewHolder {
            SimpleLoadableImageView avatar;
            CheckBox checkBox;
            TextView nameView;
            TextView stateView;
            TextView descView;
        }
    }
}
