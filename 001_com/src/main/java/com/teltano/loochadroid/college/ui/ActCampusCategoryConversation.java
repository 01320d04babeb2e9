/*
 * Lists temporary conversations and lets the user clear all of them or delete a chosen subset. The
 * ConversationsControl fills the body and reports back through two callbacks: one when
 * multi-select starts and one when the selection changes. Entering multi-select shows a delete bar
 * with select-all and delete buttons, and the back key leaves multi-select before it ever closes
 * the screen. Clearing everything goes through a confirm dialog and a MenuOperation action.
 * Deleting the selection goes through a second dialog and then leaves multi-select.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledIcondHead;
import com.teltano.loochadroid.model.Conversation;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.operation.ContentController;
import com.teltano.loochadroid.ui.operation.MenuOperation;

@ActivityConfig(needLogin = true)
public class ActCampusCategoryConversation extends BaseCampusActivity implements LoadContentAdapter.AdapterListener, ContentController.ContentListener {

    /**
     * Built once in createHeadView; its right icon-and-text button opens the clear-all dialog.
     */
    private CampusTitledIcondHead head;

    private ConversationsControl conversationsControl;
    private ConfirmDialog clearDialog;

    @Override
    protected View createHeadView() {
        if (head == null) {
            head = new CampusTitledIcondHead(this);
            head.initView();
            head.setTitle(R.string.conversation_tmp);

            // The clear-up button asks for confirmation first, through the cached clear dialog.
            head.setRightIconText(R.drawable.ic_clear_up, getString(R.string.clear_up));
            head.getRightHeadIconText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createClearDialog().show();
                }
            });
            setBackButton(head.getHeadHomeView());
        }
        return head;
    }

    @Override
    protected int getLayoutId() {
        // This layout holds the delete bar beside the body, which is why initLayout looks it up in
        // the body's parent.
        return R.layout.layout_secondary_parent_page_chat;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The delete bar and its buttons are siblings of bodyView, so they are looked up in its
        // parent view.
        View view = (View) bodyView.getParent();
        deleteBar = view.findViewById(R.id.id_campus_multi_delete_bar);
        selectAllButton = (Button) view.findViewById(R.id.id_campus_select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the whole selection: when all items are selected it clears them, otherwise
                // it selects all, and the label then follows the new state.
                if (conversationsControl != null) {
                    LoadContentAdapter contentAdapter = conversationsControl.getLoadContentAdapter();
                    if (contentAdapter != null) {
                        contentAdapter.setAllSelected(!contentAdapter.isAllSelected());
                        setSelectAllLabel(contentAdapter.isAllSelected());
                    }
                }
            }
        });
        deleteButton = (Button) view.findViewById(R.id.id_campus_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteDialog().show();
            }
        });
    }

    @Override
    protected void initContent() {
        // Sets the temporary category and both listeners before calling onResume, so the first
        // load already reports to this activity.
        if (conversationsControl == null) {
            conversationsControl = new ConversationsControl(this);
            conversationsControl.setCategory(Conversation.CATEGORY_TEMPORARY);
            conversationsControl.setContentListener(this);
            conversationsControl.getLoadContentAdapter().setAdapterListener(this);
            conversationsControl.onResume();
            addBodyView(conversationsControl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversationsControl != null) {
            conversationsControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversationsControl != null) {
            conversationsControl.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is destroyed before the base class tears the activity down.
        if (conversationsControl != null) {
            conversationsControl.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Called with the new selection state: the delete label shows the count, and the select-all
     * label switches between select and unselect.
     */
    @Override
    public void onSelectChanged(boolean isSelectAll, int count) {
        setDeleteCount(count);
        setSelectAllLabel(isSelectAll);
    }

    /**
     * Hidden until onMultiSelect runs, and hidden again when back leaves multi-select.
     */
    private View deleteBar;

    private Button selectAllButton;
    private Button deleteButton;

    /**
     * Starts each multi-select with a count of zero, which also disables the delete button.
     */
    @Override
    public void onMultiSelect() {
        if (conversationsControl != null) {
            conversationsControl.enterMultiSelect();
            setDeleteCount(0);
            deleteBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // exitMultiSelect returns true only if multi-select was active; in that case back just
        // hides the bar and the screen stays open.
        if (conversationsControl != null && conversationsControl.exitMultiSelect()) {
            deleteBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * For example, a count of 3 enables the button and puts "3" into the delete_counted text; a
     * count of 0 disables it.
     */
    private void setDeleteCount(int count) {
        if (deleteButton != null) {
            deleteButton.setEnabled(count > 0);
            deleteButton.setText(getResources().getString(R.string.delete_counted, String.valueOf(count)));
        }
    }

    private void setSelectAllLabel(boolean isSelectAll) {
        if (selectAllButton != null) {
            if (isSelectAll) {
                selectAllButton.setText(R.string.unselect_all);
            } else {
                selectAllButton.setText(R.string.select_all);
            }
        }
    }

    /**
     * Deletes every temporary conversation through the shared menu action, with the category
     * passed as an intent extra; any exception is printed and ignored.
     */
    private void deleteConversations() {
        try {
            AppContext appContext = AppContext.getInstance();
            Intent intent = new Intent();
            intent.putExtra("conversation_category", Conversation.CATEGORY_TEMPORARY);
            MenuOperation.getInstance(appContext).handleMenuAction(R.string.menu_temporary_delete_all, intent, appContext, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use and reused; only the positive button triggers the delete.
     */
    private ConfirmDialog createClearDialog() {
        if (clearDialog == null) {
            clearDialog = new ConfirmDialog.Builder(this).setTitle(R.string.clear_up).setMessage((CharSequence) getResources().getString(R.string.clear_up_tips, getString(R.string.conversation_tmp)))
                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteConversations();
                        }
                    }).setNegativeButton(getResources().getString(R.string.string_campus_cancel), null).create();
        }
        return clearDialog;
    }
    private ConfirmDialog deleteDialog;

    /**
     * Both buttons end by calling onBackPressed, which leaves multi-select and hides the delete
     * bar; confirm deletes the selected items first.
     */
    private ConfirmDialog createDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog.Builder(this).setTitle(getString(R.string.string_loocha_exit_application_title)).setMessage(R.string.tips_confirm_multi_delete)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (conversationsControl != null) {
                                conversationsControl.deleteSelected();
                            }
                            onBackPressed();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    }).create();
        }
        return deleteDialog;
    }
}
