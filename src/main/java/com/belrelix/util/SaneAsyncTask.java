/*
 * Wraps an AsyncTask so that a subclass writes only doInBackground and optional main-thread hooks,
 * and exposes itself as the Cancellable for that work. Errors thrown in the background are stored
 * instead of propagated. After completion exactly one of the succeeded, failed or cancelled hooks
 * runs on the main looper, always followed by onFinishedOnMainThread.
 */
package com.belrelix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public abstract class SaneAsyncTask implements Cancellable {

	private final Context context;
	private final Handler handler;
	private final Task actualTask;
	
	private Throwable error;
	
	public SaneAsyncTask(Context context) {
		this.context = context;
		// Bound to the context's main looper, so the completion hooks run on the main thread
		// whichever thread creates this object.
		this.handler = new Handler(context.getMainLooper());
		this.actualTask = new Task();
	}
	
	public Context getContext() {
		return context;
	}
	
	public final SaneAsyncTask execute() {
		// AsyncTask allows one execute per instance, and actualTask is created once in the
		// constructor, so each SaneAsyncTask can run only once.
		actualTask.execute();
		return this;
	}
	
	protected abstract void doInBackground();
	
	public final Cancellable getCancellable() {
		return this;
	}
	
	public final void cancel() {
		// Passing true interrupts the background thread if it is running; long work can also poll
		// isCancelled, for example through CancellableUtil.throwIfCancelled, to stop early.
		actualTask.cancel(true);
	}
	
	@Override
	public final boolean isCancelled() {
		return actualTask.isCancelled();
	}
	
	protected void onPreExecuteOnMainThread() {}
	
	protected final Throwable getError() {
		return error;
	}
	
	protected final void setError(Throwable error) {
		this.error = error;
	}
	
	protected void onSucceededOnMainThread() {}
	
	protected void onFailedOnMainThread(Throwable error) {}
	
	protected void onCancelledOnMainThread() {}
	
	protected void onFinishedOnMainThread() {}
	
	private class Task extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SaneAsyncTask.this.doInBackground();
			} catch (Throwable error) {
                // ThreadDeath is rethrown so that thread termination is not swallowed as an
                // ordinary task error.
                if (error instanceof ThreadDeath) {
                    throw (ThreadDeath)error;
                }
				SaneAsyncTask.this.setError(error);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			SaneAsyncTask.this.onPreExecuteOnMainThread();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// error is set only by the background catch or by setError, so a subclass
						// can also mark a failure itself before returning.
						if (error != null) {
							SaneAsyncTask.this.onFailedOnMainThread(SaneAsyncTask.this.error);
						} else {
							SaneAsyncTask.this.onSucceededOnMainThread();
						}
					} finally {
						// The finally block makes onFinishedOnMainThread run even when the success
						// or failure hook throws.
						SaneAsyncTask.this.onFinishedOnMainThread();
					}
				}
			});
		}
		
		@Override
		protected void onCancelled() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						SaneAsyncTask.this.onCancelledOnMainThread();
					} finally {
						SaneAsyncTask.this.onFinishedOnMainThread();
					}
				}
			});
		}
		
	}
	
	
}
