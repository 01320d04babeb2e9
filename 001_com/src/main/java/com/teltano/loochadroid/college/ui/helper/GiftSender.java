package com.teltano.loochadroid.college.ui.helper;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * Sends a contestant a flower or a kiss of an activity: the activity's gift page loads the gifts
 * (its vote functions) and sends the one picked to the contestant.
 */
public class GiftSender {

    public static void sendFlower(Context context, String ownerId, String activityId) {
        openGifts(context, ownerId, activityId);
    }

    public static void sendKiss(Context context, String ownerId, String activityId) {
        openGifts(context, ownerId, activityId);
    }

    private static void openGifts(Context context, String ownerId, String activityId) {
        Intent intent = new Intent(context, ActCampusTemplateGiftVote.class);
        intent.putExtra("chat_friend", new ChatFriend(ownerId, null, null));
        intent.putExtra("_activities_info", activityId);
        CampusActivityManager.launchIntent(context, intent);
    }
}
