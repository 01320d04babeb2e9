package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IGroupSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupResultView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * My groups, each with a check box: the checked ones are the groups a share goes to.
 */
public class GroupSelectListView extends BaseLayout<IGroupSelectPresenter<GroupResultView>> implements GroupResultView {
    private final List<CacheGroup> groups = new ArrayList<CacheGroup>();
    private GroupAdapter adapter;

    public GroupSelectListView(Context context) {
        super(context);
        init(context);
    }

    public GroupSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ListView listView = new ListView(context);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPresenter(new GroupSelectPresenter());
    }

    /** The ids of the checked groups. */
    public List<String> getGroupIds() {
        return getPresenter().getGroupNames();
    }

    @Override
    public void showGroupList(List<CacheGroup> cacheGroupList, boolean clearList) {
        if (clearList) {
            groups.clear();
        }
        if (cacheGroupList != null) {
            groups.addAll(cacheGroupList);
        }
        adapter.notifyDataSetChanged();
    }

    private class GroupAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
            CacheGroup group = groups.get(position);
            box.setOnCheckedChangeListener(null);
            box.setText(group.getGroup() != null ? group.getGroup().name : null);
            box.setChecked(getGroupIds().contains(group.getGroup() != null ? group.getGroup().getId() : null));
            box.setTag(group);
            box.setOnCheckedChangeListener(this);
            return box;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getPresenter().setGroupSelection(isChecked, (CacheGroup) buttonView.getTag());
        }
    }
}
