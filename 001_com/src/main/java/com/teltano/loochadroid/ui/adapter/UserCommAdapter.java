package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of users: each shows its avatar, name and a short line (such as the distance). A click on
 * an avatar reaches the listener with the user's CacheUser as the view's id_cache_data tag.
 */
public class UserCommAdapter extends BaseAdapter {

    /** A user as the row shows it. */
    public interface UserItem {
        CacheUser getCacheUser();

        SpannableStringBuilder getUserName();

        SpannableStringBuilder getMsg();
    }

    /** A user met nearby. */
    public interface UserCommDisplayable extends UserItem {
    }

    private final Context context;
    private final List<UserItem> dataList = new ArrayList<UserItem>();
    private View.OnClickListener itemClickListener;

    public UserCommAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows users; with append they follow the ones shown, else they replace them.
     */
    public void setDataList(List<? extends UserItem> users, boolean append) {
        if (!append) {
            dataList.clear();
        }
        if (users != null) {
            dataList.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public UserItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            holder = new ItemHolder();
            holder.avatar = new UserAvatarView(context);
            holder.avatar.setId(R.id.id_avatar);
            int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
            item.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setSingleLine();
            item.addView(holder.name);
            holder.msg = new TextView(context);
            holder.msg.setSingleLine();
            item.addView(holder.msg);
            item.setTag(holder);
            convertView = item;
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        UserItem user = getItem(position);
        CacheUser cacheUser = user.getCacheUser();
        holder.avatar.setCacheUser(cacheUser);
        holder.avatar.setTag(R.id.id_cache_data, cacheUser);
        holder.avatar.setOnClickListener(itemClickListener);
        holder.name.setText(user.getUserName());
        SpannableStringBuilder msg = user.getMsg();
        holder.msg.setText(msg);
        holder.msg.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ItemHolder {
        UserAvatarView avatar;
        TextView name;
        TextView msg;
    }
}
