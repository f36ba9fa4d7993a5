/*
 * Items that can be ordered against each other and give a grouping label.
 */
package com.prilero.androidshared.utils;

public interface ListItemInterface extends Comparable<Object> {

    public int compareTo(Object other);


    public String getLabel();

}
