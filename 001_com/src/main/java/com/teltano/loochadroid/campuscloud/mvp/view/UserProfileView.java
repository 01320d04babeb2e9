/*
 * Loading view for a user profile: shows a CacheStudent, status text, photos and their count, tag
 * count and follow state, has separate loading states for tags, realtime info and photos, and
 * takes setters for the CacheUser, photo URLs, tags and alias.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface UserProfileView extends IViewDataLoading {

    void showStudent(CacheStudent student);

    void showStatus(String studentStatus);

    void showPhotos(List<CachePhoto> photos);

    void setFollowed(boolean isFollowed);

    void showPhotoCount(int count);

    void showTagCount(int count);

    void showTagsLoading();

    void showRealtimeLoading();

    void showPhotosLoading();

    void setCacheUser(CacheUser cacheUser);

    void setPhotoUrls(List<String> imageUrls);

    /**
     * Takes a CacheStudent, the same type showStudent takes, for the realtime section.
     */
    void setRealtimeInfo(CacheStudent student);

    void setTags(List<PersonalityTag> tags);

    void setUserAlias(String alias);
}
