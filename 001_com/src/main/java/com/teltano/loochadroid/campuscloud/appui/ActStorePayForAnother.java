/*
 * Screen for buying a store gift for another user. It shows the order, its total price and the
 * chosen recipients. StoreOrderPayPresenter drives it through the OrderUserView callbacks:
 * showOrder fills the gift details and showUsers fills the recipient row. The send button and the
 * select area are handed to the presenter, and sending is first blocked when no recipient has been
 * chosen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileUploadPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StoreOrderPayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderUserView;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreProduct;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.AutoWidthHorizontalListView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActStorePayForAnother extends ActSlidingBase<FileUploadPresenter2<OrderUserView>>
        implements View.OnClickListener, OrderUserView {
    /**
     * Recipient list adapter borrowed from ActFillAddressStore. This activity is both its context
     * and its callback.
     */
    private ActFillAddressStore.FriendAdapter friendAdapter;
    private Button sendButton;
    private ViewGroup selectLayout;
    private TextView timeView;
    private TextView nameView;
    private LoadableImageView giftImage;
    private TextView descView;
    private TextView newPriceView;
    private AutoWidthHorizontalListView imageList;
    private TextView giftNameView;
    private TextView friendsView;
    private UserAvatarView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_store_pay_for_another);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        sendButton = (Button) findViewById(R.id.id_send_2);
        selectLayout = (ViewGroup) findViewById(R.id.id_layout_select);
        giftNameView = (TextView) findViewById(R.id.id_gift_name);
        timeView = (TextView) findViewById(R.id.id_time);
        nameView = (TextView) findViewById(R.id.id_name);
        giftImage = (LoadableImageView) findViewById(R.id.id_gift_avatar);
        descView = (TextView) findViewById(R.id.id_gift_desc);
        newPriceView = (TextView) findViewById(R.id.id_gift_new_price);

        imageList = (AutoWidthHorizontalListView) findViewById(R.id.id_image_list);
        // The adapter must be attached before showUsers can replace its contents.
        friendAdapter = new ActFillAddressStore.FriendAdapter(this, this);
        imageList.setAdapter(friendAdapter);
        sendButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        setPresenter(new StoreOrderPayPresenter());
        friendsView = (TextView) findViewById(R.id.id_friends);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
    }

    @Override
    public void showUsers(List<CacheUser> users) {
        friendAdapter.replaceFriends(users);
        avatarView.setCacheUser(users.get(0));
        friendsView.setText(users.get(0).getDisplayName());
    }

    @Override
    public void showOrder(PreOrderInfo preOrderInfo) {
        StoreProduct product = preOrderInfo.product;
        giftImage.load(product.icon);
        descView.setText(product.message);
        setTitleText(product.name);
        if (product.price != null) {
            // Total price = unit price × count, worked out as an int and then widened to long. For
            // example, a price of 15 with a count of 2 gives 30 for formatCurrency.
            newPriceView.setText(getResources().getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) (product.price.intValue() * preOrderInfo.count))));
        }
        giftNameView.setText(product.name);
        // The sender's name comes from the signed-in user's stored profile, not from the order.
        nameView.setText(CampusSettings.getSelfProfile().name);
        timeView.setText(DateUtil.formatWithPatternCached(preOrderInfo.time, "yyyy-MM-dd"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Send goes on to the presenter's cancel() only after the recipient check passes.
            case R.id.id_send_2:
                if (hasFriendsSelected())
                    getPresenter().cancel();
                break;
            case R.id.id_layout_select:
            // The select area (and the friends view id, if it is wired) asks the presenter's
            // delete() to open with the pay-for-another title.
            case R.id.id_friends:
                getPresenter().delete(getString(R.string.str_pay_for_another));
                break;
        }
    }

    /**
     * Returns false and shows a short toast when the recipient adapter is empty. Otherwise it
     * returns true.
     */
    private boolean hasFriendsSelected() {
        boolean selected = true;
        if (this.friendAdapter.getCount() == 0) {
            selected = false;
            ToastHelper.showToastWithDuration(this, R.string.str_pay_for_another_3, Toast.LENGTH_SHORT, 1);
        }
        return selected;
    }
}
