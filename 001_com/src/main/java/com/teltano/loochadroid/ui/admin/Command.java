package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.ui.actions.IntentHandler;

/**
 * One admin command; the intent carries what it works on. It is an IntentHandler, so
 * CommandManager can run it: handle runs execute.
 */
public interface Command extends IntentHandler {

    void execute(Intent intent, Context context, Object extras);

    @Override
    default void handle(Intent intent, Context context, Object data) {
        execute(intent, context, data);
    }
}
