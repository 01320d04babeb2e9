/*
 * Collects a gift order's delivery details (receiver name, phone, address, optional zip code and
 * an order note), checks them and hands them to the presenter. The presenter calls back through
 * the OrderUserView methods: showOrder fills the product card, prices and the saved receiver
 * fields, and showUsers fills the chosen-friend strip. The friend-picker row stays hidden unless
 * showOrder sees an order of type 2, and only then does validation require a friend. Tapping the
 * send button validates first, then shows the loading view and passes every field to the
 * presenter's shareFile.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheUser;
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
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login and identification are both required by the annotation; the activity acts as its own click
 * listener and as the presenter's view.
 */
@com.teltano.loochadroid.annotation.ActivityConfig(needLogin = true, needIdentification = true)
public class ActFillAddressStore extends ActSlidingBase<FileUploadPresenter2<OrderUserView>> implements View.OnClickListener, OrderUserView {

    private Button sendButton;
    private ViewGroup selectLayout;
    private EditText orderEdit;
    private ScrollView scrollView;
    private ViewGroup giftContent;
    private TextView oldPriceView;
    private TextView newPriceView;
    private LoadableImageView giftAvatar;
    private TextView giftDesc;
    private AutoWidthHorizontalListView imageList;
    private FriendAdapter friendAdapter;
    private TextView friendsText;
    private UserAvatarView avatarView;
    private View firstDivider;
    private View secondDivider;
    /**
     * Pixel value of 20 dp, set in onCreate and added to the gift card height when scrolling to
     * the address field.
     */
    private int offsetPixels;

    private EditText receiverName;
    private EditText receiverPhone;
    private EditText receiverAddress;
    private EditText receiverZipCode;


    /**
     * Rejects any inserted text containing a character matched by the pattern, and shows a toast
     * instead.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher m = pattern.matcher(source);
            if (m.find()) {
                ToastHelper.showToast(ActFillAddressStore.this, R.string.str_special_chara_not_allowed, Toast.LENGTH_SHORT);
                // Returning an empty string drops the whole inserted chunk, not just the matching
                // characters; returning null keeps the input unchanged.
                return "";
            }
            return null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_fill_address);
        setTheme(R.style.WhiteBgTheme);

        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        setTitleMenuTextColor(-1);
        sendButton = (Button) findViewById(R.id.id_send);
        selectLayout = (ViewGroup) findViewById(R.id.id_layout_select);
        orderEdit = (EditText) findViewById(R.id.id_order);
        scrollView = (ScrollView) findViewById(R.id.id_root);
        giftContent = (ViewGroup) findViewById(R.id.id_gift_content);
        oldPriceView = (TextView) findViewById(R.id.id_gift_old_price);
        receiverName = (EditText) findViewById(R.id.id_receiver_name);
        receiverPhone = (EditText) findViewById(R.id.id_receiver_phone);
        receiverAddress = (EditText) findViewById(R.id.id_receiver_address);
        receiverZipCode = (EditText) findViewById(R.id.id_receiver_zip_code);
        giftAvatar = (LoadableImageView) findViewById(R.id.id_gift_avatar);
        giftDesc = (TextView) findViewById(R.id.id_gift_desc);
        newPriceView = (TextView) findViewById(R.id.id_gift_new_price);
        imageList = (AutoWidthHorizontalListView) findViewById(R.id.id_image_list);
        friendAdapter = new FriendAdapter(this, this);
        imageList.setAdapter(friendAdapter);
        firstDivider = findViewById(R.id.divider_3);
        secondDivider = findViewById(R.id.divider_6);
        friendsText = (TextView) findViewById(R.id.id_friends);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        sendButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        // The picker row and its divider stay hidden until showOrder receives an order of type 2.
        selectLayout.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);
        offsetPixels = ConvertUtil.convertDpToPixel(20.0F);
        // Strike-through marks the old price as crossed out next to the new one.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setPresenter(new StoreOrderPayPresenter());
        // setFilters replaces the field's filter array, so the emoji filter is the only input
        // filter on the address field after this call.
        receiverAddress.setFilters(new InputFilter[]{emojiFilter});
        receiverAddress.addTextChangedListener(new TextWatcher() {
            CharSequence temp;
            int selStart;
            int selEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selStart = receiverAddress.getSelectionStart();
                selEnd = receiverAddress.getSelectionEnd();
                // temp is the text captured in beforeTextChanged, so the length checked here is
                // the text before the latest edit. Once it is over 75, the character just before
                // the cursor is removed and the cursor moves to the end.
                if(byteLength(temp.toString()) > 75) {
                    s.delete(selStart - 1, selEnd);
                    receiverAddress.setText(s);
                    receiverAddress.setSelection(s.length());
                }
            }

            // Each character whose default-charset encoding takes more than one byte counts as 2,
            // others as 1. With Android's UTF-8 default, "ab中" gives 1 + 1 + 2 = 4.
            int byteLength(String str) {
                int len = 0;
                for (int i = 0; i < str.length(); i++) {
                    if (str.subSequence(i, i + 1).toString().getBytes().length > 1)
                        len += 2;
                    else
                        len += 1;
                }
                return len;
            }
        });
        // The order note and zip code sit at the bottom of the form, so touching either scrolls by
        // the scroll view's own height toward the end.
        orderEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delayedScrollTo(scrollView.getHeight());
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // the keyboard can open.
                return false;
            }
        });
        receiverZipCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delayedScrollTo(scrollView.getHeight());
                return false;
            }
        });
        receiverAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delayedScrollTo(giftContent.getHeight() + offsetPixels);
                return false;
            }
        });
    }

    /**
     * Posts a smooth scroll 500 ms later on a new Handler bound to the calling thread's looper, so
     * the scroll runs after the touch has been handled.
     */
    private void delayedScrollTo(final int scrollY) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollY);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_select:
            case R.id.id_friends:
                // Clicks on the picker row, and on friend names wired in FriendAdapter.getView, go
                // to the presenter's delete with the pay-for-another title.
                getPresenter().delete(getString(R.string.str_pay_for_another));
                break;
            case R.id.id_send: {
                final boolean validate = validateInput();
                if(!validate) {
                    return;
                }
                // The loading view is shown only after validation passes, so a rejected form
                // leaves the screen usable.
                showLoadingView();
                getPresenter().shareFile(receiverName.getText().toString(), receiverPhone.getText().toString(),
                        receiverAddress.getText().toString(), receiverZipCode.getText().toString(), orderEdit.getText().toString());
                break;
            }

        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast and
     * returning false; true only when every check passes.
     */
    private boolean validateInput() {
        boolean isValidate = false;
        if (TextUtils.isEmpty(receiverName.getText())) {
            ToastHelper.showToastWithDuration(this, R.string.str_receiver_name_hint, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(receiverPhone.getText())) {
            ToastHelper.showToastWithDuration(this, R.string.prompt_phonenumber_input, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else if ((!receiverPhone.getText().toString().matches("^[1][3-9]\\d{9}$"))) {
            ToastHelper.showToastWithDuration(this, R.string.input_legal_account, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(receiverAddress.getText())) {
            ToastHelper.showToastWithDuration(this, R.string.str_receiver_address_hint, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else if ((!TextUtils.isEmpty(receiverZipCode.getText())) && !(CommonTextUtils.isValidPostalCode(receiverZipCode.getText().toString()))) {
            ToastHelper.showToastWithDuration(this, R.string.str_receiver_zip_code_error_1, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else if (selectLayout.getVisibility() == View.VISIBLE && friendAdapter.getCount() == 0) {
            ToastHelper.showToastWithDuration(this, R.string.str_please_select_friends_2, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    /**
     * Expects at least one user, because the first entry fills the summary avatar and name. The
     * scroll view then jumps to the bottom.
     */
    @Override
    public void showUsers(List<CacheUser> users) {
        friendAdapter.replaceFriends(users);
        avatarView.setCacheUser(users.get(0));
        friendsText.setText(users.get(0).getDisplayName());
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Fills the gift card from the order's product. Each price is multiplied by the order count,
     * and the receiver fields are prefilled from stored values.
     */
    @Override
    public void showOrder(PreOrderInfo order) {
        StoreProduct product = order.product;
        giftAvatar.load(product.icon);
        giftDesc.setText(product.message);
        setTitleText(product.name);
        if (product.oldPrice != null) {
            // The price is truncated to int and multiplied by count before formatting. For
            // example, a price of 1500 with a count of 2 passes 3000 to formatCurrency.
            oldPriceView.setText(getResources().getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) (product.oldPrice.intValue() * order.count))));
        }
        if (product.price != null) {
            newPriceView.setText(getResources().getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) (product.price.intValue() * order.count))));
        }
        if (order.type == 2) {
            selectLayout.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.VISIBLE);
        }
        // Prefills the receiver fields from the strings stored under these keys, overwriting
        // anything already typed.
        String sReceivAddress=ApplicationUtil.getLoochaString(this, "key_store_address");
        String sMobile=ApplicationUtil.getLoochaString(this, "key_store_mobile");
        String receiverName1=ApplicationUtil.getLoochaString(this,"key_store_receiver_name");
        String zipCode=ApplicationUtil.getLoochaString(this,"key_store_zip_code");
        receiverName.setText(receiverName1);
        receiverAddress.setText(sReceivAddress);
        receiverPhone.setText(sMobile);
        receiverZipCode.setText(zipCode);
    }

    /**
     * Backs the horizontal friend list, holding its own copy of the user list and forwarding name
     * clicks to the given listener.
     */
    static class FriendAdapter extends BaseAdapter {
        private Context context;
        List<CacheUser> friends;
        View.OnClickListener clickListener;

        public FriendAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            friends = new ArrayList<CacheUser>();
            this.clickListener = clickListener;
        }

        /**
         * Clears the list and copies in the new users, so the adapter's contents are independent
         * of the caller's list.
         */
        public void replaceFriends(List<CacheUser> users) {
            friends.clear();
            friends.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        public CacheUser getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row through the FriendHolder tag. It inflates a new row only when
            // convertView is null, and attaches the click listener only at inflation time.
            FriendHolder holder = null;
            if (convertView == null) {
                holder = new FriendHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_friend_item, null);
                holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_friends);
                convertView.setTag(holder);
                // Row names share the id_friends id, so their clicks land in the activity's
                // onClick case for that id.
                holder.nameView.setOnClickListener(clickListener);
            } else {
                holder = (FriendHolder) convertView.getTag();
            }
            CacheUser user = getFriend(position);
            if (user != null) {
                holder.avatarView.setCacheUser(user);
                holder.nameView.setText(user.getDisplayName());
            }
            return convertView;
        }

        class FriendHolder {
            UserAvatarView avatarView;
            TextView nameView;
        }
    }

}
