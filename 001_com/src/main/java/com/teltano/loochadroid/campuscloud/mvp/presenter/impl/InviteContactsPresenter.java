/*
 * Loads the phone's address book, uploads it as an invite, then shows the stored contacts and lets
 * the user send SMS invites or friend requests. queryContacts starts a chain of loaders on this
 * presenter. AddressBookLoader reads the contacts off the main thread, inviteAddressBook wraps
 * them in an Invite, and InviteUploadLoader sends it. Only a successful upload starts the cursor
 * loader in contactsCallbacks, whose rows reach the view through showContacts. Friend requests run
 * as tasks held in two fields, and onDestroy cancels them.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AddFriendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AddFriendView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.UserMobile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class InviteContactsPresenter extends BasePresenter2<AddFriendView> implements AddFriendPresenter<AddFriendView> {
    /**
     * Holds the last plain friend-request task, so a second request is refused while it is not
     * FINISHED.
     */
    private FriendRequestTask friendRequestTask;
    /**
     * Holds the last close-friend (SMS) request task and follows the same one-at-a-time rule as
     * friendRequestTask.
     */
    private SmsFriendRequestTask closeFriendRequestTask;

    @Override
    public void initUIData() {
        super.initUIData();
    }

    /**
     * Final step of the load chain: the cursor comes from contactsCallbacks, and the view takes it
     * as it is.
     */
    protected void showContacts(Cursor contactCursor) {
        getView().showContacts(contactCursor);
    }

    /**
     * First stage of the chain, run under loader id R.id.tags; its background result is the raw
     * contact list.
     */
    static class AddressBookLoader extends PresenterDataLoader {
        public AddressBookLoader(Context ctx, InviteContactsPresenter presenter) {
            super(ctx, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadAddressBook();
        }

        public List<AddressBookContact> loadAddressBook() {
            return MvpMappingRegistry.getService(ContactSyncable.class).readAddressBook(getContext());
        }

        /**
         * The upload only starts for a logged-in user, because the invite carries the login user
         * id; when logged out the chain stops here and no cursor is ever shown.
         */
        public void onAddressBookLoaded(Loader<List<AddressBookContact>> loader, List<AddressBookContact> contacts) {
            if (LoochaCookie.isLoggedIn()) {
                ((InviteContactsPresenter) (getPresenter())).inviteAddressBook(contacts);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // The generic callback gets an untyped Object, so it casts it to the list that
            // loadInBackground returned.
            onAddressBookLoaded(loader, (List<AddressBookContact>) o);
        }
    }

    @Override
    public void queryContacts() {
        // Loader id R.id.tags marks the address-book stage; inviteAddressBook destroys it once the
        // list arrives.
        this.initLoader(R.id.tags, null, new AddressBookLoader(getContext(), this));
    }

    /**
     * Turns each contact into a UserMobile, copying name and tel as they are, so an empty list
     * still uploads an invite with an empty address book.
     */
    public void inviteAddressBook(List<AddressBookContact> contacts) {
        Invite invite = new Invite();
        invite.key = "";
        invite.user = LoochaCookie.getLoochaUserId();
        // Sized to the contact count because exactly one entry is added per contact.
        List<UserMobile> addressBook = new ArrayList<UserMobile>(contacts.size());
        for (AddressBookContact c : contacts) {
            UserMobile um = new UserMobile();
            um.name = c.name;
            um.mobile = c.tel;
            addressBook.add(um);
        }
        invite.addressBook = addressBook;
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("invite", invite);
            // The read stage is finished, so its loader is dropped before the upload loader starts
            // under a different id.
            this.destroyLoader(R.id.tags);
            this.initLoader(R.id.update, bundle, new InviteUploadLoader(getContext(), this));
        } catch (Exception e) {
            // If building the bundle or starting the loader fails, the chain ends here, and any
            // progress dialog is closed so it is not left open.
            dismissInteractingProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Second stage, under id R.id.update; it reads the Invite from the loader's bundle and posts
     * it in the background.
     */
    static class InviteUploadLoader extends HTTPDataLoader {
        public InviteUploadLoader(Context ctx, InviteContactsPresenter presenter) {
            super(ctx, presenter);
        }

        public Void uploadInvite() throws ConnectException, HttpException, HttpRequestStatusException {
            Invite invite = (Invite) (getBundleArgs().getSerializable("invite"));
            MvpMappingRegistry.getService(ContactSyncable.class).uploadInvite(invite);
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return uploadInvite();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // Routes the untyped callback to the EntityWrapper overload below, where success is
            // decided.
            onLoadFinished(loader, (EntityWrapper<Void>) o);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper o) {
            super.onLoadFinished(loader, o);
            if (getPresenter() != null) {
                // An upload counts as successful only when a wrapper came back, its HTTP code is
                // not -1 and its status code is the string "0"; everything else, including a null
                // wrapper, is reported as a failure.
                if (o != null && o.getHttpCode() != -1
                        && TextUtils.equals(o.getStatusCode(), "0")) {
                    ((InviteContactsPresenter) (getPresenter())).onInviteUploaded(o, true);
                } else {
                    ((InviteContactsPresenter) (getPresenter())).onInviteUploaded(o, false);
                }
            }
        }
    }

    /**
     * Always destroys the upload loader. On failure nothing more happens, so the contact list is
     * shown only after a good upload.
     */
    protected void onInviteUploaded(EntityWrapper<Void> o, boolean uploaded) {
        this.destroyLoader(R.id.update);
        if (uploaded) {
            // Id R.id.head runs the cursor query that fills the visible list.
            this.initLoader(R.id.head, null, contactsCallbacks);
        }
    }

    protected LoaderManager.LoaderCallbacks<Cursor> contactsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.addressBookContactUri);
            // Leaves out the user's own phone number and every row whose _status equals "1".
            loader.setSelection("_tel != ? AND _status != ?");
            loader.setSelectionArgs(new String[] { LoochaCookie.getUserMobile(),
                    String.valueOf("1") });
            // Rows with a higher _status come first, and within each status rows are ordered by
            // name using the localized collation.
            loader.setSortOrder("_status DESC,_name COLLATE LOCALIZED");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            InviteContactsPresenter.this.showContacts(cursor);
        }
    };

    @Override
    public void sendFriendRequest(String hint,
            java.util.ArrayList<Object> users, boolean isCloseFriend) {
        // Each kind of request has its own task. While the previous task of that kind is still
        // running, a toast is shown and no new task starts; a FINISHED or never-created task lets
        // a new one start.
        if (isCloseFriend) {
            if (this.closeFriendRequestTask != null
                    && this.closeFriendRequestTask.getStatus() != LoochaAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.sending_close_friend_req,
                        Toast.LENGTH_SHORT);
            } else {
                this.closeFriendRequestTask = new SmsFriendRequestTask(hint, users);
                this.closeFriendRequestTask.start(LoochaCookie.getLoochaUserId());
            }
        } else {
            if (this.friendRequestTask != null
                    && this.friendRequestTask.getStatus() != LoochaAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.friend_request_sending,
                        Toast.LENGTH_SHORT);
            } else {
                // The plain request task gets the user id, 0, the hint and the targets through its
                // constructor, while the SMS task gets the user id through start instead.
                this.friendRequestTask = new FriendRequestTask(LoochaCookie.getLoochaUserId(), 0, hint, users);
                this.friendRequestTask.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only tasks not already cancelled are cancelled and released, before the base class tears
        // down its own state.
        if (this.friendRequestTask != null && (!this.friendRequestTask.isCancelled())) {
            this.friendRequestTask.cancel(true);
            this.friendRequestTask = null;
        }
        if (this.closeFriendRequestTask != null && (!this.closeFriendRequestTask.isCancelled())) {
            this.closeFriendRequestTask.cancel(true);
            this.closeFriendRequestTask = null;
        }
        super.onDestroy();
    }

    /**
     * Sends an invite for a single mobile number, run under id R.id.id_invite_more.
     */
    static class SmsInviteLoader extends HTTPDataLoader {
        /**
         * Written on the background thread and read again in onLoadFinished, so the result
         * callback knows which number to open the SMS composer for.
         */
        String mobile = "";

        public SmsInviteLoader(Context ctx, InviteContactsPresenter presenter) {
            super(ctx, presenter);
        }

        public Boolean sendSmsInvite() throws ConnectException, HttpException, HttpRequestStatusException {
            mobile = getBundleArgs().getString("mobile");
            Invite invite = new Invite();
            invite.user = LoochaCookie.getLoochaUserId();
            invite.mobiles = new ArrayList<String>(1);
            invite.mobiles.add(mobile);
            // The processor's Boolean reply becomes the wrapper's entity, which onSmsInviteResult
            // checks for true.
            return ProcessorFactory.getProcessor(ContactSyncable.class).postInvite(invite);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendSmsInvite();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadFinished(loader, (EntityWrapper<Boolean>) o);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper o) {
            super.onLoadFinished(loader, o);
            ((InviteContactsPresenter) (getPresenter())).onSmsInviteResult(loader, o, mobile);
        }
    }

    @Override
    public void inviteContact(final AddressBookContact contact) {
        // Any failure while building or showing the dialog ends in an "invitation failed" toast
        // instead of an exception.
        try {
            new CustomDialog.Builder(getContext()).setTextContentRes(R.string.alert_title)
                    .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog shown here is closed in onSmsInviteResult,
                            // whatever the result.
                            showInteractingProgressDialog(R.string.request_handling);
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", contact.tel);
                            // restartLoader rather than initLoader, so confirming a second contact
                            // runs a fresh request under the same id instead of reusing the last
                            // result.
                            restartLoader(R.id.id_invite_more, bundle, new SmsInviteLoader(getContext(), InviteContactsPresenter.this));
                        }
                    }).setNegativeButtonRes(R.string.cancel, null)
                    .setTextContentRes(R.string.contact_invite_toast).build().show();
        } catch (Exception e) {
            ToastHelper.showToast(getContext(), R.string.invitation_send_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Destroys the finished loader and closes the progress dialog before it looks at the result; a
     * null result does nothing else.
     */
    void onSmsInviteResult(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result, String mobile) {
        this.destroyLoader(loader.getId());
        this.dismissInteractingProgressDialog();
        if (result != null) {
            if (result.getEntity() != null && result.getEntity()) {
                // Only an entity of true opens the SMS app, addressed through a smsto: URI with
                // the invite text put in as sms_body.
                Uri uri = Uri.parse("smsto:" + mobile);
                Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
                shareIntent.putExtra("sms_body", getContext().getString(R.string.contact_invite_content));
                CampusActivityManager.launchIntent(getContext(), shareIntent);
            } else if (TextUtils.equals(result.getStatusCode(), "-1")) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(getContext(), R.string.invite_fail, Toast.LENGTH_SHORT);
            }
        }
    }
}
