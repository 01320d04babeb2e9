package android.support.v4.content;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's loader that runs loadInBackground on a worker thread and delivers the result on the
 * main thread, as AsyncTaskLoader does. It sits in this package to reuse ModernAsyncTask, so that
 * network loads run on their own threads and a slow request does not hold up the local queries.
 */
public abstract class LoochaAsyncTaskLoader<D> extends Loader<D> {

    /**
     * Where a loader reads its data from.
     */
    public enum DATA_SOURCE {
        LOCAL, NET
    }

    private static final Executor NET_EXECUTOR = Executors.newFixedThreadPool(3);

    private volatile LoadTask task;
    private volatile LoadTask cancellingTask;

    public LoochaAsyncTaskLoader(Context context) {
        super(context);
    }

    protected DATA_SOURCE getDataSource() {
        return DATA_SOURCE.LOCAL;
    }

    public abstract D loadInBackground();

    /**
     * Gets a result that came after its load was cancelled.
     */
    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        executePendingTask();
    }

    @Override
    protected boolean onCancelLoad() {
        LoadTask current = task;
        if (current == null) {
            return false;
        }
        task = null;
        if (cancellingTask != null) {
            // current never ran: it was waiting for the cancelled one to end
            return false;
        }
        boolean cancelled = current.cancel(false);
        if (cancelled) {
            cancellingTask = current;
        }
        return cancelled;
    }

    // a new load waits until the cancelled one has ended
    private void executePendingTask() {
        if (cancellingTask == null && task != null) {
            Executor executor = getDataSource() == DATA_SOURCE.NET ? NET_EXECUTOR : ModernAsyncTask.THREAD_POOL_EXECUTOR;
            task.executeOnExecutor(executor, (Void[]) null);
        }
    }

    void dispatchOnCancelled(LoadTask t, D data) {
        onCanceled(data);
        if (cancellingTask == t) {
            rollbackContentChanged();
            cancellingTask = null;
            deliverCancellation();
            executePendingTask();
        }
    }

    void dispatchOnLoadComplete(LoadTask t, D data) {
        if (task != t) {
            dispatchOnCancelled(t, data);
        } else if (isAbandoned()) {
            onCanceled(data);
        } else {
            commitContentChanged();
            task = null;
            deliverResult(data);
        }
    }

    final class LoadTask extends ModernAsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            dispatchOnLoadComplete(this, data);
        }

        @Override
        protected void onCancelled(D data) {
            dispatchOnCancelled(this, data);
        }
    }
}
