package com.norlerel.android.common.dataloader;

/**
 * The listener interface for receiving data loading events.
 *
 * @param <D> the generic type of data
 * @param <DLO> the generic type of data loading options
 * @param <T> the generic type
 */
public interface DataLoadingListener<D, DLO extends DataLoadingOptions, T> {
  /**
   * Notification that data loading started.
   *
   * @param dataSpec the data spec
   */
  public void OnLoadingStart(DataSpec<D, DLO, T> dataSpec);

  /**
   * Notification that data was loading was cancelled.
   *
   * @param dataSpec the data spec
   */
  public void OnCanceled(DataSpec<D, DLO, T> dataSpec);

  /**
   * Notification that data loading was successful.
   *
   * @param dataSpec the data spec
   * @param data the data that was loaded
   */
  public void OnLoaded(DataSpec<D, DLO, T> dataSpec, D data);

  /**
   * Notification that data loading produced an error.
   *
   * @param dataSpec the data spec
   * @param throwable the throwable
   */
  public void OnError(DataSpec<D, DLO, T> dataSpec, Throwable throwable);

  /**
   * Notification that data was loaded from the cache (instead of the permanent source).
   *
   * @param dataSpec the data spec
   * @param data the data that was loaded
   */
  public void OnLoadedFromCache(DataSpec<D, DLO, T> dataSpec, D data);
}
