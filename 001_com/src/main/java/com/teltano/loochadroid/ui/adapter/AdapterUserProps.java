/*
 * Renders a user's owned props from a cursor into gift-item cells and handles taps on them.
 * bindItem reads the name, icon, type and count of each row. Gift rows load a cover image into a
 * GiftLoadableImageView. Other rows show the NetIconLoader drawable, dimmed when the count is zero
 * or below. The badge text and background are then chosen from the row's type. buildPropLabel
 * caches a text label with an inline icon for emo props. Taps only raise a toast for emo props,
 * and rows are reported as not selectable.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * The adapter of user props list on loocha
 */
public class AdapterUserProps extends AdapterCommodityProps {

    /**
     * Built once by buildPropLabel and then reused for every emo-prop row. It keeps the drawable
     * and text from the adapter's context.
     */
    private CharSequence propLabel;

    public AdapterUserProps(Context context) {
        super(context, R.layout.layout_gift_item);
    }

    @Override
    protected void bindItem(View view, PropItemHolder holder, Context context, Cursor cursor, int position) {
        view.setVisibility(View.VISIBLE);
        // Stores the row position on the cell under the indexPosition tag key.
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String iconSrc = cursor.getString(cursor.getColumnIndex("_icon_src"));
        long type = cursor.getLong(cursor.getColumnIndex("_type"));
        int count = cursor.getInt(cursor.getColumnIndex("_count"));

        // The cover falls back to _frame_src only when _cover_src is empty and _frame_src is not.
        // If both are empty, the empty value is still passed to load.
        if(Commodity.isGiftCommodtiy(type)) {
            String coverSrc = cursor.getString(cursor.getColumnIndex("_cover_src"));
            if (StringUtils.isEmpty(coverSrc)) {
                String animSrc =  cursor.getString(cursor.getColumnIndex("_frame_src"));
                if (!StringUtils.isEmpty(animSrc)) {
                    coverSrc = animSrc;
                }
            }
            ((GiftLoadableImageView)holder.image).setImageDrawable(null);
            ((GiftLoadableImageView)holder.image).load(coverSrc);
        } else {
            ((GiftLoadableImageView)holder.image).load((String) null);
            // Non-gift rows clear the loader source and show the drawable that
            // NetIconLoader returns for this name and icon.
            Drawable drawable = NetIconLoader.loadDrawable(name, iconSrc);
            // Owned props (count above 0) are fully opaque at 255. A count of 0 or less drops
            // alpha to 75 of 255, so the icon is drawn at about 29% opacity. A null drawable is
            // left as it is.
            if (count > 0 && drawable != null) {
                drawable.setAlpha(255);
            } else if (drawable != null){
                drawable.setAlpha(75);
            }
            ((GiftLoadableImageView)holder.image).setImageDrawable(drawable);
        }
        // The colour and compound drawables are reset on every bind because cells are recycled and
        // may carry state from another row.
        holder.name.setTextColor(Color.parseColor("#8a8a8a"));
        holder.name.setCompoundDrawables(null, null, null, null);
        holder.name.setText(name);

        if(Commodity.isSpecialCommodtiy(type)) {
            holder.specialIcon.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundResource(R.drawable.bg_buy_special);
        } else {
            holder.specialIcon.setVisibility(View.GONE);
            holder.badge.setBackgroundResource(R.drawable.bg_buy_normal);
        }

        // The type checks run in order, so a type that passes more than one Commodity predicate
        // takes the first matching branch.
        if (Commodity.isEmoPropsCommodtiy(type)) {
            holder.badge.setText(buildPropLabel());
        } else if(Commodity.isGiftCommodtiy(type)) {
            // Gifts always show a send count of at least 1. For example, a count of 0 becomes "1"
            // in the send_gift string.
            count = (count<=0)?1:count;
            holder.badge.setText(getContext().getString(R.string.send_gift, String.valueOf(count)));
        } else if (Commodity.isActivityPropsCommodtiy(type)) {
            // Activity props append the count to the name. For example, a name of "Flag" with
            // count 3 is shown as "Flagx3".
            holder.name.setText(name + "x" + count);
            holder.badge.setText(getContext().getString(R.string.activity_props));
        } else {
            holder.badge.setText(name);
        }
    }

    /**
     * The ImageSpan replaces the first two characters of str_prop with ic_prop, so that string
     * needs at least two characters or setSpan throws. Bounds are set to the intrinsic size
     * because ImageSpan draws using the drawable's bounds.
     */
    private CharSequence buildPropLabel() {
        if (propLabel == null) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_prop);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            SpannableString spannableString = new SpannableString(getContext().getString(R.string.str_prop));
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            propLabel = spannableString;
        }
        return propLabel;
    }

    /**
     * Moves the adapter's cursor to the tapped row. If there is no cursor or the position is out
     * of range, the tap is only logged. Otherwise, only emo-prop types produce the "prop in use"
     * toast.
     */
    @Override
    protected void onItemClick(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            Logger.warn("AdapterUserProps", "couldn't move cursor to position ", position);
        } else {
            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            if (Commodity.isEmoPropsCommodtiy(type)) {
                ToastUtil.show(AppContext.getInstance(), AppContext.getInstance().getString(R.string.prop_using), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Tells the base adapter that rows of this list never take a selected state.
     */
    @Override
    protected boolean isSelectable() {
        return false;
    }
}
