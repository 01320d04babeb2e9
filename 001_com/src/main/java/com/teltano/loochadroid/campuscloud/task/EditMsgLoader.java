/*
 * Loads an EditMsg of a caller-chosen subclass through PresenterDataLoader rather than the HTTP
 * loader base, and delivers it to an EditMsgPresenter. loadInBackground reads type, userId and
 * my_user_id from the argument bundle and passes them with the stored class to
 * UniverseDataProcessor.fetchUniverseData. onLoadFinished casts the raw result back to EditMsg
 * before handing it on.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.EditMsgPresenter;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.tasks.PresenterDataLoader;

public class EditMsgLoader extends PresenterDataLoader {
    /**
     * Concrete EditMsg type to build; it is fixed at construction and passed through as the
     * fetch's target class.
     */
    private Class<? extends EditMsg> msgClass;
    @Override
    public Object loadInBackground() {
        return queryEditMsg();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        deliverEditMsg((Loader<EditMsg>)loader, (EditMsg) result);
    }

    public EditMsgLoader(Context context, EditMsgPresenter presenter,Class<? extends EditMsg> msgClass) {
        super(context, presenter);
        this.msgClass = msgClass;
    }

    public EditMsg queryEditMsg() {
        Bundle bundle = getBundleArgs();
        String type = bundle.getString("type");
        String userId = bundle.getString("userId");
        String myUserId = bundle.getString("my_user_id");
        // The fourth argument is always null from this loader.
        return ProcessorFactory.getProcessor(UniverseDataProcessor.class).fetchUniverseData(type, userId, null, msgClass, myUserId);
    }

    public void deliverEditMsg(Loader<EditMsg> loader, EditMsg result) {
        // The result is dropped if no presenter is attached.
        if (this.getPresenter() != null) {
            ((EditMsgPresenter) this.getPresenter()).onEditLoaded(loader, result);
        }
    }
}
