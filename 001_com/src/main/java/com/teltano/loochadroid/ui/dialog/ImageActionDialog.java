package com.teltano.loochadroid.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before an action on a picture or a video is carried out; confirming runs the action.
 */
public class ImageActionDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /** What the action works on. */
    public enum ActionType {
        IMAGE_FILTER, VIDEO_LIB
    }

    private final Runnable action;

    public ImageActionDialog(Context context, ActionType type, Runnable action) {
        super(context);
        this.action = action;
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && action != null) {
            action.run();
        }
    }
}
