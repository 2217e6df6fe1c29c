package com.jd.smartcloudmobilesdk.utils;

import android.os.Handler;
import android.os.Looper;

import app.sdk.core.executor.ExecutorHolder;

/**
 * A small AsyncTask whose state is open to its owner: cancelled is read by long loops in
 * doInBackground, and thread is the worker running it (interrupt it to end a sleep). The result is
 * handed to onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    public volatile boolean cancelled;
    public volatile Thread thread;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                thread = Thread.currentThread();
                final Result result;
                try {
                    result = doInBackground(params);
                } finally {
                    thread = null;
                    // the interrupt that ended the task must not reach the pool's next job
                    Thread.interrupted();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
