/*
 * Mutable record holding a single URI string and nothing else.
 */
package com.norlerel.androidui.model.domain;

public class SyncRecord {

    public String uri;

}
