/*
 * Anonymous one-to-one chat screen built on ActChatBase. One lazily created
 * AnonymousChatPresenterImpl serves as the message source and feeds the AnonymousChatAdapter,
 * while the send editor has its own AnonymousChatSendPresenter. setFriend and setFriendId push the
 * chat partner into both the adapter and that editor presenter. Two launch flags, read from the
 * intent or from saved state, decide where Back leads. refreshButtons relabels the menu items to
 * match the login and block state.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.mvp.presenter.ChatLoader;
import com.teltano.mvp.presenter.ChatMessageSource;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.AnonymousChatSendEditorView;
import com.teltano.loochadroid.college.mvp.view.IAnonymousChatView;
import com.teltano.loochadroid.college.mvp.presenter.AnonymousChatPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AnonymousChatPresenterImpl;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.AnonymousChatAdapter;

public class ActAnonymousChat extends ActChatBase implements IAnonymousChatView {

    private String friendId;
    private AnonymousChatPresenter anonymousPresenter;
    private ChatFriend friend;
    /**
     * Set when the screen was opened from the homepage or from a notice. Both flags survive
     * recreation through onSaveInstanceState and are read by onBackPressed.
     */
    private boolean fromHomepage = false;
    private boolean fromNotice = false;

    @Override
    protected ChatMessageSource getEditor() {
        return getChatPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Saved state takes precedence over the launch intent, so a recreated activity keeps
            // the flags it wrote in onSaveInstanceState. If neither bundle is present, both flags
            // stay false.
            Bundle extras = savedInstanceState;
            if (savedInstanceState == null) {
                extras = intent.getExtras();
            }
            fromHomepage = extras != null && extras.getBoolean("from_homepage", false);
            fromNotice = extras != null && extras.getBoolean("is_from_notice", false);
        }
        // The editor is handed to the adapter only when the adapter is the AnonymousChatAdapter
        // that createAdapter returns.
        if (adapter instanceof AnonymousChatAdapter) {
            ((AnonymousChatAdapter) adapter).setEditor(editor);
        }
    }

    /**
     * The presenter is created on the first call and reused afterwards, so getEditor and
     * createAdapter share the same instance.
     */
    protected AnonymousChatPresenter<IAnonymousChatView> getChatPresenter() {
        if (anonymousPresenter == null) {
            anonymousPresenter = new AnonymousChatPresenterImpl();
        }
        return anonymousPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_anonymous_chat_send_editor;
    }

    @Override
    protected AdapterChatBase createAdapter() {
        return new AnonymousChatAdapter(this, getChatPresenter());
    }

    @Override
    protected ChatLoader createEditor() {
        return new AnonymousChatSendEditorView.AnonymousChatSendPresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate; renaming either side stops the flags from
        // being restored.
        outState.putBoolean("from_homepage", fromHomepage);
        outState.putBoolean("is_from_notice", fromNotice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login and block state can change while the screen is in the background, so the menu
        // labels are rebuilt on every resume.
        refreshButtons();
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected void refreshButtons() {
        refreshChatState();
        if (!AccountManager.isLoggedIn()) {
            this.setItemText(R.id.id_campus_register, getString(R.string.register));
            this.setItemText(R.id.id_enter, getString(R.string.guide_experience));
        }
        // The block label changes only after both setFriend and setFriendId have run. If the
        // friend's id and friendId are in "anony_block_user_set", the item reads enable_message;
        // otherwise it reads ignore_message.
        if(friend != null && friendId != null){
            if(AccountManager.isUserInSet("anony_block_user_set", friend.friendId, friendId))
                this.setItemText(R.id.id_block, getString(R.string.enable_message));
            else
                this.setItemText(R.id.id_block, getString(R.string.ignore_message));
        }
        this.setItemText(R.id.id_match, getString(R.string.re_match_user));
        this.setItemText(R.id.id_user_forbid, getString(R.string.group_chat_report));
    }

    @Override
    public void onTabSelected(int index) {
        ((AnonymousChatPresenter)getPresenter()).onViewClick(index);
        super.onTabSelected(index);
    }

    @Override
    protected void onMessageSent() {
    }

    @Override
    public void setFriend(ChatFriend friend) {
        this.friend = friend;
        ((AnonymousChatAdapter)this.adapter).setFriend(friend);
        // setFriend expects a non-null friend, because its name is read for the title.
        setTitleText(friend.friendName);
        AnonymousChatSendEditorView.AnonymousChatSendPresenter presenter = ((AnonymousChatSendEditorView.AnonymousChatSendPresenter) ((AnonymousChatSendEditorView) editor).getPresenter());
        // The editor presenter is reset first, so the new friend is set on a freshly reset
        // presenter.
        presenter.reset();
        presenter.setFriend(friend);
    }

    @Override
    public void setFriendId(String friendId) {
        this.friendId = friendId;
        ((AnonymousChatSendEditorView.AnonymousChatSendPresenter) ((AnonymousChatSendEditorView) editor).getPresenter()).setUserId(friendId);
        ((AnonymousChatAdapter)this.adapter).setFriendId(friendId);
        // If friendId is the logged-in user's id, gender comes from the GpMember. If it is the
        // student id, gender comes from the cached college student profile. Any other id, or a
        // missing profile, leaves gender unchanged.
        if (TextUtils.equals(friendId, AccountManager.getUserId())) {
            GpMember loginedUser = AccountManager.getGpMember();
            if (loginedUser != null) {
                ActAnonymousChat.this.setGender(loginedUser.gender);
            }
        }else if(TextUtils.equals(friendId, AccountManager.getStudentId())){
            CacheProfileStudent profile = CollegeConfig.getCollegeStudent();
            if(profile != null){
                ActAnonymousChat.this.setGender(profile.gender);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the presenter receives the view id.
        super.onClick(v);
        ((AnonymousChatPresenter)getPresenter()).onViewClick(v.getId());
    }

    @Override
    public void setBlockState(boolean block) {
        // Uses the same two labels as refreshButtons, so a state pushed by the presenter and a
        // refresh on resume agree.
        if(block)
            this.setItemText(R.id.id_block, getString(R.string.enable_message));
        else
            this.setItemText(R.id.id_block, getString(R.string.ignore_message));
    }

    @Override
    public void refreshMessages() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTextSent(String content) {
        ((AnonymousChatAdapter) adapter).addMessage("", false, content);
    }

    @Override
    public void onBackPressed() {
        // From a notice or the homepage, Back finishes directly when CollegeConfig.returnToCaller
        // is set and otherwise uses the default behaviour. Any other entry replaces this screen
        // with ActNewMain.
        if (fromNotice || fromHomepage) {
            if(CollegeConfig.returnToCaller) {
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            Intent intent = new Intent(this, ActNewMain.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class handles the result, it is forwarded to the adapter, which is cast
        // to the AnonymousChatAdapter that createAdapter built.
        if(adapter != null) {
            ((AnonymousChatAdapter) adapter).onActivityResult(requestCode, resultCode, data);
        }
    }
}
