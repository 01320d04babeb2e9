package com.teltano.loochadroid.live.helper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.loochadroid.live.mvp.view.impl.CampusLiveRecommendView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the live screens last loaded, so that a screen opened again starts from it: the
 * followed hosts, the members of the room last listed, and the page the live home shows first.
 */
public class LiveHelper {
    private static LiveHelper instance;

    private BaseLayout mainLayout;
    private List<VideoFavorInfo> favorHosts = new ArrayList<VideoFavorInfo>();
    private List<VideoRoomUser> roomMembers = new ArrayList<VideoRoomUser>();

    public static synchronized LiveHelper getInstance() {
        if (instance == null) {
            instance = new LiveHelper();
        }
        return instance;
    }

    /**
     * The recommend page, built once on the application context.
     */
    public BaseLayout getMainLayout() {
        if (mainLayout == null) {
            mainLayout = new CampusLiveRecommendView(LoochaApplication.getInstance());
        }
        return mainLayout;
    }

    public List<VideoFavorInfo> getFavorHosts() {
        return favorHosts;
    }

    public void setFavorHosts(List<VideoFavorInfo> favorHosts) {
        this.favorHosts = favorHosts;
    }

    public List<VideoRoomUser> getRoomMembers() {
        return roomMembers;
    }

    public void setRoomMembers(List<VideoRoomUser> roomMembers) {
        this.roomMembers = roomMembers;
    }
}
