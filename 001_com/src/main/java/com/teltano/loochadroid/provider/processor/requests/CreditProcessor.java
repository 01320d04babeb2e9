package com.teltano.loochadroid.provider.processor.requests;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.campus.MARecommendUser;
import com.teltano.loochadroid.provider.processor.PushCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in user's credit, the receivers of recommended users, and the user picked from a
 * recommendation for the rush-pair screen.
 */
public class CreditProcessor {
    private static CreditProcessor instance;

    private final List<PushCallback<MARecommendUser>> pushCallbacks = new CopyOnWriteArrayList<PushCallback<MARecommendUser>>();
    private MARecommendUser currentUser;

    /** Told when a post that earns credit starts to go out. */
    public interface SendListener {
        void onSendStart();
    }

    private SendListener sendListener;

    public static synchronized CreditProcessor getInstance() {
        if (instance == null) {
            instance = new CreditProcessor();
        }
        return instance;
    }

    /** The credit total of the cached own profile; 0 without one. */
    public long getCredits() {
        CacheStudent self = CampusSettings.getSelfProfile();
        return self != null ? self.getCredit_sum() : 0;
    }

    public void register(SendListener listener) {
        this.sendListener = listener;
    }

    public void setCurrentUser(MARecommendUser user) {
        this.currentUser = user;
    }

    public void addPushCallback(PushCallback<MARecommendUser> callback) {
        if (callback != null && !pushCallbacks.contains(callback)) {
            pushCallbacks.add(callback);
        }
    }

    public void removePushCallback(PushCallback<MARecommendUser> callback) {
        pushCallbacks.remove(callback);
    }
}
