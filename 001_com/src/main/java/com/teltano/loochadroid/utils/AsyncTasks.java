package com.teltano.loochadroid.utils;

import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.utils.executor.PriorityExecutor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The app's background tasks: work that runs on a pool thread and hands its result to the main
 * thread, as AsyncTask does, with a priority for each run.
 */
public class AsyncTasks {

    private static Handler mainHandler;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * execute(priority, params) calls onPreExecute on the caller's thread, then doInBackground on the
     * normal pool, where a waiting task with a lower priority number starts first. onPostExecute
     * (or onCancelled, after cancel) then runs on the main thread. A task runs once.
     * doInBackground hands on to runInBackground and onPostExecute to onResult, so a task may
     * override either pair.
     */
    public static abstract class LoochaAsyncTask<Params, Progress, Result> {

        public enum Status {
            PENDING, RUNNING, FINISHED
        }

        private volatile Status status = Status.PENDING;
        private volatile boolean cancelled;
        private FutureTask<Result> future;

        protected void onPreExecute() {
        }

        protected Result doInBackground(Params... params) {
            return runInBackground(params);
        }

        protected Result runInBackground(Params... params) {
            return null;
        }

        protected void onProgressUpdate(Progress... values) {
        }

        protected void onPostExecute(Result result) {
            onResult(result);
        }

        protected void onResult(Result result) {
        }

        protected void onCancelled() {
        }

        public final Status getStatus() {
            return status;
        }

        public final Status getTaskStatus() {
            return status;
        }

        public final boolean isCancelled() {
            return cancelled;
        }

        public final boolean cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            return future != null && future.cancel(mayInterruptIfRunning);
        }

        public final LoochaAsyncTask<Params, Progress, Result> execute(final int priority, final Params... params) {
            if (status != Status.PENDING) {
                throw new IllegalStateException("Cannot execute task: the task is " + status);
            }
            status = Status.RUNNING;
            onPreExecute();
            future = new FutureTask<Result>(new Callable<Result>() {
                @Override
                public Result call() {
                    return doInBackground(params);
                }
            }) {
                @Override
                protected void done() {
                    Result result = null;
                    try {
                        result = get();
                    } catch (InterruptedException | CancellationException e) {
                        cancelled = true;
                    } catch (ExecutionException e) {
                        // the task fails: it finishes with no result
                        Logger.error("AsyncTasks", getClass().getName(), " failed: ", e.getCause());
                    }
                    postFinish(result);
                }
            };
            ThreadPool.getNormalInstance().execute(new PrioritizedRun(future, priority));
            return this;
        }

        public final LoochaAsyncTask<Params, Progress, Result> executeWithPriority(int priority, Params... params) {
            return execute(priority, params);
        }

        public final LoochaAsyncTask<Params, Progress, Result> executeOnPool(int priority, Params... params) {
            return execute(priority, params);
        }

        public final LoochaAsyncTask<Params, Progress, Result> start(int priority, Params... params) {
            return execute(priority, params);
        }

        protected final void publishProgress(final Progress... values) {
            if (!cancelled) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onProgressUpdate(values);
                    }
                });
            }
        }

        private void postFinish(final Result result) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        onCancelled();
                    } else {
                        onPostExecute(result);
                    }
                    status = Status.FINISHED;
                }
            });
        }
    }

    public static abstract class AsyncLoadTask<Params, Progress, Result> extends LoochaAsyncTask<Params, Progress, Result> {
    }

    // runs the task's work at the given priority on a PriorityExecutor
    private static class PrioritizedRun implements Runnable, PriorityExecutor.Prioritized {
        private final Runnable work;
        private int priority;

        PrioritizedRun(Runnable work, int priority) {
            this.work = work;
            this.priority = priority;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public void setPriority2(int priority) {
            this.priority = priority;
        }
    }
}
