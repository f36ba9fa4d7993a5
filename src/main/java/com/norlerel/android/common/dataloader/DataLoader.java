package com.norlerel.android.common.dataloader;

import com.norlerel.android.common.cache.Cache;
import com.norlerel.android.common.cache.CacheDataReaderWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Class DataLoader.
 * <p>
 * This is a helper class for loading data in a background thread and
 * delivering it to the application on the main UI thread.
 * <p>
 * To use this class, make a subclass for the type of data you will be
 * loading and implement the essential methods.
 *
 * @param <D> the generic type of data
 * @param <DLO> the generic type of data loading options
 * @param <T> the generic type for the data delivery target
 */
public abstract class DataLoader<D, DLO extends DataLoadingOptions, T> implements CacheDataReaderWriter<Object> {
  /** The default data loading options. */
  private DLO                 mDefaultLoadingOptions = null;
  /** The started or executing data loading tasks for each unique URL. */
  private Map<String, DataLoadingTask<D, DLO, T>> mStartedTasks;
  /** The waiting tasks. */
  private List<DataLoadingTask<D, DLO, T>> mWaitingTasks;
  /** The cache. */
  private Cache<Object>       mCache;
  /**
   * Instantiates a new data loader.
   */
  public DataLoader() {
    // With no cache set, every load goes through a task and loadData.
    mCache = null;
    mStartedTasks = new HashMap<String, DataLoadingTask<D, DLO, T>>();
    mWaitingTasks = new LinkedList<DataLoadingTask<D, DLO, T>>();
  }
  /**
   * Gets the default data loading options.
   *
   * @return the default loading options
   */
  public DLO getDefaultLoadingOptions() {
    return mDefaultLoadingOptions;
  }
  /**
   * Sets the default data loading options.
   *
   * @param defaultLoadingOptions the new default loading options
   */
  public void setDefaultLoadingOptions(DLO defaultLoadingOptions) {
    mDefaultLoadingOptions = defaultLoadingOptions;
  }
  /**
   * Load the data asynchronously specified by the provided data spec.
   *
   * @param dataSpec the data spec
   */
  public void load(DataSpec<D, DLO, T> dataSpec) {
    if (dataSpec == null) {
      throw new IllegalArgumentException("source not specified");
    }
    //
    DLO loadingOptions = dataSpec.getDataLoadingOptions();
    // A spec without options gets the loader's default written into it, so the task later sees the
    // same options. Options are dereferenced below, so the spec or the default must supply them.
    if (loadingOptions == null) {
      dataSpec.setDataLoadingOptions(mDefaultLoadingOptions);
      loadingOptions = mDefaultLoadingOptions;
    }
    // The URI string is the one key shared by the cache, the started-task map and the waiting
    // queue.
    final String key = dataSpec.getUri().toString();
    if (mCache != null) {
      // A cache hit is delivered at once on the calling thread. It passes startNextTask false
      // because no task was started for this request.
      Object cachedObj = mCache.get(key, this, true);
      if (cachedObj != null) {
        try {
          @SuppressWarnings("unchecked")
          D data = (D) cachedObj;
          deliverData(dataSpec, data, false);
          return;
        } catch (ClassCastException e) {
          // no matching data class, so continue to load from permanent source below
        }
      }
    }
    // The data was not found in the cache.
    if (loadingOptions.isForceNewLoad() && hasPendingTask(key)) {
      cancelTasks(key);
    }
    // now that duplicates are removed, we can schedule or do the download
    scheduleTask(dataSpec);
  }
  /**
   * Deliver data.
   *
   * @param dataSpec the data spec
   * @param data the data
   * @param startNextTask true to start the next waiting task for the same URI
   */
  protected void deliverData(DataSpec<D, DLO, T> dataSpec, D data, boolean startNextTask) {
    // The finished task is removed from the started map before any callback runs. A load for the
    // same URI made from a callback then queues behind the waiting task just started.
    if (startNextTask) {
      startNextTaskFor(dataSpec.getUri().toString());
    }
    //
    onLoaded(dataSpec, data);
    //
    // If there is a listener specified, then notify it
    DataLoadingListener<D, DLO, T> listener = dataSpec.getListener();
    if (listener != null) {
      // The subclass hook always runs before the listener.
      listener.OnLoaded(dataSpec, data);
    }
  }
  /**
   * Deliver a notification that loading was cancelled.
   *
   * @param dataSpec the data spec
   * @param startNextTask the start next task
   */
  protected void deliverCancel(DataSpec<D, DLO, T> dataSpec, boolean startNextTask) {
    if (startNextTask) {
      startNextTaskFor(dataSpec.getUri().toString());
    }
    //
    onCanceled(dataSpec);
    //
    // If there is a listener specified, then notify it
    DataLoadingListener<D, DLO, T> listener = dataSpec.getListener();
    if (listener != null) {
      listener.OnCanceled(dataSpec);
    }
  }
  /**
   * Deliver a notification that loading failed.
   *
   * @param dataSpec the data spec
   * @param throwable the throwable
   * @param startNextTask the start next task
   */
  protected void deliverError(DataSpec<D, DLO, T> dataSpec, Throwable throwable, boolean startNextTask) {
    if (startNextTask) {
      startNextTaskFor(dataSpec.getUri().toString());
    }
    //
    onFailed(dataSpec, throwable);
    //
    DataLoadingListener<D, DLO, T> listener = dataSpec.getListener();
    if (listener != null) {
      listener.OnError(dataSpec, throwable);
    }
  }
  /**
   * Checks if the url or URI has a pending load.
   *
   * @param key the key
   * @return true if there is pending task for the URL
   */
  protected boolean hasPendingTask(String key) {
    // Counts both a running task and queued requests for the key.
    if (mStartedTasks.containsKey(key)) {
      return true;
    }
    for (DataLoadingTask<D, DLO, T> t : mWaitingTasks) {
      DataSpec<D, DLO, T> dataSpec = t.getDataSpec();
      if (key.equals(dataSpec.getUri().toString())) {
        return true;
      }
    }
    //
    return false;
  }
  /**
   * Checks if a the specified key has a pending load.
   *
   * @param key the key
   * @return true if loading is already started
   */
  protected boolean isStarted(String key) {
    return mStartedTasks.containsKey(key);
  }

  /**
   * Cancel tasks.
   *
   * @param key the key
   */
  private void cancelTasks(String key) {
    DataLoadingTask<D, DLO, T> task = mStartedTasks.get(key);
    if (task != null) {
      // The running task is only signalled here. Its removal and cancel notification come later
      // through onCancelled. Queued requests below never started, so they are dropped and notified
      // now.
      task.cancel(true);
    }
    Iterator<DataLoadingTask<D, DLO, T>> iter = mWaitingTasks.iterator();
    while (iter.hasNext()) {
      DataLoadingTask<D, DLO, T> t = iter.next();
      DataSpec<D,DLO,T> dataSpec = t.getDataSpec();
      final String candidateKey = dataSpec.getUri().toString();
      if (key.equals(candidateKey)) {
        iter.remove();
        onCanceled(dataSpec);
        DataLoadingListener<D, DLO, T> listener = dataSpec.getListener();
        if (listener != null) {
          listener.OnCanceled(dataSpec);
        }
      }
    }
  }
  /**
   * Schedule task.
   *
   * @param dataSpec the data spec
   */
  private void scheduleTask(DataSpec<D, DLO, T> dataSpec) {
    final String key = dataSpec.getUri().toString();
    DataLoadingListener<D, DLO, T> listener = dataSpec.getListener();
    //
    DataLoadingTask<D, DLO, T> task = new DataLoadingTask<D, DLO, T>(this, dataSpec);
    // At most one task runs per URI. Later requests queue in arrival order and start one at a time
    // as each finishes. Only requests started here get OnLoadingStart.
    if (isStarted(key)) {
      // if a load is already running for the same URI, then put this on a queue
      mWaitingTasks.add(task);
    } else {
      if (listener != null) {
        listener.OnLoadingStart(dataSpec);
      }
      mStartedTasks.put(key, task);
      // AsyncTask allows one execute per instance, so every request gets a new task.
      task.execute((Void[]) null);
    }
  }
  /**
   * Start next task for.
   *
   * @param key the key
   */
  private void startNextTaskFor(String key) {
    // remove the task that completed 
    mStartedTasks.remove(key);
    // start the next waiting task for the same URI
    Iterator<DataLoadingTask<D, DLO, T>> iter = mWaitingTasks.iterator();
    while (iter.hasNext()) {
      DataLoadingTask<D, DLO, T> t = iter.next();
      DataSpec<D, DLO, T> spec = t.getDataSpec();
      final String key2 = spec.getUri().toString();
      // Only the first queued request for this key is started. The rest keep waiting for its
      // completion.
      if (key.equals(key2)) {
        iter.remove();
        mStartedTasks.put(key, t);
        t.execute((Void[]) null);
        break;
      }
    }
  }
  /**
   * Gets the cache.
   *
   * @return this cache
   */
  public Cache<Object> getCache() {
    return mCache;
  }
  /**
   * Sets the cache.
   *
   * @param cache the new cache
   */
  public void setCache(Cache<Object> cache) {
    mCache = cache;
  }
  /**
   * On loaded.
   *
   * @param dataSpec the data spec
   * @param data the loaded data
   */
  protected abstract void onLoaded(DataSpec<D, DLO, T> dataSpec, D data);

  /**
   * On canceled.
   *
   * @param dataSpec the data spec
   */
  protected abstract void onCanceled(DataSpec<D, DLO, T> dataSpec);

  /**
   * On failed.
   *
   * @param dataSpec the data spec
   * @param throwable the throwable
   */
  protected abstract void onFailed(DataSpec<D, DLO, T> dataSpec, Throwable throwable);
  /**
   * Load data.
   *
   * @param dataSpec the data spec
   * @return the d
   */
  public abstract D loadData(DataSpec<D, DLO, T> dataSpec);
}
