/*
 * Content of one map project: position, zoom, change id and lists of figures, notes, events,
 * tasks, photos, contacts and groups.
 */
package com.eldarex.client.model;

import java.util.ArrayList;

/*
 * Class that represents map data of one project.
 */
@SuppressWarnings("unused")
public class MapData {
    public int mid = -1;
    public int chid;
    public String title;
    public String desc;
    public String created_at;
    public String updated_at;
    public String lng;
    public String lat;
    public int zoom;

    public int err;

    /**
     * Lists start null; MapSync creates the figures list itself when the loaders leave it null.
     */
    public ArrayList<FigureItem> figures;
    public ArrayList<BaseItem> notes;
    public ArrayList<EventItem> events;
    public ArrayList<TaskItem> tasks;
    public ArrayList<PhotoItem> photos;
    public ArrayList<ContactItem> contacts;
    public ArrayList<GroupItem> groups;

    public MapData() {}
}
