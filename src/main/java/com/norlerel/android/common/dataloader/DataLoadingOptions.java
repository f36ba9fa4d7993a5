package com.norlerel.android.common.dataloader;

/**
 * The Class DataLoadingOptions is passed along with the data spec to the
 * data loading APIs to specify how the loading is done.
 */
public class DataLoadingOptions {
    /** If true, then the queue is cleared of other requests for the same target and old active requests are canceled. */
    private boolean forceNewLoad = false;
    /**
     * Checks if is force new load.
     *
     * @return true if canceling pending conflating requests for the same key
     */
    public boolean isForceNewLoad() {
        // Defaults to false. It is only checked after a cache miss in load.
        return forceNewLoad;
    }
    /**
     * Sets the force new load.
     *
     * @param forceNewLoad the new force new load
     */
    public void setForceNewLoad(boolean forceNewLoad) {
        this.forceNewLoad = forceNewLoad;
    }
}
