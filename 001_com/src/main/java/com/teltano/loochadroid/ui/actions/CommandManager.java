/*
 * Maps menu string resource ids to IntentHandler objects and dispatches a chosen menu action to
 * its handler. The map is built once, when the lazily created singleton is constructed. From then
 * on each handler instance is reused by every later call, and some ids share one instance. execute
 * looks up the id and runs the handler on the caller's thread with the intent, context and extra
 * data. A missing handler, or any NullPointerException raised inside one, becomes a logged stack
 * trace and an unknown-error toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.admin.CampusEditCommand;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class CommandManager {
    /**
     * Created on the first getInstance call and kept from then on; later calls ignore their
     * context argument.
     */
    private static CommandManager instance;
    /**
     * Keys are menu string resource ids; values are the handlers that execute dispatches to.
     */
    public Map<Integer, IntentHandler> commands;

    /**
     * The context is only checked for null and is not stored; a null context throws before any
     * handler is registered.
     */
    private CommandManager(Context context) {
        if (context == null) {
            throw new NullPointerException("context can't to be null");
        }
        initCommands();
    }

    /**
     * A later put with the same key replaces an earlier one, so the order of these statements
     * decides which handler wins if two registrations use one id.
     */
    private void initCommands() {
        commands = new HashMap<>();
        commands.put(R.string.menu_multi_delete, new DeleteMultiMessageCommand());
        commands.put(R.string.menu_group_notice_delete, new NoticeHandler());
        commands.put(R.string.menu_group_notice_delete_all, new RefreshDataAction());
        commands.put(R.string.set_read, new SyncNoticeHandler());

        commands.put(R.string.menu_conversation_delete, new ConversationOpenAction());
        // This one instance serves both personal-message delete and push-call-log delete.
        DeletePersonalMessageCommand deletePersonalMessageCommand = new DeletePersonalMessageCommand();
        commands.put(R.string.menu_personal_message_delete, deletePersonalMessageCommand);
        commands.put(R.string.menu_personal_message_callback, new CallbackPersonalMessageCommand());


        commands.put(R.string.menu_gp_chat_message_delete, new StopAttachSaveHandler());
        commands.put(R.string.menu_personal_message_forward, new ForwardPersonalMessageCommand());
        commands.put(R.string.menu_personal_message_resend, new ResendPersonalMessageCommand());
        commands.put(R.string.menu_personal_message_add_emoji, new AddPersonalEmojiCommand());

        commands.put(R.string.menu_group_chat_message_resend, new ShowGroupMessageHandler());
        commands.put(R.string.menu_group_message_add_emoji, new AddEmojiHandler());

        commands.put(R.string.menu_group_chat_message_callback, new RetreatMessageHandler());
        commands.put(R.string.menu_gp_chat_message_callback, new CancelAttachHandler());
        commands.put(R.string.menu_gp_chat_message_resend, new ResendMessageHandler());
        commands.put(R.string.menu_gp_chat_message_add_emoji, new EmojiAddAction());

        commands.put(R.string.menu_personal_message_invite, new PersonalMessageHandler());
        commands.put(R.string.menu_personal_message_invite_all, new PersonalMessageListHandler());

        commands.put(R.string.menu_chat_room_delete, new DeleteMessageAction());
        commands.put(R.string.menu_chat_room_resend, new ResendMessageAction());
        commands.put(R.string.menu_chat_room_add_emoji, new AddEmojiAction());
        commands.put(R.string.menu_chat_room_callback, new WithdrawMessageAction());


        // One ConversationAction handles both stick and cancel-stick; it has to tell them apart
        // from the intent or data, since handle is not given the command id.
        ConversationAction conversationAction = new ConversationAction();
        commands.put(R.string.menu_conversation_stick, conversationAction);
        commands.put(R.string.menu_conversation_stick_cancel, conversationAction);
        commands.put(R.string.menu_push_call_log_delete, deletePersonalMessageCommand);

        commands.put(R.string.menu_friend_delete, new FriendIntentAction());
        commands.put(R.string.menu_close_friend_delete, new RemoveCloseFriendAction());

        // Registered for the space message, group message, leave message, space photo and space
        // signature delete items.
        DeleteSpaceMessageCommand deleteSpaceMessageCommand = new DeleteSpaceMessageCommand();
        commands.put(R.string.menu_space_message_delete, deleteSpaceMessageCommand);
        commands.put(R.string.menu_group_message_delete, deleteSpaceMessageCommand);
        commands.put(R.string.menu_leave_message_delete, deleteSpaceMessageCommand);
        commands.put(R.string.menu_space_photo_delete, deleteSpaceMessageCommand);
        commands.put(R.string.menu_space_message_resend, new RetryMessageHandler());
        commands.put(R.string.menu_speak_message_resend,new RetryThemeHandler());
        commands.put(R.string.menu_speak_message_delete,new CancelTaskHandler());
        commands.put(R.string.menu_speak_space_message_delete,new SpeakMessageHandler());
        commands.put(R.string.menu_space_comment_delete, new DeleteSpaceCommentCommand());
        commands.put(R.string.menu_space_comment_resend, new ResendSpaceCommentCommand());
        commands.put(R.string.menu_space_photo_detail, new SpacePhotoDetailCommand());
        // This key comes from com.teltano.loochadroid.R, the same resource class
        // CopyMessageCommand uses for its toast string, not from the imported college R.
        commands.put(com.teltano.loochadroid.R.string.menu_message_copy, new CopyMessageCommand());
        commands.put(R.string.menu_friends_alias, new CampusEditCommand());
        commands.put(R.string.menu_activity_message_delete, new SingleElementHandler());
        commands.put(R.string.menu_space_signature_delete, deleteSpaceMessageCommand);
        // The constructor argument selects the variant: 1 is registered for each set entry and 0
        // for each remove entry, for both the top and essence handlers.
        commands.put(R.string.str_manager_set_theme_top, new TopMessageHandler(1));
        commands.put(R.string.str_manager_set_theme_top_remove, new TopMessageHandler(0));
        commands.put(R.string.str_manager_set_theme_essence, new HotMessageHandler(1));
        commands.put(R.string.str_manager_set_theme_essence_remove, new HotMessageHandler(0));


        // Each AdminAction constant adds its own string id and command, so a new constant is
        // registered without editing this method; an admin id equal to an earlier key would
        // replace that entry.
        AdminAction[] adminActions = AdminAction.values();
        for (AdminAction adminAction : adminActions) {
            commands.put(adminAction.getStringResource(), adminAction.getAdminCommand());
        }
        commands.put(R.string.delete_activity_player, new ActivityInfoAction());
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check under the lock stops two threads that both saw null from each building one.
     */
    public static CommandManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CommandManager.class) {
                if (instance == null) {
                    instance = new CommandManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs the handler synchronously; the handlers here that call the server move that work onto
     * ThreadPool themselves.
     */
    public void execute(int pCmdId, Intent intent, final Context context, Object data) {
        try {
            IntentHandler action = commands.get(pCmdId);
            if (action == null) {
                throw new NullPointerException("command is null");
            }
            action.handle(intent, context, data);
        } catch (NullPointerException e) {
            e.printStackTrace();
            ToastHelper.showToast(context, R.string.string_unknown_error, Toast.LENGTH_SHORT);
        }
    }

}
