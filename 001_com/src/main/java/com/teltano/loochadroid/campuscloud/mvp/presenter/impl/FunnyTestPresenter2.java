/*
 * Drives the fun-test screen. initUIData reads the cached test from the launching intent and shows
 * its test URL as the view's loading text. answer() packs the ids and the chosen answer into a
 * Bundle and restarts a loader, which sends them through SpaceMessageCloudProcessor.
 * onAnswerSubmitted opens the result screen when the reply status is "0". The funnyTest field is
 * the shared state: answer() does nothing until initUIData has set it, and the same object is
 * forwarded to the result screen.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestResult;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FunnyTestPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextLoadingView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class FunnyTestPresenter2 extends BasePresenter2<TextLoadingView> implements FunnyTestPresenter<TextLoadingView>{

    /**
     * Stays null when the intent lacks the "cache_element" extra, and answer() is then a no-op.
     */
    private CacheFunnyTest funnyTest;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null){
            funnyTest = (CacheFunnyTest)intent.getSerializableExtra("cache_element");
            if(funnyTest != null){
                CacheFunnyTest.FunnyTestContent content = funnyTest.getMessage_content();
                if(content != null){
                    getView().setLoadingText(content.testUrl);
                }
            }
        }
    }

    @Override
    public void answer(String answer) {
        if(funnyTest != null){
            CacheFunnyTest.FunnyTestContent content = funnyTest.getMessage_content();
            if(content != null){
                // These four keys must match the getString keys in
                // SubmitAnswerLoader.submitAnswer, which reads them back from the loader's bundle.
                Bundle args = new Bundle();
                args.putString("message_id", funnyTest.getMessage_id());
                args.putString("id", content.testId);
                args.putString("answer", answer);
                args.putString("owner_id", funnyTest.getOwner_id());
                // Uses the fixed id R.id.id_answer, and onAnswerSubmitted destroys the loader by
                // that same id once the reply arrives.
                restartLoader(R.id.id_answer, args, new SubmitAnswerLoader(getContext(), this));
            }
        }
    }

    public void onAnswerSubmitted(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper){
        // Only status "0" moves on; for any other code, including a null status, the user stays on
        // this screen, but the loader is still destroyed below.
        if("0".equals(wrapper.getStatusCode())){
            Intent intent = new Intent();
            intent.setClass(getContext(), ActCampusFunnyTestResult.class);
            intent.putExtra("cache_element", funnyTest);
            CampusActivityManager.launchIntent(getContext(), intent);
            // The screen is finished after the result screen is launched, so going back from the
            // result does not return to the answered test.
            getContext().finish();
        }
        // The loader is destroyed on success and on failure alike, so the next answer() starts a
        // fresh load.
        destroyLoader(loader.getId());
    }

    /**
     * Static, so it holds no implicit reference to the presenter; it reaches the presenter only
     * through getPresenter(), which onLoadFinished casts back to FunnyTestPresenter2.
     */
    static class SubmitAnswerLoader extends HTTPDataLoader{

        public SubmitAnswerLoader(Context context, FunnyTestPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitAnswer();
        }

        /**
         * Reads back the bundle written by answer() and sends it. The return value of sendMessage
         * is dropped and null is returned, so onAnswerSubmitted can act only on the wrapper's
         * status code.
         */
        public Void submitAnswer() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String messageId = args.getString("message_id");
            String id = args.getString("id");
            String answer = args.getString("answer");
            String owner = args.getString("owner_id");
            SpaceMessageCloudProcessor processor = ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class);
            processor.sendMessage(messageId, id, answer, owner);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // The base loader finishes its own handling first; then the load is handed to the
            // presenter that started it.
            super.onLoadFinished(loader, wrapper);
            ((FunnyTestPresenter2)getPresenter()).onAnswerSubmitted(loader, wrapper);
        }
    }
}
