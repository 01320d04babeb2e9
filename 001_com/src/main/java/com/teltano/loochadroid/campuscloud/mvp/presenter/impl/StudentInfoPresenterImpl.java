/*
 * Shows one student's profile for the userId in the launching intent, and closes the screen when
 * no id is given. Two loaders start together with the same bundle. A CursorLoader reads the
 * student's row from the local student URI and binds it to the view. An HTTP loader calls the
 * student service's blockStudent with the id and then asks the presenter to destroy it. Only the
 * cursor path passes data to the view, because the HTTP loader returns null.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimplePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusProfileView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class StudentInfoPresenterImpl extends BasePresenter2<CampusProfileView> implements
        SimplePresenter<CampusProfileView> {
    /**
     * Set once in initUIData. The cursor loader reads this field rather than the bundle, so the
     * field must be set before restartLoader.
     */
    private String userId = null;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }
        // A null or empty id finishes the activity without starting either loader.
        if (!TextUtils.isEmpty(userId)) {
            Bundle args = new Bundle();
            args.putString("userId", userId);
            // The two loaders use different ids, so they run side by side instead of replacing
            // each other.
            restartLoader(R.id.id_friend, args, cursorCallbacks);
            restartLoader(R.id.load_data, args, new StudentDataLoader(getContext(), this));
        } else {
            getContext().finish();
        }
    }

    /**
     * Created when the presenter is built. getContext and getView are looked up only when the
     * callbacks run, not when this field is created.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.studentQueryUri);
            loader.setSelection("_user_id =? ");
            // By this point userId is non-empty, because loaders start only after the emptiness
            // check.
            loader.setSelectionArgs(new String[] { userId });
            return loader;
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
            // Only the first row is used. With no row or a null cursor, the view is left
            // unchanged.
            if (data != null && data.moveToFirst()) {
                CacheStudent student = new CacheStudent();
                student.fromCursor(data);
                getView().bindStudent(student);
            }
        }

    };

    /**
     * The wrapper is ignored; the only step is destroying the finished loader by its id.
     */
    void finishStudentLoad(Loader<EntityWrapper<CacheStudent>> loader, EntityWrapper<CacheStudent> wrapper) {
        destroyLoader(loader.getId());
    }

    /**
     * Static; it gets the user id from its bundle args rather than from the presenter's field.
     */
    static class StudentDataLoader extends HTTPDataLoader {
        public StudentDataLoader(Context context, StudentInfoPresenterImpl presenter) {
            super(context, presenter);
        }

        public CacheStudent fetchStudent() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(userId);
            // Returns null whatever blockStudent does, so the wrapper passed on to
            // finishStudentLoad carries no student.
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchStudent();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // getPresenter may return null; the cleanup call is skipped in that case.
            if (getPresenter() != null) {
                ((StudentInfoPresenterImpl) getPresenter()).finishStudentLoad(loader, wrapper);
            }
        }
    }

}
