/*
 * Edits the verification question of a community entry passed in as a serializable extra.
 * initUIData shows the current question and keeps a copy of it in savedQuestion. modifyQuestion
 * compares new text against that copy and ignores unchanged text. Otherwise it writes the text
 * into the entry and sends the whole entry through ModifyQuestionLoader, which saves it with
 * saveCircleDetail. onModifyFinished destroys the loader and, when the status code is "0", shows a
 * toast and closes the screen.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.ModifyQuestionContract;
import com.teltano.loochadroid.circle.view.ModifyQuestionView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class ModifyQuestionPresenter extends BasePresenter2<ModifyQuestionView> implements ModifyQuestionContract<ModifyQuestionView> {

    CommunityEntry cacheElement;
    /**
     * Taken once at start and never updated. A second attempt with the same text after a failed
     * save is therefore still sent.
     */
    private String savedQuestion;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            cacheElement = (CommunityEntry) intent.getSerializableExtra("cache_element");
        }
        // Null when the intent carries no entry.
        savedQuestion = cacheElement != null ? cacheElement.verifyQuestion : null;
        // An empty or missing question leaves the text field unset.
        if(cacheElement != null && !TextUtils.isEmpty(cacheElement.verifyQuestion)) {
            getView().setVerifyText(cacheElement.verifyQuestion);
        }
    }

    @Override
    public void modifyQuestion(String question) {
        // TextUtils.equals treats two nulls as equal. For example, with "abc" saved, submitting
        // "abc" does nothing and gives no feedback.
        if (!TextUtils.equals(savedQuestion, question)) {
            // The entry is changed before sending and keeps the new text whatever the result.
            cacheElement.verifyQuestion = question;
            Bundle bundle = new Bundle();
            // The whole entry, not just the question, goes to the loader through the bundle.
            bundle.putSerializable("cacheContent", cacheElement);
            restartLoader(R.id.id_modify_verify, bundle, new ModifyQuestionLoader(getContext(), this));
        }
    }

    private void onModifyFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        // Only status code "0" is handled. Any other result leaves the screen open with no
        // message.
        if (TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_modify_qustion_success));
            getContext().finish();
        }
    }

    static class ModifyQuestionLoader extends HTTPDataLoader {
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return updateQuestion();
        }

        public ModifyQuestionLoader(Context context, ModifyQuestionPresenter presenter) {
            super(context, presenter);
        }

        public Void updateQuestion() throws ConnectException, HttpException, HttpRequestStatusException {
            CommunityEntry cacheElement = (CommunityEntry) getBundleArgs().getSerializable("cacheContent");
            // The save result is discarded and null is returned. Success is judged only from the
            // wrapper's status code.
            ProcessorFactory.getProcessor(CircleServerApi.class).saveCircleDetail(cacheElement);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The presenter is cast without a null check.
            super.onLoadFinished(loader, data);
            ((ModifyQuestionPresenter) getPresenter()).onModifyFinished(loader, data);
        }
    }
}
