package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheLiveGift;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel of a live room: pages of up to eight gifts (two rows of four). A tap on a gift
 * asks the listener to send it (the room checks the sender's gold).
 */
public class LiveGiftsAdapter extends PagerAdapter implements View.OnClickListener {

    /** Sends the gift the user picked. */
    public interface GiftsAdapterListener {
        void onSendGift(CacheLiveGift gift);
    }

    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = COLUMNS * 2;

    private final Context context;
    private final List<CacheLiveGift> gifts = new ArrayList<CacheLiveGift>();
    private GiftsAdapterListener sendGiftListener;

    public LiveGiftsAdapter(Context context) {
        this.context = context;
    }

    public void setSendGiftListener(GiftsAdapterListener listener) {
        this.sendGiftListener = listener;
    }

    public void setGifts(List<CacheLiveGift> gifts, boolean paidOpen) {
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        notifyDataSetChanged();
    }

    /** Redraws the pages (for instance after the balance changed). */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int cellWidth = container.getWidth() > 0 ? container.getWidth() / COLUMNS
                : context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int iconSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
        int end = Math.min(gifts.size(), (page + 1) * PAGE_SIZE);
        for (int i = page * PAGE_SIZE; i < end; i++) {
            CacheLiveGift gift = gifts.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(gift.bitmap);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(context);
            name.setText(gift.name);
            name.setTextColor(Color.WHITE);
            cell.addView(name);
            TextView price = new TextView(context);
            price.setText(String.valueOf(gift.canPayPrice()));
            price.setTextColor(Color.LTGRAY);
            cell.addView(price);
            cell.setTag(gift);
            cell.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            grid.addView(cell, params);
        }
        container.addView(grid);
        return grid;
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
    public void onClick(View v) {
        if (sendGiftListener != null && v.isEnabled() && v.getTag() instanceof CacheLiveGift) {
            sendGiftListener.onSendGift((CacheLiveGift) v.getTag());
        }
    }
}
