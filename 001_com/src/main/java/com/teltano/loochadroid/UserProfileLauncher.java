package com.teltano.loochadroid;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * Opens a user's profile from a recommendation; the mode tells how the user was recommended (1:
 * schoolmate, 2: townsman, -1: none), which the profile shows.
 */
public class UserProfileLauncher {
    private static final UserProfileLauncher instance = new UserProfileLauncher();

    public static UserProfileLauncher getInstance() {
        return instance;
    }

    public void openUserProfile(Activity activity, String userId, int mode) {
        Intent intent = new Intent(activity, AppDelegate.getInstance().getTopicActivity());
        intent.putExtra("cache_user", new CacheUser(userId, null, null));
        if (mode >= 0) {
            intent.putExtra("type", mode);
        }
        CampusActivityManager.launchIntent(activity, intent);
    }
}
