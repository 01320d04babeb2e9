package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.TaskUtils;

/**
 * The messages of a group (its space) on the college group chat page: the group named by the
 * space owner id is read from the cache, else from the server, and its messages are then listed
 * as the group space view lists them.
 */
public class GroupMessageControl extends GroupSpaceView {

    private String spaceOwnerId;

    public GroupMessageControl(Context context) {
        super(context);
    }

    public void setSpaceOwnerId(String groupId) {
        this.spaceOwnerId = groupId;
    }

    public void init(Activity activity) {
        new TaskUtils.AsyncTaskBase<Void, Void, CacheGroup>() {
            @Override
            protected CacheGroup doInBackground(Void... params) {
                GroupProcessor processor = ProcessorFactory.getProcessor(GroupProcessor.class);
                CacheGroup group = processor.findGroupById(spaceOwnerId);
                if (group == null) {
                    try {
                        group = processor.getCachedGroup(spaceOwnerId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return group;
            }

            @Override
            protected void onPostExecute(CacheGroup group) {
                if (group != null) {
                    setGroup(group);
                    getPresenter().onStart();
                } else {
                    showNoData(null);
                }
            }
        }.execute(1);
    }
}
