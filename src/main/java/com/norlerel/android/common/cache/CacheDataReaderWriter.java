package com.norlerel.android.common.cache;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Interface CacheDataReaderWriter.
 *
 * @param <D> the generic type
 */
public interface CacheDataReaderWriter<D> {
    /**
     * Read from stream.
     *
     * @param inputStream the input stream
     * @return the d
     */
    public D readFromStream(InputStream inputStream);
    /**
     * Write to stream.
     *
     * @param outputStream the output stream
     * @param data the data
     */
    public void writeToStream(OutputStream outputStream, D data);
    /**
     * Gets the data size.
     *
     * @param data the data
     * @return the data size
     */
    public int getDataSize(D data);
}
