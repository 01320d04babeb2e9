package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

/**
 * One menu or admin action. The intent carries what the action works on (usually a
 * "cache_element" extra); data is whatever the caller adds, often the adapter or the item.
 * CommandManager runs it through handle; callers that start an action directly use execute or
 * handleIntent, which run the same handle.
 */
public interface IntentHandler {

    void handle(Intent intent, Context context, Object data);

    default void execute(Intent intent, Context context, Object data) {
        handle(intent, context, data);
    }

    default void handleIntent(Intent intent, Context context, Object data) {
        handle(intent, context, data);
    }
}
