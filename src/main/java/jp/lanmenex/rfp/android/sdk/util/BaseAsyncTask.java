/*
 * Exposes AsyncTask-style hooks through composition: each wrapper owns one private AsyncTask
 * subclass that forwards every lifecycle callback back to the wrapper's overridable methods.
 * execute runs the work on RFP.RFPFixedThreadPool instead of AsyncTask's default executor, while
 * executeOnExecutor takes any executor. After either cancellation callback the wrapper drops its
 * inner task.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.lanmenex.rfp.android.sdk.RFP;

public abstract class BaseAsyncTask<Params, Progress, Result> {
  private InnerTask<Params, Progress, Result> mTask;

  public BaseAsyncTask() {
    super();

    // One inner task per wrapper; AsyncTask runs at most once, so a second execute or
    // executeOnExecutor throws IllegalStateException.
    mTask = new InnerTask<>(this);
  }

  protected abstract Result doInBackground(Params... params);

  protected void onPreExecute() { }

  protected void onPostExecute(Result result) { }

  protected void onProgressUpdate(Progress... values) { }

  @SafeVarargs
  protected final void publishProgress(Progress... values) {
    // AsyncTask.publishProgress is protected final, so progress goes through the inner task's
    // package-private bridge method.
    mTask.callPublishProgress(values);
  }

  protected void onCancelled(Result result) { }

  protected void onCancelled() { }

  public final boolean cancel(boolean mayInterruptIfRunning) {
    return mTask.cancel(mayInterruptIfRunning);
  }

  @SafeVarargs
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
    // All tasks started this way share the SDK's fixed pool, so they may run concurrently up to
    // that pool's size.
    mTask.executeOnExecutor(RFP.RFPFixedThreadPool, params);

    return this;
  }

  @SafeVarargs
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
    mTask.executeOnExecutor(exec, params);

    return this;
  }

  public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return mTask.get(timeout, unit);
  }

  public Result get() throws InterruptedException, ExecutionException {
    return mTask.get();
  }

  public AsyncTask.Status getStatus() {
    return mTask.getStatus();
  }

  public boolean isCancelled() {
    return mTask.isCancelled();
  }

  /**
   * Called only from the inner task's cancellation callbacks; afterwards the delegating methods
   * have no task to forward to.
   */
  private void clear() {
    mTask = null;
  }

  /**
   * Static nested class with an explicit back-reference, so the forwarding target is exactly the
   * wrapper that created it.
   */
  private static class InnerTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private BaseAsyncTask<Params, Progress, Result> mWrapper;

    InnerTask(BaseAsyncTask<Params, Progress, Result> wrapper) {
      super();
      mWrapper = wrapper;
    }

    @SafeVarargs
    protected final Result doInBackground(Params... params) {
      return mWrapper.doInBackground(params);
    }

    protected void onPreExecute() {
      mWrapper.onPreExecute();
    }

    protected void onPostExecute(Result result) {
      mWrapper.onPostExecute(result);
    }

    @SafeVarargs
    protected final void onProgressUpdate(Progress... values) {
      mWrapper.onProgressUpdate(values);
    }

    protected void onCancelled(Result result) {
      mWrapper.onCancelled(result);
      // The reference is dropped only after the wrapper's own onCancelled hook has run.
      mWrapper.clear();
    }

    protected void onCancelled() {
      mWrapper.onCancelled();
      mWrapper.clear();
    }

    @SafeVarargs
    final void callPublishProgress(Progress... values) {
      publishProgress(values);
    }
  }
}
