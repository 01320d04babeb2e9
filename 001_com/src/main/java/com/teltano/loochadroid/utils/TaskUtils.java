package com.teltano.loochadroid.utils;

/**
 * Holds AsyncTaskBase: the app's background task (AsyncTasks.LoochaAsyncTask) under this name.
 */
public class TaskUtils {

    public static abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTasks.LoochaAsyncTask<Params, Progress, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            return loadInBackground(params);
        }

        /** The background work under the name older tasks override. */
        protected Result loadInBackground(Params... params) {
            return runInBackground(params);
        }

        public boolean cancelTask(boolean mayInterruptIfRunning) {
            return cancel(mayInterruptIfRunning);
        }
    }
}
