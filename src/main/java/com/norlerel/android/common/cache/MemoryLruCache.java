package com.norlerel.android.common.cache;

import android.support.v4.util.LruCache;

/**
 * The Class MemoryLruCache.
 *
 * @param <D> the generic type of object to cache
 */
public class MemoryLruCache<D> implements Cache<D> {
    /** The LRU cache. */
    private LruCache<String, DataWrapper<D>> mCache = null;

    /**
     * Instantiates a new memory lru cache.
     */
    public MemoryLruCache(int maxSize) {
        // The LRU limit is counted in whatever units getDataSize returns. With maxSize 100 and
        // entries of size 40, two entries fit, and a third put evicts the least recently used one.
        mCache = new LruCache<String, DataWrapper<D>>(maxSize) {
            @Override
            protected int sizeOf(String key, DataWrapper<D> value) {
                return sizeOfWrapper(key, value);
            }
            protected int sizeOfWrapper(String key, DataWrapper<D> value) {
                return value.size;
            }
        };
    }
    /* (non-Javadoc)
     * @see com.norlerel.android.common.cache.Cache#put(java.lang.String, java.lang.Object, com.norlerel.android.common.cache.CacheDataReaderWriter)
     */
    public void put(String key, D data, CacheDataReaderWriter<D> reader) {
        // The size is measured once here and kept in the wrapper, so LruCache sees the same size
        // for the entry's whole life.
        DataWrapper<D> wrapper = new DataWrapper<D>(data, reader.getDataSize(data));
        mCache.put(key, wrapper);
    }
    /* (non-Javadoc)
     * @see com.norlerel.android.common.cache.Cache#get(java.lang.String, com.norlerel.android.common.cache.CacheDataReaderWriter, boolean)
     */
    public D get(String key, CacheDataReaderWriter<D> reader, boolean isSensitive) {
        DataWrapper<D> wrapper = mCache.get(key);
        // Returns null for a missing or evicted key. The reader and isSensitive arguments are not
        // used.
        return wrapper != null ? wrapper.data : null;
    }
    /**
     * The Class DataWrapper.
     *
     * @param <D> the generic type
     */
    protected static class DataWrapper<D> {
        /** The size. */
        int size;
        /** The data. */
        D data;
        /**
         * Instantiates a new data wrapper.
         *
         * @param data the data
         * @param size the size
         */
        DataWrapper(D data, int size) {
            this.data = data;
            this.size = size;
        }
    }
}
