package com.norlerel.android.common;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that computes its data in the background with doLoadInBackground, keeps the result and
 * loads again when started without one or when its content changed.
 */
public abstract class BaseAsyncLoader<T> extends AsyncTaskLoader<T> {

	private T mData;

	public BaseAsyncLoader(Context context) {
		super(context);
	}

	protected abstract T doLoadInBackground();

	@Override
	public T loadInBackground() {
		return doLoadInBackground();
	}

	@Override
	public void deliverResult(T data) {
		mData = data;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (mData != null)
			deliverResult(mData);
		if (takeContentChanged() || mData == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
	}
}
