package com.norlerel.android.common.dataloader;

import android.net.Uri;

/**
 * The Class DataSpec.
 * <p>
 * This is a generic data view specifier, containing all of the parameters needed to load and
 * deliver data to an appropriate target via a data loading task queue.
 * <p>
 * The listener is also specified to provide notification to the
 * application regarding data loading activities.
 *
 * @param <D> the generic type of data
 * @param <DLO> the generic type of data loading options
 * @param <T> the generic type of the target for the loaded data
 */
public class DataSpec<D, DLO extends DataLoadingOptions, T>{
  /** The URI. */
  private Uri                     mUri                    = null;
  /** The data loading options. */
  private DLO                     mDataLoadingOptions     = null;
  /** The target. */
  private T                       mTarget                 = null;
  /** The listener. */
  private DataLoadingListener<D, DLO, T> mListener             = null;

  /**
   * Instantiates a new data spec.
   *
   * @param uri the URI
   * @param dataLoadingOptions the data loading options
   * @param target the target
   * @param listener the listener
   */
  public DataSpec(Uri uri, DLO dataLoadingOptions, T target, DataLoadingListener<D, DLO, T> listener) {
    // The URI's string form identifies the request. Specs with equal strings share cache entries
    // and queue behind one another's tasks.
    mUri = uri;
    // Options may be null here. DataLoader.load then fills in its default.
    setDataLoadingOptions(dataLoadingOptions);
    mTarget = target;
    mListener = listener;
  }
  /**
   * Gets the URI.
   *
   * @return the URI
   */
  public Uri getUri() {
    return mUri;
  }
  /**
   * Gets the data loading options.
   *
   * @return the data loading options
   */
  public DLO getDataLoadingOptions() {
    return mDataLoadingOptions;
  }
  /**
   * Sets the data loading options.
   *
   * @param dataLoadingOptions the new data loading options
   */
  public void setDataLoadingOptions(DLO dataLoadingOptions) {
    // DataLoader.load calls this to store its default options, which changes the caller's spec
    // object.
    mDataLoadingOptions = dataLoadingOptions;
  }
  /**
   * Gets the target.
   *
   * @return the target for data delivery
   */
  public T getTarget() {
    return mTarget;
  }
  /**
   * Gets the listener.
   *
   * @return the listener
   */
  public DataLoadingListener<D, DLO, T> getListener() {
    return mListener;
  }
}
