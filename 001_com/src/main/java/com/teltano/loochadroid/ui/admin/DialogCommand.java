package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.ui.actions.ReasonDialogBase;

/**
 * A command that collects reasons in a dialog of its own (showReportDialog) and then sends them
 * (submitReport).
 */
public abstract class DialogCommand extends ReasonDialogBase implements Command {

    protected final String tag = getClass().getSimpleName();
    protected View dialogView;
    protected LinearLayout reasonList;
    protected TextView titleView;

    public abstract void showReportDialog(Context context, String msg);

    protected abstract void submitReport(String reason);
}
