/*
 * Runs background work for a target object that the task holds only through a weak reference, so
 * the task does not keep the target alive. Each lifecycle step fetches the target again and skips
 * its hook if the target has been collected. The three base hooks are final, so subclasses do
 * their work in runInTarget and may override onPreTarget and onPostTarget.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.utils.TaskUtils;

import java.lang.ref.WeakReference;

public abstract class WeakTargetTask<Params, Progress, Result, WeakTarget>
        extends TaskUtils.AsyncTaskBase<Params, Progress, Result> {

    protected WeakReference<WeakTarget> targetRef;

    public WeakTargetTask(WeakTarget target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = targetRef.get();
        if (target != null) {
            onPreTarget(target);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget target = targetRef.get();
        if (target != null) {
            // If the target has already been collected, runInTarget is skipped and the task result
            // is null.
            return runInTarget(target, params);
        } else return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget target = targetRef.get();
        if (target != null) {
            onPostTarget(target, result);
        }
    }

    protected abstract Result runInTarget(WeakTarget target, Params... params);

    protected void onPreTarget(WeakTarget target) {
    }

    protected void onPostTarget(WeakTarget target, Result result) {
    }
}
