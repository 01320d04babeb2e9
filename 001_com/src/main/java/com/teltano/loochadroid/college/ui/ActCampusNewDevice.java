/*
 * Exists only to show one dialog asking whether contacts should sync. "Yes" stores the setting as
 * enabled in both AccountManager and ContactProcessor, and starts a sync at once only if contacts
 * are already bound. "No" stores the setting as disabled in both places. Any dismissal finishes
 * the activity.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.ContactProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

public class ActCampusNewDevice extends ActLoochaBase {

    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.menu_dialog_default_title)
                .setMessage(R.string.new_devices_contacts_toips)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing triggers the dismiss listener, which calls finish. The lines
                        // below still run because finish does not stop the current method.
                        dialog.dismiss();
                        AccountManager.setContactsSyncEnabled(true);
                        ContactProcessor.getInstance().setSyncEnabled(true);
                        // When contacts are not bound, only the enabled setting is saved and no
                        // sync starts now.
                        if (AccountManager.isContactsBound()) {
                            ContactProcessor.getInstance().syncContacts();
                        }
                    }

                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ContactProcessor.getInstance().setSyncEnabled(false);
                        AccountManager.setContactsSyncEnabled(false);
                    }
                }).create();
        // Dismissal by any means finishes the activity. If the dialog is closed without pressing
        // either button, no setting is written.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing so that its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
