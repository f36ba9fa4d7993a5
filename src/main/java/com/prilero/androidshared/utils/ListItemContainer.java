/*
 * Keeps items in a list that is re-sorted on every add, then groups them by label into a TreeMap.
 * The grouping depends on that sort order placing items with equal labels next to each other.
 */
package com.prilero.androidshared.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/*
 *@see: showcase of using the ListItemInterface to hold the things 
 * 	and sorting the list.
 */
public class ListItemContainer<T extends ListItemInterface> {

    /**
     * Sorted by the items' own compareTo after each addData call.
     */
    ArrayList<T> items = null;

    /**
     * Description: Constructor
     **/
    public ListItemContainer() {
        items = new ArrayList<T>();
    }

    /**
     * Description: for adding item to list.
     **/
    public void addData(T l) {
        items.add(l);
        // Sorting on each insert costs a full sort per add, but it means getSortedData never needs
        // to sort.
        Collections.sort(items);
    }

    public TreeMap<String, ArrayList<T>> getSortedData() {
        MMLogger.logInfo(MMLogger.LOG_TAG, "Inside getSortedData() ");
        TreeMap<String, ArrayList<T>> sortedMap = new TreeMap<String, ArrayList<T>>();
        try {
            Iterator<T> it = items.iterator();
            ArrayList<T> aList = null;
            String sortChar = null;
            // Walks the sorted list and starts a new bucket whenever the label differs from the
            // previous one; for labels A, A, B this gives {A: [first, second], B: [third]}.
            while (it.hasNext()) {
                T object = it.next();
                try {
                    // On the first item sortChar is null, so equals is false and the first bucket
                    // is created before aList is used.
                    if (!object.getLabel().equals(sortChar)) {
                        aList = new ArrayList<T>();
                        sortChar = object.getLabel();
                        sortedMap.put(sortChar, aList);
                    }
                    aList.add(object);
                } catch (Exception e) {
                    MMLogger.logError(MMLogger.LOG_TAG, "Exception in getSortedData() for an item", e);
                }

            }
        } catch (Exception e) {
            MMLogger.logError(MMLogger.LOG_TAG, "Exception in getSortedData()", e);
        }
        return sortedMap;
    }
}
