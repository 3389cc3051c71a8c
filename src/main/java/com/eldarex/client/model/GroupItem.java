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
     * Argument order differs from field order: gid comes first, and flag is last.
     */
    public GroupItem(int gid, String name, int iconId, String value, String desc, int flag) {
        this.name = name;
        this.desc = desc;
        this.iconid = iconId;
        this.gid = gid;
        this.value = value;
        this.flag = flag;
    }
}
