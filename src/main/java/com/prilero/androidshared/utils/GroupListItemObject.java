package com.prilero.androidshared.utils;

import com.norlerel.androidui.model.domain.Group4;

/**
 * Group Object class for storing the group information in the
 * ArrayList
 */
public class GroupListItemObject implements ListItemInterface {

    private Group4 group;


    public GroupListItemObject(Group4 group) {
        this.group = group;
    }

    //description: to compare the group name with that of another GroupListItemObject
    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException unless other is a GroupListItemObject. Ordering is
        // case-sensitive String order of groupName.
        GroupListItemObject otherItem = (GroupListItemObject) other;
        return this.getGroupObj().groupName.compareTo(otherItem.getGroupObj().groupName);
    }

	/*GETTER*/

    public Group4 getGroupObj() {
        return group;
    }

    @Override
    public String toString() {
        return group.groupName;
    }

    @Override
    public String getLabel() {
        // Label is the first character of groupName, so an empty name throws. Case is kept: "a"
        // and "A" are separate labels.
        return Character.toString(this.group.groupName.charAt(0));
    }


}
