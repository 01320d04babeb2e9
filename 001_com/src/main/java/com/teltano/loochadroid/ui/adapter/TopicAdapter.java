package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Recycler list of theme rows read from a cursor, with an optional header. It binds and routes
 * taps the way ThemeListAdapter does for a ListView: share, praise, detail, and the top and
 * essence menu on a long press.
 */
public class TopicAdapter extends BaseCursorRecyclerViewAdapter<CacheTheme> implements View.OnClickListener,
        ThemeShareHelper.ThemeCountListener {

    private final int layoutId;
    private final boolean deletable;
    private ThemeTag themeTag;
    private String classifyId;
    private int role;
    private ShareDialogNew shareDialog;
    /**
     * Held weakly so the adapter does not keep the presenter alive after its owner is gone. Rows
     * do not call it yet: praise goes through ThemeShareHelper.FavoriteCountTask.
     */
    private WeakReference<IPresenter> presenter;

    public TopicAdapter(Context context, int layoutId, boolean deletable, String ignoreFlag) {
        super(context);
        this.layoutId = layoutId;
        this.deletable = deletable;
    }

    public void setPresenter(LoaderPresenter presenter) {
        this.presenter = new WeakReference<IPresenter>(presenter);
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setThemeTag(ThemeTag themeTag) {
        this.themeTag = themeTag;
    }

    /**
     * Role 1 (a master of the classify) gets the top and essence entries on a long press.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    public void setHeaderView(View view) {
        onLongPressView(view);
    }

    public ShareDialogNew getShareHelper() {
        return shareDialog;
    }

    @Override
    public CacheTheme createElement(Cursor cursor) {
        CacheTheme cacheTheme = new CacheTheme();
        cacheTheme.fromCursor(cursor);
        return cacheTheme;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        SimpleLoadableImageView photo;
        TextView content;
        TextView time;
        TextView praiseCount;
        TextView commentCount;
        TextView clickCount;
        ImageView deleteButton;

        TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        TopicViewHolder holder = new TopicViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.id_image1);
        holder.title = (TextView) view.findViewById(R.id.id_title);
        holder.content = (TextView) view.findViewById(R.id.id_content);
        holder.photo = (SimpleLoadableImageView) view.findViewById(R.id.id_photo);
        holder.praiseCount = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        holder.commentCount = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
        holder.clickCount = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
        holder.time = (TextView) view.findViewById(R.id.id_time);
        holder.deleteButton = (ImageView) view.findViewById(R.id.id_delete);
        holder.deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.findViewById(R.id.id_share_area).setOnClickListener(this);
        view.findViewById(R.id.id_praise_area).setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TopicViewHolder holder = (TopicViewHolder) viewHolder;
        CacheTheme cacheTheme = getItem(position);
        String title = cacheTheme.title;
        // Reset on every bind because rows are recycled; only pinned themes show the top tag.
        holder.thumbnail.setVisibility(View.INVISIBLE);
        if (cacheTheme.up == 1) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            // leading spaces leave room for the top tag icon
            title = "          " + title;
        }
        holder.title.setText(TextFormatUtil.format(title, context, true));
        if (!TextUtils.isEmpty(cacheTheme.image)) {
            holder.photo.load(cacheTheme.image);
        } else {
            holder.photo.setImageResource(R.drawable.ic_thumb_loading_default);
        }
        holder.content.setText(cacheTheme.desc);
        holder.time.setText(DateUtil.formatTimeAgoSpaced(context, cacheTheme.getTime(), false));
        // Zero or negative counts show as empty text.
        holder.praiseCount.setText(cacheTheme.getPraise() > 0 ? String.valueOf(cacheTheme.getPraise()) : "");
        holder.clickCount.setText(cacheTheme.getClick() > 0 ? String.valueOf(cacheTheme.getClick()) : "");
        holder.commentCount.setText(cacheTheme.getComment() > 0 ? String.valueOf(cacheTheme.getComment()) : "");
        // The click handlers read the row's theme back from these tags.
        holder.itemView.setTag(R.id.cache_element, cacheTheme);
        holder.itemView.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        holder.itemView.findViewById(R.id.id_share_area).setTag(R.id.cache_element, cacheTheme);
        holder.itemView.findViewById(R.id.id_praise_area).setTag(R.id.cache_element, cacheTheme);
    }

    @Override
    public void onClick(View v) {
        CacheTheme cacheTheme = (CacheTheme) v.getTag(R.id.cache_element);
        if (cacheTheme == null) {
            return;
        }
        if (v.getId() == R.id.id_share_area) {
            shareDialog = ThemeShareHelper.showShareDialog(context, cacheTheme, this);
        } else if (v.getId() == R.id.id_praise_area) {
            // An already praised theme sends no request. The list refreshes via setFavoriteCount.
            if (!cacheTheme.isPraised()) {
                new ThemeShareHelper.FavoriteCountTask(context, this).execute(cacheTheme.messageId, String.valueOf(cacheTheme.getPraise()));
            }
        } else {
            openDetail(cacheTheme);
        }
    }

    /**
     * Does nothing until setThemeTag has been called. Tag id 1 opens with _from 3, other tags with
     * _from 1 and type_detail 3.
     */
    private void openDetail(CacheTheme cacheTheme) {
        if (themeTag != null) {
            Intent intent = new Intent(context, ActCommonDetail.class);
            intent.putExtra("message_id", cacheTheme.messageId);
            if (themeTag.id == 1L) {
                intent.putExtra("_from", 3);
                if (TextUtils.equals(String.valueOf(cacheTheme.getTagId()), "23")) {
                    intent.putExtra("tag", false);
                    intent.putExtra("type_detail", 2);
                } else {
                    intent.putExtra("type_detail", 1);
                }
            } else {
                intent.putExtra("_from", 1);
                intent.putExtra("type_detail", 3);
            }
            CampusActivityManager.launchIntent(context, intent);
        }
    }

    @Override
    public boolean onItemLongClick(CacheTheme cacheTheme, Integer position) {
        if (cacheTheme == null) {
            return false;
        }
        ArrayList<Integer> actions = new ArrayList<Integer>();
        if (role == 1 && !LoochaNavigation.isAdVersion()) {
            actions.add(cacheTheme.up == 1 ? R.string.str_manager_set_theme_top_remove : R.string.str_manager_set_theme_top);
            actions.add(cacheTheme.best == 1 ? R.string.str_manager_set_theme_essence_remove : R.string.str_manager_set_theme_essence);
        }
        Intent intent = new Intent();
        // Classify id priority: the explicit classifyId, then a non-zero tag id, then "1".
        if (!TextUtils.isEmpty(classifyId)) {
            intent.putExtra("classify_id", classifyId);
        } else if (themeTag != null && themeTag.id != 0) {
            intent.putExtra("classify_id", String.valueOf(themeTag.id));
        } else {
            intent.putExtra("classify_id", "1");
        }
        intent.putExtra("cache_element", cacheTheme);
        EnumSet<AdminAction> enumSet = null;
        if (LoochaNavigation.isAdVersion()) {
            enumSet = EnumSet.noneOf(AdminAction.class);
            enumSet.add(cacheTheme.up == 1 ? AdminAction.SET_THEME_TOP_REMOVE : AdminAction.SET_THEME_TOP);
            enumSet.add(cacheTheme.best == 1 ? AdminAction.SET_THEME_ESSENCE_REMOVE : AdminAction.SET_THEME_ESSENCE);
        }
        if (actions.isEmpty() && enumSet == null) {
            return false;
        }
        AdminActionMenu.showMenu(context, actions, enumSet, null, intent);
        return true;
    }

    /**
     * The count itself is not stored. Re-binding reads fresh values from the cursor.
     */
    @Override
    public void setFavoriteCount(int count) {
        notifyDataSetChanged();
    }

    @Override
    public void setShareCount(int count) {
        notifyDataSetChanged();
    }
}
