/*
 * Edits a group name in a text field that has a length limit and a special-character filter, with
 * the limit and starting name coming from EditInfoPresenter. The presenter fills the field through
 * the EditInfoView callbacks. The save button passes the trimmed text and field id back to the
 * presenter's openItem. LengthInputFilter reports overflow through onLimitReached, which shows the
 * tip. The text watcher hides the tip again once getDisplayLength is back within maxLength.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.view.EditInfoView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IEditInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.EditInfoPresenter;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.util.SpecialCharInputFilter;
import com.teltano.loochadroid.utils.CommonTextUtils;

/**
 * 群组名称编辑界面
 *
 */
public class ActChatRoomNameEdit extends ActSlidingBase<IEditInfoPresenter<EditInfoView>> implements EditInfoView, LengthInputFilter.LengthFilterCallback {


    /**
     * Group name editor. It reuses the FriendView callbacks: setFriendCount sets the length limit,
     * setFriendRemark the current name, and isOverLimitTipShown reports whether the over-limit tip is
     * showing.
     */
    EditText nameInput;
    ImageView clearIcon;
    TextView tipsText;
    /**
     * The limit in display units as counted by getDisplayLength; it is 0 until setFriendCount
     * runs.
     */
    int maxLength;
    /**
     * Tracks the tip's visibility and is what isOverLimitTipShown returns.
     */
    boolean tipsShown;
    private Friend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout must be set before initViews, which looks up its views.
        setBodyLayout(R.layout.layout_chat_room_edit_body);
        setPresenter(new EditInfoPresenter());
        initViews();
    }

    @Override
    public void onCommitClicked(int field) {
        // Leading and trailing spaces are trimmed before the presenter sees the value.
        final String strValue = nameInput.getText().toString().trim();
        getPresenter().openItem(strValue, field);
    }

    protected void initViews() {
        // the head's save button, whose tap comes to onCommitClicked
        setTitleButtonText(R.id.id_save, getString(R.string.group_profile_edit_save));

        nameInput = (EditText) findViewById(R.id.id_campus_edit_content);
        clearIcon = (ImageView) findViewById(R.id.delete);
        // Clearing the text also fires the watcher, which then hides this icon.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
                // The tip is only hidden here; showing it is left to onLimitReached, so text
                // within the limit never makes it appear.
                int displayLength = getDisplayLength(s.toString());
                if (displayLength <= maxLength) {
                    tipsShown = false;
                    tipsText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // tipsText is looked up after the watcher is attached, but the watcher only runs on later
        // text changes, when it is already set.
        tipsText = (TextView) findViewById(R.id.id_campus_content_tips);
        showKeyboard();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the page closes, so it does not stay open after this screen is
        // gone.
        hideKeyboard();
        super.finish();
    }

    @Override
    public void setFriendName(String name) {
        setTitleText((CharSequence) name);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the keyboard open as soon as the views are built.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void setFriendVisible(boolean doVisible) {
        // Only true switches to phone input; false leaves the current input type.
        if (nameInput != null && doVisible)
            nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void setFriendCount(int count) {
        maxLength = count;
        // setFilters replaces any earlier filters, so each call resets the limit and keeps both
        // filters in this order, length first, then special characters.
        InputFilter[] filters = new InputFilter[2];
        LengthInputFilter filter = new LengthInputFilter(count);
        filter.setCallback(this);
        filters[0] = filter;
        filters[1] = new SpecialCharInputFilter();
        if (nameInput != null)
            nameInput.setFilters(filters);
    }

    @Override
    public void setFriendRemark(String remark) {
        // A blank name is ignored and leaves the field as it is; otherwise the cursor moves to the
        // end of the new text.
        if (!CommonTextUtils.isBlank(remark) && nameInput != null) {
            nameInput.setText(remark);
            nameInput.setSelection(nameInput.length());
        }
    }

    @Override
    public void showFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public boolean isOverLimitTipShown() {
        return tipsShown;
    }

    @Override
    public boolean isLimitShown() {
        // Always false; only the over-limit tip state is tracked.
        return false;
    }

    @Override
    public void onLimitReached() {
        tipsText.setVisibility(View.VISIBLE);
        tipsShown = true;
    }

    @Override
    public void onInputCleared() {

    }

    // Counts multi-byte characters as two
    int getDisplayLength(String value) {
        // Each char is encoded on its own with the platform default charset, so under UTF-8 "ab"
        // plus one CJK character gives 1 + 1 + 2 = 4.
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            CharSequence sequence = value.subSequence(i, i + 1);
            byte[] tempArry = sequence.toString().getBytes();
            length += ((tempArry.length > 1) ? 2 : 1);
        }
        return length;
    }

}
