/*
 * Shows nearby users in a grid, each cell an avatar and a distance label, and opens a user's
 * simple profile when a cell is tapped. The presenter delivers the list through showNearbyUsers,
 * which swaps it into the adapter and refreshes the grid. Distance is computed on each bind from a
 * location stored in preferences when one exists, and otherwise comes from the distance string
 * sent with the user. That location is kept in a field that getDistanceTo reads.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyClassmatePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyClassmateView;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.ArrayList;

public class ActNearbyClassmateCluster extends ActSlidingBase<NearbyClassmatePresenter<NearbyClassmateView>> implements AdapterView.OnItemClickListener,NearbyClassmateView {

    NearbyAdapter adapter = null;
    GridView gridView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_nearby_person_list);
        setTitleResource(R.string.nearby_person);
        gridView = (GridView) findViewById(R.id.content);
        // Spacing and padding are given in dp and converted to pixels for the current screen.
        gridView.setHorizontalSpacing(CommonTextUtils.dpToPx(getApplicationContext(), 6));
        gridView.setVerticalSpacing(CommonTextUtils.dpToPx(getApplicationContext(),6));
        int padding = CommonTextUtils.dpToPx(getApplicationContext(), 8);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setOnItemClickListener(this);
        adapter = new NearbyAdapter();
        gridView.setAdapter(adapter);
        setPresenter(new UserCachePresenter());
    }

    @Override
    public void showNearbyUsers(ArrayList<UserNearBy> users) {
        // The adapter keeps the passed list itself, not a copy, so later changes to it show up on
        // the next redraw.
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    class NearbyAdapter extends BaseAdapter {

        private ArrayList<UserNearBy> users = new ArrayList<UserNearBy>();
        private java.util.List<View> itemViews = new ArrayList<>();

        public void setUsers(ArrayList<UserNearBy> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NearbyViewHolder holder;
            if (convertView == null) {
                holder = new NearbyViewHolder();
                convertView = LayoutInflater.from(ActNearbyClassmateCluster.this).inflate(R.layout.layout_nearby_people_item, null);
                holder.avatarView = (SimpleLoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.avatarView.setDefaultImage(R.drawable.ic_face_avatar);
                holder.avatarView.setBrokenImage(R.drawable.ic_face_avatar);
                holder.distanceView = (TextView) convertView.findViewById(R.id.id_distance);
                convertView.setTag(holder);
            } else {
                holder = (NearbyViewHolder) convertView.getTag();
            }
            UserNearBy user = users.get(position);
            holder.avatarView.load(user.avatar);
            int distanceNumber;
            int resource;
            // The location is reloaded from preferences for every cell and stored in the locator
            // field, which getDistanceTo uses, so it must be set before that call.
            locator = LocationInfo.loadFromPrefs();
            if (locator != null) {
                distanceNumber = (int) getDistanceTo(user);
            } else {
                // Without a stored location the sent value is used, and it must be a plain
                // integer, otherwise parseInt throws.
                distanceNumber = Integer.parseInt(user.distance);
            }
            // Values are metres: below 1000 they show as metres, otherwise integer division
            // truncates to whole kilometres, so 999 shows as 999 m and 2500 as 2 km.
            if (distanceNumber < 1000) {
                resource = R.string.distance_formate_m;
            } else {
                distanceNumber /= 1000;
                resource = R.string.distance_formate_km;
            }
            String distance = getString(resource, "" + distanceNumber);
            holder.distanceView.setText(distance);
            // The user is tagged on the view so the item click can read it back from the tapped
            // view.
            convertView.setTag(R.id.id_user, user);
            if (!itemViews.contains(convertView)) {
                itemViews.add(convertView);
            }
            return convertView;
        }


    }

    LocationInfo locator;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserNearBy user = (UserNearBy) view.getTag(R.id.id_user);
        if (user != null) {
            Intent profileIntent = new Intent(this, ActSimpleProfile.class);
            // The profile screen receives a CacheUser built from the id (as a string), the name
            // and the avatar.
            profileIntent.putExtra("cache_user", new CacheUser(String.valueOf(user.id), user.name, user.avatar));
            CampusActivityManager.launchIntent(this, profileIntent);
        }
    }

    class NearbyViewHolder {
        SimpleLoadableImageView avatarView;
        TextView distanceView;
    }

    double getDistanceTo(UserNearBy user) {
        // LatLng takes latitude first, so the user's y is used as latitude and x as longitude.
        return DistanceUtil.getDistance(locator.toLatLng(), new LatLng(ConvertUtil.stringToDouble(user.y), ConvertUtil.stringToDouble(user.x)));
    }
}
