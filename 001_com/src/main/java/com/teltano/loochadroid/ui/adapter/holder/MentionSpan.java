package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * An "@name" in a text: it covers start to end and opens the named user's profile when tapped.
 */
public class MentionSpan extends ClickableSpan {

    public final String userId;
    public final String name;
    public int start;
    public int end;

    public MentionSpan(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(widget.getContext(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new CacheUser(userId, name, null));
        CampusActivityManager.launchIntent(widget.getContext(), intent);
    }
}
