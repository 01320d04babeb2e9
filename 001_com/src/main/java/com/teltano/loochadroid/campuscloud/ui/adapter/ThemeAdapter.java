/*
 * Binds cached themes from a cursor into rows with a formatted title, an optional photo and a
 * summary line, and opens a detail screen or an admin menu for the tapped row. newView builds the
 * holder and wires both click and long-click on the row. bindView reads a CacheTheme from the
 * cursor and tags it on the row, and both click handlers read that tag back. The detail launch
 * depends on the tag given to setThemeTag and the mode given to changeCursorAndMode; until a theme
 * tag is set, taps open nothing.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.EnumSet;

public class ThemeAdapter extends CacheElementAdapter<CacheTheme> implements View.OnClickListener{

    private ThemeTag themeTag;
    /**
     * Used only when themeTag.id is not 1. A mode of 1 opens the detail screen with _from 2, and
     * any other value opens it with _from 1.
     */
    private int mode;

    public ThemeAdapter(Context context, int itemLayout) {
        super(context, itemLayout);
    }

    /**
     * Swaps the cursor and records the mode in one call, so later taps use the mode that matches
     * the new data.
     */
    public void changeCursorAndMode(Cursor cursor, int mode){
        super.changeCursor(cursor);
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.itemView = view;
        holder.titleView = (TextView) view.findViewById(R.id.id_title);
        holder.contentView = (TextView) view.findViewById(R.id.id_content);
        holder.photoView = (LoadableImageView) view.findViewById(R.id.id_photo);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CacheTheme cacheTheme = new CacheTheme();
        cacheTheme.fromCursor(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(TextFormatUtil.format(cacheTheme.title,context,true));
        // An empty image hides the photo view. Visibility is set in both branches because a
        // recycled row may have shown a photo before.
        if(!TextUtils.isEmpty(cacheTheme.image)){
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.load(cacheTheme.image);
        }else {
            holder.photoView.setVisibility(View.GONE);
        }

        // The summary line reads name, elapsed time and visit count separated by " | ", and an
        // empty name is replaced by the anonymous label.
        String name = TextUtils.isEmpty(cacheTheme.name)?context.getString(R.string.anonymous):cacheTheme.name;
        String timeAgo = DateUtil.formatTimeAgoSpaced(context,cacheTheme.getTime(),false);
        String comboNum = context.getString(R.string.topic_visit_count,cacheTheme.getClick());
        StringBuffer stringBuffer = new StringBuffer(name).append(" | ").append(timeAgo).append(" | ").append(comboNum);
        holder.contentView.setText(stringBuffer.toString());

        // Both tags are refreshed on every bind; onClick and the long-click path read the theme
        // back from cache_element.
        holder.itemView.setTag(R.id.cache_element, cacheTheme);
        holder.itemView.setTag(R.id.position, cursor.getPosition());
    }


    @Override
    public void onClick(View v) {
        CacheTheme cacheTheme = (CacheTheme) v.getTag(R.id.cache_element);
        openThemeDetail(cacheTheme);
    }

    @Override
    public boolean onItemLongClick(CacheTheme cacheTheme, Integer itemData) {

        // A theme without a message id gets no menu, and returning false reports the long click as
        // not handled.
        if(cacheTheme == null || TextUtils.isEmpty(cacheTheme.messageId)) return false;

        EnumSet<AdminAction> adminActions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE,
                AdminAction.USER_FORBID,
                AdminAction.ACCOUNT_FORBID,
                AdminAction.FUNCTION_FORBID);

        // When the menu has actions, it is shown with an intent carrying type 1 and a
        // CacheThemeDetail built from the theme's message id and author id.
        if(adminActions != null){
            Intent intent = new Intent();
            CacheThemeDetail cacheThemeDetail = new CacheThemeDetail();
            cacheThemeDetail.setMessage_id(cacheTheme.messageId);
            cacheThemeDetail.getPublisher().publisher_id = cacheTheme.userId;
            intent.putExtra("cache_element",cacheThemeDetail);
            intent.putExtra("type",1);
            AdminActionMenu.showMenu(mContext,null,adminActions,null,intent);
            return true;
        }
        return false;
    }

    private void openThemeDetail(CacheTheme cacheTheme){

        // For tag id 1, _from is 3, and type_detail is 1 for classify "1", 2 for classify "23",
        // and absent for any other classify. Any other tag gets type_detail 3 and a _from chosen
        // by mode.
        if(themeTag == null || cacheTheme == null) return;

        Intent commonDetail = new Intent(mContext,ActCommonDetail.class);
        commonDetail.putExtra("message_id", cacheTheme.messageId);
        if(themeTag.id == 1){
            commonDetail.putExtra("_from", 3);
            if(TextUtils.equals(cacheTheme.classifyId,"1")){
                commonDetail.putExtra("type_detail", 1);
            }else if(TextUtils.equals(cacheTheme.classifyId,"23")){
                commonDetail.putExtra("type_detail", 2);
            }
        }else{
            if(mode == 1){
                commonDetail.putExtra("_from" ,2);
            }else{
                commonDetail.putExtra("_from" ,1);
            }
            commonDetail.putExtra("type_detail", 3);
        }
        CampusActivityManager.launchIntent(mContext,commonDetail);
    }

    public void setThemeTag(ThemeTag themeTag) {
        this.themeTag = themeTag;
    }

    static class ViewHolder{
        View itemView;
        TextView titleView;
        TextView contentView;

        LoadableImageView photoView;
    }
}
