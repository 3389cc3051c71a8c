package com.eldarex.client.model;

/**
 * Class that represents group, that could be assigned to figures.
 */
@SuppressWarnings("unused")
public final class GroupItem {
    public String name;
    public String value;
    public String desc;
    public int iconid;
    public int gid;
    public int flag;

    /**
     * Argument order differs from field order: value comes after gid, and flag is last.
     */
    public GroupItem(String name, String desc, int iconId, int gid, String value, int flag) {
        this.name = name;
        this.desc = desc;
        this.iconid = iconId;
        this.gid = gid;
        this.value = value;
        this.flag = flag;
    }
}
