package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;

/**
 * One admin command; the intent carries what it works on.
 */
public interface Command {

    void execute(Intent intent, Context context, Object extras);
}
