/*
 * Shows a guide step that lists live rooms in a grid with a checkbox on each. When the complete
 * button is tapped, it passes the user ids of the rooms still checked to the presenter through
 * setIds. setLiveList fills the private adapter, which keeps the displayed rooms and the checked
 * rooms in two lists. Checkbox changes update the checked list, and tapping a cell opens that
 * room's live page by room id. Callers can append a page of rooms with innerload true, or replace
 * the content with false.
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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveGuideView extends BasePresenterLayout<IdListPresenter> {

    TextView promptOne;
    TextView promptTwo;
    GridView gridView;
    TextView nextButton;

    LiveAdapter adapter;

    public LiveGuideView(Context context, IdListPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_guider_two, this);

        promptOne = (TextView) findViewById(R.id.id_prompt_1);
        promptTwo = (TextView) findViewById(R.id.id_prompt_2);
        gridView = (GridView) findViewById(R.id.id_popup_grid);
        nextButton = (TextView) findViewById(R.id.id_button_next);
        nextButton.setText(R.string.complete);
        nextButton.setOnClickListener(this);

        promptOne.setText(R.string.str_guide_live_1);
        String strLabel = getResources().getString(R.string.str_guide_live_2);
        SpannableStringBuilder stp = new SpannableStringBuilder(strLabel);
        // Characters 9 through 12 of the prompt get the accent color, because the end index 13 is
        // exclusive. The string resource must be at least 13 characters long, or setSpan throws.
        stp.setSpan(new ForegroundColorSpan(Color.parseColor("#02b8cd")), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptTwo.setText(stp);

        adapter = new LiveAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled. The ids sent are the rooms checked at the moment of the
        // tap.
        if (v.getId() == R.id.id_button_next) {
            getPresenter().setIds(adapter.getSelectedIds());
        }
    }

    /**
     * With innerload false, the rooms and the selection are replaced. With true, the new rooms are
     * appended. A null list adds nothing, but the grid still refreshes.
     */
    public void setLiveList(List<VideoRoomElement> elements, boolean innerload) {
        adapter.setItems(elements, innerload);
        // Enlarge the grid once it holds more than two items
        if (adapter.getCount() > 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            // The height scales with screen width by 900/770. A 770-pixel-wide screen gives 900
            // pixels, and 1080 gives (int)(1080*900/770f) = 1262.
            params.height = (int) (LoochaApplication.getScreenWidth() * 900 * 1.0f / 770);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the rooms in display order in items and the checked rooms in selected. In this code,
     * items changes only in setItems, and selected changes only in setItems and the checkbox
     * callback.
     */
    private class LiveAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        Context context;
        List<VideoRoomElement> items;
        List<VideoRoomElement> selected;

        public LiveAdapter(Context context) {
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
            // plain tag, and the listeners are attached once. Recycled rows reuse that holder and
            // keep their listeners.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_guide_live_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (SimpleLoadableImageView) convertView.findViewById(R.id.id_avatar);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_select_check);
                viewHolder.checkBox.setOnCheckedChangeListener(this);

                // The video marker is made visible on every row of this list.
                convertView.findViewById(R.id.id_video_pic).setVisibility(View.VISIBLE);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.id_state);
                viewHolder.stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.id_desc);

                convertView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field below is rewritten on each bind, so a recycled row does not keep the
            // previous room's avatar, state or subtitle.
            VideoRoomElement element = (VideoRoomElement) getItem(position);
            // The avatar is loaded only for a non-empty URI; otherwise the image view is
            // cleared.
            if (!TextUtils.isEmpty(element.getSyncFileUri())) {
                viewHolder.avatar.load(element.getSyncFileUri());
            } else {
                viewHolder.avatar.setImageDrawable(null);
            }
            // The user name goes through CommonTextUtils.truncateByWidth with 12 as the width
            // limit and the resource's ellipsis string as the suffix.
            String name = CommonTextUtils.truncateByWidth(element.userName, 12, getResources().getString(R.string.one_char_with_three_dot), false);
            viewHolder.nameView.setText(name);
            // State 1 shows live, 2 shows preview, and 4 and 8 both show replay. Any other value
            // clears the state view.
            switch (element.state) {
                case 1: {
                    viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_liveon, 0, 0, 0);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.theme_color_title_bar));
                    viewHolder.stateView.setText(R.string.str_campus_live_onplay);
                }
                break;
                case 2: {
                    viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_pre, 0, 0, 0);
                    viewHolder.stateView.setText(R.string.str_live_pre);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.color_live_state_pre));
                }
                break;
                case 4:case 8: {
                    viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_replay, 0, 0, 0);
                    viewHolder.stateView.setText(R.string.str_live_replay);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.color_live_state_replay));
                }
                break;
                default: {
                    viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.stateView.setText("");
                }
                break;
            }
            // An empty subtitle sets blank text rather than leaving the recycled row's old
            // subtitle in place.
            if (!TextUtils.isEmpty(element.getSubtitle())) {
                viewHolder.descView.setText(element.getSubtitle());
            } else {
                viewHolder.descView.setText("");
            }
            // The tag is cleared before setChecked, so the listener finds no element and ignores
            // this programmatic change on a recycled row. Only after that is the current room
            // attached for real taps.
            viewHolder.checkBox.setTag(R.id.id_cache_element, null);
            viewHolder.checkBox.setChecked(selected.contains(element));
            viewHolder.checkBox.setTag(R.id.id_cache_element, element);
            // The row itself is tagged as well, so the row click handler can find the room to
            // open.
            convertView.setTag(R.id.id_cache_element, element);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VideoRoomElement element = (VideoRoomElement) buttonView.getTag(R.id.id_cache_element);
            if (element != null) {
                if (isChecked) {
                    selected.add(element);
                } else {
                    selected.remove(element);
                }
            }
        }

        /**
         * Each incoming room is also added to selected, so new rooms start checked. For example,
         * replacing with [a, b] and then appending [c] gives items [a, b, c], all selected unless
         * the user unchecked one in between.
         */
        public void setItems(List<VideoRoomElement> items, boolean innerload) {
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
            // Opens ActCampusLivePre with the room id passed as a string extra under room_id. A
            // row with no element tag does nothing.
            VideoRoomElement element = (VideoRoomElement) v.getTag(R.id.id_cache_element);
            if (element != null) {
                Intent intent = new Intent(getContext(), ActCampusLivePre.class);
                intent.putExtra("room_id", String.valueOf(element.roomId));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }

        /**
         * Converts each selected room's userId to a Long with ConvertUtil.stringToLong, in
         * selection order. Two selected rooms with the same user add that id twice.
         */
        public IdList getSelectedIds() {
            IdList idsList = new IdList();
            for (VideoRoomElement element : selected) {
                idsList.ids.add(Long.valueOf(ConvertUtil.stringToLong(element.userId)));
            }
            return idsList;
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
