package com.teltano.loochadroid.utils;

/**
 * Holds AsyncTaskBase: the app's background task (AsyncTasks.LoochaAsyncTask) under this name.
 */
public class TaskUtils {

    public static abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTasks.LoochaAsyncTask<Params, Progress, Result> {
    }
}
