package com.norlerel.android.common.dataloader;

import android.os.AsyncTask;

import com.norlerel.android.common.Log;
import com.norlerel.android.common.cache.Cache;

/**
 * The Class DataLoadingTask.
 *
 * @param <D> the generic type
 * @param <DLO> the generic type of DataLoadingOptions
 * @param <T> the generic type for the data delivery target
 */
public class DataLoadingTask<D, DLO extends DataLoadingOptions, T> extends AsyncTask<Void, Void, D> {
  /** The Constant TAG. */
  private static final String TAG = "DataLoadingTask";
  /** The data loader. */
  private DataLoader<D, DLO, T> mDataLoader     = null;
  /** The data spec. */
  private DataSpec<D, DLO, T>   mDataSpec;
  /** The throwable. */
  private Throwable             mThrowable      = null;
  /**
   * Instantiates a new data loading task.
   *
   * @param dataLoader the data loader
   * @param dataSpec the data spec
   */
  public DataLoadingTask(DataLoader<D, DLO, T> dataLoader, DataSpec<D, DLO, T> dataSpec) {
    mDataLoader = dataLoader;
    mDataSpec = dataSpec;
  }
  /**
   * Gets the data spec.
   *
   * @return the data spec
   */
  public DataSpec<D, DLO, T> getDataSpec() {
    return mDataSpec;
  }
  /**
   * This is called in the background thread.
   *
   * @param params the parameters (unused)
   * @return the data (from the cache or from the data loader)
   */
  protected D loadInBackground(Void... params) {
    D data = null;
    try {
      String key = mDataSpec.getUri().toString();
      //
      Cache<Object> cache = mDataLoader.getCache();
      if (cache != null) {
        // The cache is checked again in the background, because an earlier task for the same URI
        // may have filled it while this one waited in the queue.
        Object dataObj = cache.get(key, mDataLoader, false);
        if (dataObj != null) {
          @SuppressWarnings("unchecked")
          D datum = (D) dataObj;
          data = datum;
        }
      }
      if (data == null) {
        data = mDataLoader.loadData(mDataSpec);
        // Save the data to the cache
        if (cache != null) {
          // The loader passes itself as the writer, so its getDataSize sets the cache cost.
          cache.put(key, data, mDataLoader);
        }
      }
    } catch (Throwable t) {
      // Any Throwable is caught and kept so onPostExecute reports an error. This holds even if
      // data was loaded before cache.put failed.
      mThrowable = t;
      Log.e(TAG, "doInBackground", t); 
    }
    return data;
  }
  /**
   * Called in the UI thread
   *
   * @param data the data loaded
   */
  protected void onPostExecute(D data) {
    if (mThrowable == null) {
      mDataLoader.deliverData(mDataSpec, data, true);
    } else {
      mDataLoader.deliverError(mDataSpec, mThrowable, true);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onCancelled(java.lang.Object)
   */
  protected void onCancelled(D data) {
    // A cancelled task gets this call instead of onPostExecute. It still frees the URI slot and
    // starts the next waiting request.
    mDataLoader.deliverCancel(mDataSpec, true);
  }
  @Override
  protected D doInBackground(Void... params) {
    return loadInBackground(params);
  }
}
