package com.tuya.smart.android.common.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

/**
 * A subclass of {@link android.os.AsyncTask} that exposes hooks for completion and is
 * resilient to well understood problems like {@link android.app.Activity} recreation.
 */
public abstract class SafeAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /**
     * Must be non-null, since onPostExecute dereferences it without a check.
     */
    private final Activity mActivity;

    public static final void init() {
    }

    /**
     * Runs on the Coordinator's current executor, not through this task's own execute.
     */
    public static void execute(Runnable r) {
        Coordinator.getCurrentExecutor().execute(r);
    }

    public SafeAsyncTask(Activity activity) {
        super();
        mActivity = activity;
    }

    @Override
    protected final void onPostExecute(Result result) {
         /*
          * Skip the result when the Activity is finishing or already destroyed.
          */
        if (mActivity.isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17. Older devices rely on the isFinishing check alone.
        if (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed()) {
            return;
        }
        // Reached only while the activity is still alive. onPostExecute is final, so this is the
        // only hook.
        onResult(result);
    }

    /**
     * Subclasses should override this method instead of {@link #onPostExecute(Object)}
     */
    protected abstract void onResult(Result result);

}
