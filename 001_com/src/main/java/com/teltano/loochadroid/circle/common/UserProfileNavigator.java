package com.teltano.loochadroid.circle.common;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;

public class UserProfileNavigator {
    /**
     * A null user does nothing. Your own profile opens the live activity, anyone else's the topic
     * activity, each with the user under "cache_user".
     */
    public static void openProfile(Context context, CacheUser user) {
        if (user == null) {
            return;
        }
        // The login check comes first, so the id comparison happens only in a signed-in session.
        if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
            Intent intent = new Intent(context, AppDelegate.getInstance().getLiveActivity());
            intent.putExtra("cache_user", user);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AppDelegate.getInstance().getTopicActivity());
            intent.putExtra("cache_user", user);
            context.startActivity(intent);
        }
    }
}
