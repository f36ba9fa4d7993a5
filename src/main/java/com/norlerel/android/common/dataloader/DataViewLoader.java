package com.norlerel.android.common.dataloader;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Class DataViewLoader is an Android view data loader
 *
 * @param <D> the generic type
 * @param <DLO> the generic type of data loading options
 * @param <T> the generic type of view
 */
public abstract class DataViewLoader<D,DLO extends DataLoadingOptions, T extends View> extends DataLoader<D,DLO,SoftReference<T>> {
  /** The loading view map used to display to the target view. */
  private SparseArray<DataSpec<D, DLO, SoftReference<T>>> mLoadingViews = null;
  /** The ListView's currently being scrolled. */
  private Set<SoftReference<AbsListView>> mScrollingLists               = new HashSet<SoftReference<AbsListView>>();
  /**
   * True if a view in a scrolling list was loaded but not yet assigned, so
   * that the list view can be refreshed after scrolling stops.
   */
  private boolean mListNeedsRefresh                                     = false;
  /**
   * Instantiates a new AsyncView data loader.
   *
   */
  public DataViewLoader() {
    // Holds the latest spec per view, keyed by the view's hashCode. A newer load for the same view
    // replaces the older entry, so only the newest result reaches it.
    mLoadingViews = new SparseArray<DataSpec<D, DLO, SoftReference<T>>>();
  }
  /**
   * Cancels delivery of loaded data to the given view.
   *
   * @param view the view that asked for the data to load
   */
  public void cancelDelivery(View view) {
    // The load keeps running. Its result is dropped in deliverView because the spec no longer
    // matches.
    mLoadingViews.remove(view.hashCode());
  }
  /**
   * Removes the data source matching the spec given from the loading views. 
   *
   * @param dataSpec the spec to search
   */
  private void removeDataSpecFromLoadingViews(DataSpec<D, DLO, SoftReference<T>> dataSpec) {
    final int N = mLoadingViews.size();
    for (int i=0; i < N; i++) {
      // Compares by identity and removes only the first match.
      if (mLoadingViews.valueAt(i) == dataSpec) {
        mLoadingViews.remove(mLoadingViews.keyAt(i));
        break;
      }
    }
  }
  /**
   * Load data for a view asynchronously. If the target view is re-used, then
   * only the most recent load request for a view is delivered to the view.
   *
   * @param dataSpec the data spec with target view reference (must not be null)
   */
  public void load(DataSpec<D, DLO, SoftReference<T>> dataSpec) {
    // The spec is registered before super.load, because a cache hit is delivered during that call
    // and must find its entry. A cleared reference still loads but is never delivered.
    if (dataSpec.getTarget() != null && dataSpec.getTarget().get() != null) {
      View v = dataSpec.getTarget().get();
      mLoadingViews.put(v.hashCode(), dataSpec);
    }
    //
    super.load(dataSpec);
  }
  /* (non-Javadoc)
   * @see com.norlerel.android.common.dataloader.DataLoader#onLoaded(com.norlerel.android.common.dataloader.DataSpec, java.lang.Object)
   */
  protected void onLoaded(DataSpec<D, DLO, SoftReference<T>> dataSpec, D data) {
    deliverView(dataSpec, data, null);
  }
  /* (non-Javadoc)
   * @see com.norlerel.android.common.dataloader.DataLoader#onCanceled(com.norlerel.android.common.dataloader.DataSpec)
   */
  protected void onCanceled(DataSpec<D, DLO, SoftReference<T>> dataSpec) {
    // A cancel only drops the record. The view is left unchanged.
    removeDataSpecFromLoadingViews(dataSpec);
  }
  /* (non-Javadoc)
   * @see com.norlerel.android.common.dataloader.DataLoader#onFailed(com.norlerel.android.common.dataloader.DataSpec, java.lang.Throwable)
   */
  protected void onFailed(DataSpec<D, DLO, SoftReference<T>> dataSpec, Throwable throwable) {
    deliverView(dataSpec, null, throwable);
  }
  /**
   * Deliver data.
   *
   * @param dataSpec the data spec
   * @param data the data
   * @param throwable the throwable
   */
  protected void deliverView(DataSpec<D, DLO, SoftReference<T>> dataSpec, D data, Throwable throwable) {
    T view = (dataSpec.getTarget() != null) ? dataSpec.getTarget().get() : null;
    // A result reaches the view only if its spec is still the view's latest. Stale results for
    // reused views are discarded. The record is removed either way, and the loaded data is not
    // kept.
    if (view == null) {
      // The target view is gone, so just forget the request
      removeDataSpecFromLoadingViews(dataSpec);
    } else if (mLoadingViews.get(view.hashCode()) == dataSpec) {
      // This is still the most recent request for the view
      mLoadingViews.remove(view.hashCode());
      //
      setViewIfNotScrolling(view, data, dataSpec, throwable);
    }
  }
  /**
   * Sets the view data. 
   *
   * @param view the target view
   * @param data the loaded data
   * @param dataSpec the data spec
   * @param throwable any throwable that occurred during the load
   */
  public abstract void setViewData(T view, D data, DataSpec<D, DLO, SoftReference<T>> dataSpec, Throwable throwable);
  /**
   * Gets the parent list view.
   *
   * @param view the view
   * @return the parent list view (or null)
   */
  private AbsListView getParentListView(View view) {
    AbsListView list = null;
    // Returns the view itself if it is a list, else its nearest list ancestor, or null if there is
    // none.
    if (view == null) {
      list = null;
    } else if (view instanceof AbsListView) {
      list = (AbsListView) view;
    } else {
      ViewParent parent = view.getParent();
      while (parent != null && list == null) {
        if (parent instanceof AbsListView) {
          list = (AbsListView) parent;
        }
        //
        parent = parent.getParent();
      }
    }
    //
    return list;
  }
  /**
   * Monitor list view for scroll by setting this loader's scroll listener on it.
   *
   * @param list the list
   */
  public void monitorListViewForScroll(AbsListView list) {
    // Replaces any scroll listener already set on the list.
    list.setOnScrollListener(mOnScrollListener);
  }
  /**
   * Sets the view only if not in a scrolling list
   *
   * @param view the target view
   * @param data the loaded data
   * @param dataSpec the data spec
   * @param throwable an error that occurred
   */
  private void setViewIfNotScrolling(T view, D data, DataSpec<D, DLO, SoftReference<T>> dataSpec, Throwable throwable) {
    AbsListView l = getParentListView(view);
    if (l != null && isInScrollingList(l)) {
      // While flinging, the data is not applied. Only a flag records that the list should be
      // redrawn later.
      mListNeedsRefresh = true;
    } else {
      setViewData(view, data, dataSpec, throwable);
    }
  }
  /**
   * Checks if is in scrolling list.
   *
   * @param list the list
   * @return true if the list view is alrady in the scrolling list set
   */
  private boolean isInScrollingList(AbsListView list) {
    boolean found = false;
    Iterator<SoftReference<AbsListView>> iter = mScrollingLists.iterator();
    while (iter.hasNext()) {
      SoftReference<AbsListView> sr = iter.next();
      // Cleared references are pruned during the search.
      if (sr == null || sr.get() == null) {
        iter.remove();
      }
      //
      if (sr.get() == list) {
        found = true;
      }
    }
    //
    return found;
  }
  /**
   * Adds the to scrolling list.
   *
   * @param list the list
   */
  private void addToScrollingList(AbsListView list) {
    // SoftReference compares by identity, so this check is what keeps one entry per list.
    if (isInScrollingList(list) == false) {
      SoftReference<AbsListView> sr = new SoftReference<AbsListView>(list);
      mScrollingLists.add(sr);
    }
  }
  /**
   * Removes the given list view from the set of scrolling list views.
   *
   * @param list the list to remove
   */
  protected void removeFromScrollingList(AbsListView list) {
    Iterator<SoftReference<AbsListView>> iter = mScrollingLists.iterator();
    while (iter.hasNext()) {
      SoftReference<AbsListView> sr = iter.next();
      if (sr == null || sr.get() == null) {
        iter.remove();
      }
      //
      if (sr.get() == list) {
        iter.remove();
      }
    }
  }
  /** The scroll listener to add to an AbsListView. */
  private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Only a fling counts as scrolling. Touch scrolling and idle both clear it, so views are set
      // while the user drags.
      if (scrollState == SCROLL_STATE_FLING) {
        // The list is flinging
        addToScrollingList(view);
      } else {
        // The list is no longer flinging
        removeFromScrollingList(view);
        // Redraws rows whose data was held back during the fling.
        if (mListNeedsRefresh) {
          view.invalidateViews();
        }
      }
    }
    // Only scroll state changes matter here.
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
  };
}
