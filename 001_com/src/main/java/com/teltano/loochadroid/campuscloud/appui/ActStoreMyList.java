/*
 * Shows a list of liked gifts in a pull-to-refresh list, either the signed-in user's own list or,
 * when an "other_id" extra is present, another user's list under a profile header.
 * LikeGiftListPresenter pushes data back through the LikeGiftView callbacks. showLikeGifts feeds
 * the inner adapter, showStoreUser fills the header and showLikeCount toggles the empty image. The
 * header views and the adapter are created in createPullRefreshView, so those callbacks depend on
 * it having run. otherId is read there once and also decides how every gift row responds to taps.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LikeGiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LikeGiftListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LikeGiftView;
import com.teltano.loochadroid.model.server.campus.LikeGift;
import com.teltano.loochadroid.model.server.campus.StoreUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActStoreMyList extends ActSlidingPullToRefreshListView<LikeGiftPresenter<LikeGiftView>, ListView> implements View.OnClickListener,
        LikeGiftView {

    /**
     * Header views. They are only inflated by bindHeader, so they stay null when no "other_id"
     * extra was passed.
     */
    private UserAvatarView avatarView;
    private TextView nameView;
    private ImageView genderView;
    private TextView descView;
    private Button remindButton;

    /**
     * User id from the launching intent; non-null means another user's list is being viewed.
     */
    private String otherId;

    GiftListAdapter giftAdapter;
    private ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_gift_store_list);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setPresenter(new LikeGiftListPresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling from the list end is enabled, so new data arrives by loading more at the
        // bottom rather than pulling down from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    /**
     * The visibility argument (for example View.VISIBLE or View.GONE) is applied as-is to the
     * empty-list image.
     */
    @Override
    public void showLikeCount(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        Intent data = getIntent();
        if (data != null)
            otherId = data.getStringExtra("other_id");
        if (otherId != null) {
            bindHeader(pullToRefreshListView);
        }
        // A transparent divider with zero height removes the gaps between rows.
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        emptyView = (ImageView) findViewById(R.id.id_empty_view);
        giftAdapter = new GiftListAdapter(this);
        pullToRefreshListView.getRefreshableView().setAdapter(giftAdapter);
        return pullToRefreshListView;
    }

    private void bindHeader(PullToRefreshListView pullToRefreshListView) {
        // The header is inflated without a parent and then added with addHeaderView, so it scrolls
        // with the list.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_gift_list_head, null);
        avatarView = (UserAvatarView) headView.findViewById(R.id.id_avatar);
        nameView = (TextView) headView.findViewById(R.id.id_name);
        genderView = (ImageView) headView.findViewById(R.id.id_gender);
        descView = (TextView) headView.findViewById(R.id.id_description);
        remindButton = (Button) headView.findViewById(R.id.id_remind);
        // The remind button reports to this activity's onClick.
        remindButton.setOnClickListener(this);
        pullToRefreshListView.getRefreshableView().addHeaderView(headView);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_store_gift_list;
    }

    @Override
    public void onThemeChanged(int theme) {
        super.onThemeChanged(theme);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_remind:
                break;
        }
    }

    @Override
    public void showLikeGifts(List<LikeGift> gifts, boolean refresh) {
        if (giftAdapter != null) {
            giftAdapter.setGifts(gifts, refresh);
        }
    }

    @Override
    public void showStoreUser(StoreUser user) {
        // The numeric user id is turned into a string so the user can be wrapped in a CacheUser
        // for the avatar and display name.
        CacheUser cacheUser = new CacheUser(String.valueOf(user.id), user.name, user.avatar);
        avatarView.setCacheUser(cacheUser);
        nameView.setText(cacheUser.getDisplayName());
        descView.setText(user.school);
        // The title switches from the generic gift-list title to the other user's list title once
        // their profile is known.
        setTitleResource(R.string.str_ta_love_gift_list);
        // A gender value of "2" sets the girl icon. Any other value leaves the header image
        // unchanged.
        if (TextUtils.equals(user.gender, String.valueOf(2))) {
            genderView.setImageResource(R.drawable.ic_girl_red);
        }
    }

    /**
     * The adapter holds its own gift list. It acts as the row click and long-click listener and
     * reads the clicked gift back from the view tag R.id.child.
     */
    private class GiftListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        List<LikeGift> gifts;

        public GiftListAdapter(Context context) {
            this.context = context;
            this.gifts = new ArrayList<>();
        }


        /**
         * When refresh is true, the incoming orders are appended to the current gifts. When it is
         * false, the list is cleared first and a null orders list leaves it empty.
         */
        public void setGifts(List<LikeGift> orders, boolean refresh) {
            if (refresh) {
                this.gifts.addAll(orders);
            } else {
                this.gifts.clear();
                if (orders != null)
                    this.gifts.addAll(orders);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id. No stable id is taken from the gift.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            GiftViewHolder viewHolder;
            // Listeners are attached only when a row view is first inflated. Since otherId does
            // not change after setup, recycled rows keep the right behaviour.
            if (convertView == null) {
                viewHolder = new GiftViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_gift_store_list_item, null);
                viewHolder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_order_logo);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_order_name);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.id_order_date);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.id_order_type);
                viewHolder.payView = (TextView) convertView.findViewById(R.id.id_order_pay);
                viewHolder.linkView = (ImageView) convertView.findViewById(R.id.id_order_link);
                viewHolder.sendButton = (Button) convertView.findViewById(R.id.id_send);
                convertView.setTag(viewHolder);
                if (otherId != null) {
                    // viewing another user's list: show the send button instead of the link
                    viewHolder.linkView.setVisibility(View.INVISIBLE);
                    viewHolder.sendButton.setVisibility(View.VISIBLE);
                    viewHolder.sendButton.setOnClickListener(this);
                } else {
                    // In the user's own list the whole row takes taps and long presses, and there
                    // is no send button.
                    convertView.setOnLongClickListener(this);
                    convertView.setOnClickListener(this);
                }
            } else {
                viewHolder = (GiftViewHolder) convertView.getTag();
            }
            LikeGift item = gifts.get(pos);
            if (item != null) {
                // Row content is rebound every time because the view may be a recycled row showing
                // an earlier gift.
                viewHolder.logoView.load(item.product.icon);
                viewHolder.nameView.setText(item.product.name);
                viewHolder.dateView.setText(DateUtil.formatWithPatternCached(item.time, "yyyy-MM-dd"));
                viewHolder.typeView.setText(context.getString(R.string.praised));
                if (item.product.price != null) {
                    // The price is cut to an int, then widened to long for formatCurrency. For
                    // example, a price of 12 becomes 12L and is put into the str_order_price
                    // string.
                    viewHolder.payView.setText(context.getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) item.product.price.intValue())));
                } else {
                    viewHolder.payView.setText("");
                }
                // Both the row and its send button carry the gift under R.id.child, so whichever
                // view was clicked can find it in onClick or onLongClick.
                convertView.setTag(R.id.child, item);
                viewHolder.sendButton.setTag(R.id.child, item);
            }
            return convertView;

        }

        @Override
        public boolean onLongClick(View view) {
            boolean ret = false;
            LikeGift item = (LikeGift) view.getTag(R.id.child);
            if (item != null) {
                getPresenter().showLikeGift(item);
                ret = true;
            }
            return ret;
        }

        @Override
        public void onClick(View view) {
            LikeGift item = (LikeGift) view.getTag(R.id.child);
            if (item != null && !TextUtils.isEmpty(item.product.link)) {
                getPresenter().likeGift(item.product.link);
            }
        }

        /**
         * Holds the row's child views so that findViewById runs only once per inflated row.
         */
        private class GiftViewHolder {
            LoadableImageView logoView;
            TextView nameView;
            TextView dateView;
            TextView typeView;
            TextView payView;
            ImageView linkView;
            Button sendButton;
        }
    }
}
