/*
 * Mutable record of one group: the constructor sets the identity and display fields once, while
 * count is rebuilt by ShowMapActivity.showGroups and checkedState decides visibility.
 */
package com.eldarex.groups;

/**
 * One marker group of the current map. A marker's groupId holds the id of its group; iconId is an
 * index into GroupRegistry.ICON_RESOURCES (and MarkerRegistry.HUES for its colour).
 */
public final class GroupItem {

    public int id;
    public String name;
    public String desc;
    public int iconId;
    public String value;
    public int flag;

    /** Number of shapes in this group, shown by the group manager. */
    public int count;

    /** 0 while the group is shown (checked in the group manager), 1 while it is hidden. */
    public int checkedState = 0;

    public GroupItem(int id, String name, String desc, int iconId, String value, int flag) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.iconId = iconId;
        this.value = value;
        this.flag = flag;
    }

    public final boolean isChecked() {
        // Any value other than 0 counts as unchecked.
        return checkedState == 0;
    }

    /** Markers of a group are shown while the group is checked. */
    public final boolean isVisible() {
        // ShowMapActivity.refresh leaves off markers whose group returns false here.
        return isChecked();
    }
}
