/*
 * Fetches a group member record for a userId, caches it in LoochaCookie and reports it to a
 * GpMemberLoadPresenter. fetchGpMember is the background step and also passes along the visitor
 * flag from the arguments. processFinishedResult runs after the load: it lets the base class
 * handle the result first, then forwards it to the presenter when one is attached.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GpMemberLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

/**
 * 加载群成员
 */
public class GpMemberLoader extends HTTPDataLoader {
    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return fetchGpMember();
    }

    public GpMemberLoader(Context context, GpMemberLoadPresenter presenter) {
        super(context, presenter);
    }

    public GpMember fetchGpMember() throws ConnectException, HttpException, HttpRequestStatusException {
        Bundle bundle = getBundleArgs();
        String userId = bundle.getString("userId");
        boolean isVisitorAnonyUser = bundle.getBoolean("is_visitor_anony_user");
        // An empty or missing userId returns null at once, with no fetch made.
        if(TextUtils.isEmpty(userId)){
            return null;
        }else {
            GpMember gpMember = ProcessorFactory.getProcessor(GpChatPresenter.class).fetchGpMember(userId,isVisitorAnonyUser);
            // A null fetch result leaves LoochaCookie untouched. Otherwise the login state picks
            // where the member is stored: setUserAnonymousMember when logged in,
            // setAnonymousMember when not.
            if(gpMember != null){
                if(LoochaCookie.isLoggedIn()){
                    LoochaCookie.setUserAnonymousMember(gpMember);
                }else {
                    LoochaCookie.setAnonymousMember(gpMember);
                }
            }
            return gpMember;
        }
    }

    @Override
    public void processFinishedResult(Loader loader, EntityWrapper result) {
        // Base handling runs first, so it finishes before the presenter sees the result.
        super.processFinishedResult(loader, result);
        if(getPresenter() != null){
            ((GpMemberLoadPresenter)getPresenter()).onGpMemberLoaded(loader, result);
        }
    }
}
