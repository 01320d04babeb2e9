package com.teltano.loochadroid.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.circle.presenter.CircleMemberContract;
import com.teltano.loochadroid.circle.presenter2.CircleMemberPresenter;
import com.teltano.loochadroid.circle.view.CircleMemberView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a circle, managers first. In chat mode ("is_chat") members are picked for a
 * mention and returned with the title action; otherwise a tap opens the member and the owner
 * removes a member with a long press.
 */
public class ActCircleMembers extends ActCirclePullToRefreshBase<CircleMemberContract<CircleMemberView>, ListView>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CircleMemberView {
    MemberAdapter adapter;
    boolean chatMode;
    String ownerId;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        adapter = new MemberAdapter(this);
        ListView listView = refreshView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        ((EditText) findViewById(R.id.id_search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getPresenter().setSearchKeyword(s.toString());
            }
        });
        return refreshView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_circle_members;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_circle_members);
        setPresenter(new CircleMemberPresenter());
    }

    @Override
    public void setChatMode(boolean isChat) {
        chatMode = isChat;
        if (isChat) {
            addPopupTextItem(R.id.id_confirm, getString(R.string.string_campus_confirm));
        }
    }

    @Override
    public void onItemSelected(int resId) {
        if (resId == R.id.id_confirm) {
            ArrayList<CacheUser> users = new ArrayList<CacheUser>();
            for (GroupMemberEntry member : adapter.selected) {
                users.add(toUser(member));
            }
            getPresenter().returnSelectedUsers(users);
        } else {
            super.onItemSelected(resId);
        }
    }

    @Override
    public void showMembers(List<GroupMemberEntry> admins, List<GroupMemberEntry> members, String ownerId, List<String> adminIds) {
        this.ownerId = ownerId;
        adapter.members.clear();
        adapter.members.addAll(admins);
        adapter.members.addAll(members);
        adapter.adminCount = admins.size();
        adapter.notifyDataSetChanged();
    }

    private static CacheUser toUser(GroupMemberEntry member) {
        return new CacheUser(member.userId, member.name, member.avatar);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMemberEntry member = (GroupMemberEntry) parent.getItemAtPosition(position);
        if (member == null) {
            return;
        }
        if (chatMode) {
            if (!adapter.selected.remove(member)) {
                adapter.selected.add(member);
            }
            adapter.notifyDataSetChanged();
        } else {
            getPresenter().openUserProfile(toUser(member));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final GroupMemberEntry member = (GroupMemberEntry) parent.getItemAtPosition(position);
        // Only the owner removes members, and not himself.
        if (chatMode || member == null || !TextUtils.equals(ownerId, LoochaCookie.getLoochaUserId())
                || TextUtils.equals(member.userId, ownerId)) {
            return false;
        }
        CustomDialog dialog = new CustomDialog.Builder(this).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresenter().deleteMember(member);
            }
        }).setTextContent(getString(R.string.str_circle_member_delete_tip, member.name)).setNegativeButtonRes(R.string.cancel, null).build();
        dialog.show();
        return true;
    }

    private class MemberAdapter extends BaseAdapter {
        Context context;
        List<GroupMemberEntry> members = new ArrayList<GroupMemberEntry>();
        List<GroupMemberEntry> selected = new ArrayList<GroupMemberEntry>();
        int adminCount;

        MemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_member_item, null);
            }
            GroupMemberEntry member = members.get(position);
            ((LoadableImageView) convertView.findViewById(R.id.id_avatar)).load(member.avatar);
            ((TextView) convertView.findViewById(R.id.id_name)).setText(member.name);
            convertView.findViewById(R.id.id_manager).setVisibility(position < adminCount ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.id_check).setVisibility(selected.contains(member) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
