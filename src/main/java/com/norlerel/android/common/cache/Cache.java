package com.norlerel.android.common.cache;

/**
 * The Interface Cache.
 */
public interface Cache<D> {
    /**
     * Put.
     *
     * @param key the key
     * @param data the data
     * @param writer the writer
     */
    public void put(String key, D data, CacheDataReaderWriter<D> writer);
    /**
     * Gets the data stored for the key.
     *
     * @param key the key
     * @param reader the reader
     * @param isSensitive the sensitive flag
     * @return the d
     */
    public D get(String key, CacheDataReaderWriter<D> reader, boolean isSensitive);
}
