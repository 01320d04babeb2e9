/*
 * Lists the admin menu entries. Each constant supplies a string resource id for its menu label and
 * builds its own ReasonDialogBase command. A caller picks a constant, shows the text for
 * getStringResource, and calls getAdminCommand to get the dialog or action to run. Several
 * constants share one command class and differ only by the integer they pass to its constructor.
 * Some share a label or a whole command: SET_THEME_TOP_HOME has the same label as
 * SCHOOLMATE_RECOMMEND_HOME, SCHOOLMATE_SELECT_TYPE builds the same command as
 * SCHOOLMATE_CHANGE_TYPE, and SET_SPACE_TO_HOT and DELETE_SPACE_TO_HOT both build a no-argument
 * HotMessageAction.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.DeleteCommentAction;
import com.teltano.loochadroid.ui.actions.DeletePostAction;
import com.teltano.loochadroid.ui.actions.DeleteUserAction;
import com.teltano.loochadroid.ui.actions.ForbidDeviceDialog;
import com.teltano.loochadroid.ui.actions.ForbidUserDialog;
import com.teltano.loochadroid.ui.actions.HotMessageAction;
import com.teltano.loochadroid.ui.actions.HotMessageAction2;
import com.teltano.loochadroid.ui.actions.MessageRecommendAction;
import com.teltano.loochadroid.ui.actions.ReasonDialogBase;
import com.teltano.loochadroid.ui.actions.RemoveFromHomeAction;
import com.teltano.loochadroid.ui.actions.RoomOperationAction;
import com.teltano.loochadroid.ui.actions.TopMessageAction;
import com.teltano.loochadroid.ui.actions.TopVideoAction;
import com.teltano.loochadroid.ui.actions.ViewUserCommand;

public enum AdminAction {
	SPACE_DELETE {
		@Override
		public int getStringResource() {
			return R.string.menu_delete_post;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new DeletePostAction();
		}

	},

	/**
	 * USER_FORBID, ACCOUNT_FORBID and FUNCTION_FORBID all build ForbidUserDialog and differ only
	 * in the integer passed: 0, 1 and 3 in that order.
	 */
	USER_FORBID {
		@Override
		public int getStringResource() {
			return R.string.menu_disallow_user_to_post;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new ForbidUserDialog(0);
		}
	},

	ACCOUNT_FORBID {
		@Override
		public int getStringResource() {
			return R.string.menu_forbid_account;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new ForbidUserDialog(1);
		}
	},

	FUNCTION_FORBID {
		@Override
		public int getStringResource() {
			return R.string.menu_forbid_function;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new ForbidUserDialog(3);
		}
	},

	/**
	 * Uses ForbidDeviceDialog rather than ForbidUserDialog, with the integer 1.
	 */
	DEVICE_FORBID {
		@Override
		public int getStringResource() {
			return R.string.menu_disallow_device_to_post;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new ForbidDeviceDialog(1);
		}
	},

	DELETE_USER {
		@Override
		public int getStringResource() {
			return R.string.menu_delete_user_account;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new DeleteUserAction();
		}
	},

	USER_VIEW {
		@Override
		public int getStringResource() {
			return R.string.menu_view_user_info;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new ViewUserCommand();
		}
	},

	COMMENT_DELETE {
		@Override
		public int getStringResource() {
			return R.string.menu_delete_comment_post;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new DeleteCommentAction();
		}
	},

	REMOVE_SPACE_FROM_HOME {
		@Override
		public int getStringResource() {
			return R.string.menu_remove_space_from_home;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new RemoveFromHomeAction();
		}
	},

	/**
	 * The SCHOOLMATE_RECOMMEND and SCHOOLMATE_CHANGE_TYPE / HEAVY_STICK constants share
	 * MessageRecommendAction and pass remove 0, home 4, add 1, change type 2, heavy stick 3.
	 */
	SCHOOLMATE_RECOMMEND_REMOVE {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_remove;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(0);
		}
	},

	SCHOOLMATE_RECOMMEND_HOME {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_home;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(4);
		}
	},

	SCHOOLMATE_RECOMMEND_ADD {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_add;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(1);
		}
	},

	SCHOOLMATE_CHANGE_TYPE {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_change_type;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(2);
		}
	},

	SCHOOLMATE_HEAVY_STICK {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_heavy_stick;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(3);
		}
	},

	/**
	 * SET_THEME_TOP, SET_THEME_TOP_HOME and SET_THEME_TOP_REMOVE share TopMessageAction, passing
	 * 1, 2 and 0 in that order.
	 */
	SET_THEME_TOP {
		@Override
		public int getStringResource() {
			return R.string.str_admin_set_theme_top;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new TopMessageAction(1);
		}
	},

	/**
	 * Reuses the menu_recommend_home label, so this entry shows the same text as
	 * SCHOOLMATE_RECOMMEND_HOME.
	 */
	SET_THEME_TOP_HOME {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_home;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new TopMessageAction(2);
		}
	},

	SET_THEME_TOP_REMOVE {
		@Override
		public int getStringResource() {
			return R.string.str_admin_set_theme_top_remove;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new TopMessageAction(0);
		}
	},

	/**
	 * SET_THEME_ESSENCE and SET_THEME_ESSENCE_REMOVE share HotMessageAction2, passing 1 and 0.
	 */
	SET_THEME_ESSENCE {
		@Override
		public int getStringResource() {
			return R.string.str_admin_set_theme_essence;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new HotMessageAction2(1);
		}
	},

	SET_THEME_ESSENCE_REMOVE {
		@Override
		public int getStringResource() {
			return R.string.str_admin_set_theme_essence_remove;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new HotMessageAction2(0);
		}
	},

	/**
	 * Builds the same MessageRecommendAction(2) as SCHOOLMATE_CHANGE_TYPE; only the label differs.
	 */
	SCHOOLMATE_SELECT_TYPE {
		@Override
		public int getStringResource() {
			return R.string.menu_recommend_select_type;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new MessageRecommendAction(2);
		}
	},

	/**
	 * Takes its label from the group chat report string and builds a CommentReportAction.
	 */
	REPORT_COMMENT {

		@Override
		public int getStringResource() {
			return R.string.group_chat_report;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new CommentReportAction();
		}
	},

    /**
     * Builds the same no-argument HotMessageAction as DELETE_SPACE_TO_HOT below, so only the label
     * tells the two entries apart.
     */
    SET_SPACE_TO_HOT {
        @Override
        public int getStringResource() {
            return R.string.menu_set_space_to_hot;
        }

        @Override
        public ReasonDialogBase getAdminCommand() {
            return new HotMessageAction();
        }
    },

	DELETE_SPACE_TO_HOT {
		@Override
		public int getStringResource() {
			return R.string.str_admin_space_cancel_essence;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new HotMessageAction();
		}
	},
	/**
	 * DELETE_LIVE_ROOM and ADD_LIVE_ROOM_TO_HOMEPAGE share RoomOperationAction, passing 0 and 1.
	 */
	DELETE_LIVE_ROOM{
		@Override
		public int getStringResource() {
			return R.string.menu_delete_live_room;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new RoomOperationAction(0);
		}
	},TOP_VIDEO{
		// TOP_VIDEO and CANCEL_TOP_VIDEO share TopVideoAction, passing 1 and 0.
		@Override
		public int getStringResource() {
			return R.string.str_top_video;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new TopVideoAction(1);
		}
	}, CANCEL_TOP_VIDEO{
		@Override
		public int getStringResource() {
			return R.string.str_cancel_top_video;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new TopVideoAction(0);
		}
	}, ADD_LIVE_ROOM_TO_HOMEPAGE{
		@Override
		public int getStringResource() {
			return R.string.menu_add_live_room_to_homepage;
		}

		@Override
		public ReasonDialogBase getAdminCommand() {
			return new RoomOperationAction(1);
		}
	};
	/**
	 * Each constant must override both abstract methods; a new constant without them won't
	 * compile. This returns an R.string id, not the text.
	 */
	public abstract int getStringResource();
	/**
	 * Each call constructs a new command object, so no state carries over between two uses of the
	 * same constant.
	 */
	public abstract ReasonDialogBase getAdminCommand();

}
