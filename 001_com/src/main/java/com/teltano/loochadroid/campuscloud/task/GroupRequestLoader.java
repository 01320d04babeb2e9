/*
 * Sends a group flag update through GroupProcessor, built from the argument bundle: a group id, a
 * message text and a boolean request type. It then reports completion to a VoidResultPresenter2.
 * The group id and request type are kept in fields during the background call, so onLoadFinished
 * can pass them back to the presenter with the result.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class GroupRequestLoader extends HTTPDataLoader {

    /**
     * Written by sendGroupRequest and read in onLoadFinished. Until a load has run, groupId is
     * null and requestType is false.
     */
    String groupId;
    boolean requestType;

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return sendGroupRequest();
    }

    public GroupRequestLoader(Context context, VoidResultPresenter2 presenter) {
        super(context, presenter);
    }

    public Void sendGroupRequest() throws ConnectException, HttpException, HttpRequestStatusException {
        Bundle bundle = getBundleArgs();
        // The key is spelled "group_Id" with a capital I, and callers must use exactly the same
        // key.
        groupId = bundle.getString("group_Id");
        String msg = bundle.getString("message_text");
        requestType = bundle.getBoolean("requesttype");
        ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupFlag(groupId, requestType, msg);
        return null;
    }


    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        super.onLoadFinished(loader, result);
        ((VoidResultPresenter2) this.getPresenter()).onVoidResult(loader, result, groupId, requestType);
    }

}
