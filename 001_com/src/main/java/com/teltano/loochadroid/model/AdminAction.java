/*
 * Lists the admin menu choices. Each constant pairs the string resource id for its menu label with
 * a factory for the AdminCommand that carries out the choice. A menu can call getAllAdaminAction
 * to build its entries, show the label from getStringResource, and then run the command returned
 * by getAdminCommand for the chosen entry. Adding a choice needs a new constant that implements
 * both abstract methods, and an entry in the array that getAllAdaminAction returns.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.command.AdminCommand;
import com.teltano.loochadroid.ui.command.CommentDeleteCommand;
import com.teltano.loochadroid.ui.command.DeleteUserCommand;
import com.teltano.loochadroid.ui.command.RemoveSpaceFromHomeCommand;
import com.teltano.loochadroid.ui.command.SetSpaceToHotCommand;
import com.teltano.loochadroid.ui.command.SpaceDeleteCommand;
import com.teltano.loochadroid.ui.command.UserForbidCommand;
import com.teltano.loochadroid.ui.command.UserViewCommand;

/**
 * 管理员功能选择
 */
public enum AdminAction {
    /**
     * Every constant returns a new command object on each call, so no command state is shared
     * between two uses of the same action.
     */
    SPACE_DELETE {
        @Override
        public int getStringResource() {
            return  R.string.menu_delete_post;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new SpaceDeleteCommand();
        }
    },
    USER_FORBID {
        @Override
        public int getStringResource() {
            return R.string.menu_disallow_user_to_post;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new UserForbidCommand();
        }
    },
    DELETE_USER{
        @Override
        public int getStringResource() {
            return R.string.menu_delete_user_account;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new DeleteUserCommand();
        }
    },
    USER_VIEW {
        @Override
        public int getStringResource() {
            return R.string.menu_view_user_info;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new UserViewCommand();
        }
    },
    COMMENT_DELETE {
        @Override
        public int getStringResource() {
            return R.string.menu_delete_comment_post;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new CommentDeleteCommand();
        }

    },
    REMOVE_SPACE_FROM_HOME {
        @Override
        public int getStringResource() {
            return R.string.menu_remove_space_from_home;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new RemoveSpaceFromHomeCommand();
        }
    },
    SET_SPACE_TO_HOT {
        @Override
        public int getStringResource() {
            return R.string.menu_set_space_to_hot;
        }

        @Override
        public AdminCommand getAdminCommand() {
            return new SetSpaceToHotCommand();
        }
    };

    /**
     * Returns all seven constants in declaration order, the same order as values(). A fresh array
     * is built on each call, so a caller can reorder or change it without affecting other callers.
     */
    public static AdminAction[] getAllAdaminAction() {
        return new AdminAction[] { SPACE_DELETE, USER_FORBID, DELETE_USER,
                USER_VIEW, COMMENT_DELETE , REMOVE_SPACE_FROM_HOME, SET_SPACE_TO_HOT };
    }

    /**
     * Each constant returns an R.string id, and the caller resolves it to the localized menu
     * label.
     */
    public abstract int getStringResource();
    /**
     * Every call returns a new AdminCommand instance.
     */
    public abstract AdminCommand getAdminCommand();
}
