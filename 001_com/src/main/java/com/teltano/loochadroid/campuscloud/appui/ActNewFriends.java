/*
 * Lists address-book contacts with an add button per row, from a cursor that the
 * InviteContactsPresenter delivers through showContacts. loadContacts may ask for consent before
 * the first query. Unless InviteProcessor reports a pending change, a stored "isLoadContact" flag
 * (default true) brings up a dialog. OK queries the contacts and clears the flag; Cancel closes
 * the screen. Tapping a row's add button reads the contact stored in that button's tag and, by its
 * status, either invites the contact or opens a voice friend-request dialog. When that dialog is
 * dismissed, its result code decides whether a request is sent.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AddFriendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.InviteContactsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AddFriendView;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.IPresenter;

/**
 * 新的朋友界面，显示通讯录好友
 */
@ActivityConfig(needLogin = true)
public class ActNewFriends extends ActSlidingBase<AddFriendPresenter<AddFriendView>> implements DialogInterface.OnDismissListener, View.OnClickListener, AddFriendView {

    private AddFriendWithVoiceDialog addFriendDialog;
    private FriendsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_address_book_list);
        setTitleResource(R.string.new_friends);

        // The presenter must be set before the adapter is built, because the adapter keeps it to
        // attach each row's avatar presenter.
        setPresenter(new InviteContactsPresenter());

        ListView listView = (ListView) findViewById(R.id.content);
        // The activity serves as the listener for every add button. The adapter starts with no
        // cursor until showContacts supplies one.
        adapter = new FriendsAdapter(this, this, getPresenter());
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        loadContacts();
    }

    public void loadContacts() {
        // The consent prompt is only considered when no invite change is pending. If one is
        // pending, contacts are queried at once.
        if (!InviteProcessor.getInstance().isChangePending()) {
            final SharedPreferences sharedPreferences = getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // The default of true means the first visit shows the dialog. After the user accepts,
            // false is stored and later visits query directly.
            boolean contact = sharedPreferences.getBoolean("isLoadContact", true);
            if (contact) {
                new CustomDialog.Builder(this)
                        .setTextContentRes(R.string.read_contact_info)
                        .setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining closes the screen without querying. The flag stays
                                // true, so the prompt appears again next time.
                                ActNewFriends.this.finish();
                            }
                        })
                        .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().queryContacts();
                                // The flag is cleared only after the user accepts. commit writes
                                // it synchronously.
                                editor.putBoolean("isLoadContact", false);
                                editor.commit();
                            }
                        })
                        .build().show();
            } else {
                getPresenter().queryContacts();
            }
        } else {
            getPresenter().queryContacts();
        }
    }

    @Override
    public void showContacts(Cursor cursor) {
        // CursorAdapter.changeCursor swaps in the new cursor and closes the previous one.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_add:
                // The network check comes first, so no invite or dialog is started while offline.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastHelper.showTextToast(ActNewFriends.this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else {
                    // bindView stores this contact under R.id.id_friend. The button therefore
                    // carries the contact of the row it is currently bound to, even after row
                    // views are recycled.
                    AddressBookContact contact = (AddressBookContact) v.getTag(R.id.id_friend);
                    // Status "0" sends an invite. Status "2" builds a CacheUser and opens the
                    // friend dialog. Status "1" does nothing.
                    if (TextUtils.equals(contact.status, "0")) {
                        getPresenter().inviteContact(contact);
                    } else if (TextUtils.equals(contact.status, "2")) {
                        CacheUser cacheUser = new CacheUser(contact.getId(), contact.name, contact.avatar);
                        // One dialog instance is shared across contacts, so it is reset before it
                        // is shown for each user.
                        getAddFriendDialog().reset();
                        getAddFriendDialog().showWithUser(cacheUser);
                    } else if (TextUtils.equals(contact.status, "1")) {

                    }
                }
                break;
        }
    }

    /**
     * Creates the dialog lazily, once. Its dismiss listener is registered at creation, so
     * onDismiss sees every close of this dialog.
     */
    private AddFriendWithVoiceDialog getAddFriendDialog() {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(ActNewFriends.this);
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The identity check limits handling to the friend dialog. Result code 1 sends the request
        // with false, 3 sends it with true, and any other code sends nothing.
        if (dialog == addFriendDialog) {
            switch (addFriendDialog.getResultCode()) {
                case 1: {
                    getPresenter().sendFriendRequest(addFriendDialog.getMessage(), addFriendDialog.getRecordings(), false);
                }
                break;
                case 3: {
                    getPresenter().sendFriendRequest(addFriendDialog.getMessage(), addFriendDialog.getRecordings(), true);
                }
                break;
            }
        }
    }

    /**
     * Caches a row's child views so bindView does not have to look them up each time.
     */
    static class FriendViewHolder {
        View dividerView;
        UserAvatarView avatarView;
        TextView nameView;
        Button addButton;

    }

    /**
     * A cursor adapter that inflates layout_search_friend_item rows. It also acts as the click
     * listener for whole rows and forwards those taps to the row's avatar.
     */
    static class FriendsAdapter extends ResourceCursorAdapter implements View.OnClickListener {

        private Context context;
        private View.OnClickListener clickListener;
        private int paddingPx;
        private IPresenter presenter;

        public FriendsAdapter(Context context, View.OnClickListener clickListener, IPresenter presenter) {
            super(context, R.layout.layout_search_friend_item, null);
            this.context = context;
            this.clickListener = clickListener;
            this.paddingPx = CommonTextUtils.dpToPx(context, 6);
            this.presenter = presenter;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = super.newView(context, cursor, parent);
            // The holder is kept in the row's tag. The block below runs only when the view has no
            // holder yet, so each row's avatar presenter is attached to the screen's presenter
            // once.
            FriendViewHolder holder = (FriendViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new FriendViewHolder();
                holder.avatarView = UserAvatarView.findAvatarView(convertView);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.addButton = (Button) convertView.findViewById(R.id.id_add);
                holder.dividerView = convertView.findViewById(R.id.id_divider);
                holder.addButton.setOnClickListener(clickListener);
                convertView.setTag(holder);
                presenter.addSubPresenter(holder.avatarView.getPresenter());
            }
            // Clicks on the whole row are handled by this adapter's onClick, not by the activity.
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            FriendViewHolder holder = (FriendViewHolder) view.getTag();
            AddressBookContact friend = AddressBookContact.fromCursor(cursor);
            // hide divider on the last item
            if (cursor.isLast()) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            // Contacts with status "1" or "2" get an avatar bound to a CacheUser built from
            // contactId, and the avatar is clickable. All other statuses clear the avatar and
            // disable its clicks.
            if (TextUtils.equals(friend.status, "2") || TextUtils.equals(friend.status, "1")) {
                CacheUser cacheUser = new CacheUser(friend.contactId, friend.name, friend.avatar);
                holder.avatarView.setCacheUser(cacheUser);
                holder.avatarView.setClickable(true);
            } else {
                holder.avatarView.setCacheUser(null);
                holder.avatarView.setClickable(false);
            }
            // Blank names are written as empty text, so a recycled row never keeps the previous
            // contact's name.
            if (!CommonTextUtils.isBlank(friend.name)) {
                holder.nameView.setText(friend.name);
            } else {
                holder.nameView.setText("");
            }
            // The activity's onClick reads this tag to learn which contact the button belongs to.
            holder.addButton.setTag(R.id.id_friend, friend);
        }

        @Override
        public void onClick(View v) {
            // The row's tag is the holder set in newView. A tap on the row is replayed as a click
            // on the avatar view.
            FriendViewHolder holder = (FriendViewHolder) v.getTag();
            if (holder != null)
                holder.avatarView.performClick();
        }
    }
}
