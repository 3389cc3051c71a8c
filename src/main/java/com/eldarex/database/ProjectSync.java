/*
 * Moves map projects and their child records between server payloads and the local SQLite tables.
 * Downloaded MapDetails are written with saveProject, which returns the local row id that the save
 * methods then use as m_id. In each save method, an item's ch code picks the action: 1 updates the
 * row or inserts it if missing, and 2 deletes it. The load methods go the other way: they fill a
 * MapData from rows whose change flag is non-zero and tag each item ch = 1, while loadRemovedItems
 * appends ch = 2 tombstones to lists those methods create. The change-id maps and
 * deleteMissingProjects reconcile the local project set against a server MapList.
 */
package com.eldarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.ShowMapActivity;
import com.eldarex.client.ApiException;
import com.eldarex.client.SalesMasterClient;
import com.eldarex.client.model.BaseItem;
import com.eldarex.client.model.ContactItem;
import com.eldarex.client.model.EventItem;
import com.eldarex.client.model.FigureItem;
import com.eldarex.client.model.GroupItem;
import com.eldarex.client.model.MapDetails;
import com.eldarex.client.model.MapList;
import com.eldarex.client.model.MapData;
import com.eldarex.client.model.PhotoItem;
import com.eldarex.client.model.StatusResponse;
import com.eldarex.client.model.TaskItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.changes.ChangeType;
import com.eldarex.api.LicenseState;
import com.eldarex.geo.MapShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Every method is static and stateless except deleteMissingProjects, which reads the instance set
 * keepMids and so needs an instance.
 */
public class ProjectSync {

    final private String tag = ProjectSync.class.getSimpleName();

    /**
     * Server map ids that deleteMissingProjects treats as found even when no server entry carries
     * them. The set starts empty and this class only reads it.
     */
    private HashSet<Integer> keepMids = new HashSet<>();

    /**
     * Returns the local _id of the Project row whose server_mid equals mid, or -1 when no row
     * matches. That -1 is the same value saveProject takes to mean "insert a new row", so the two
     * can be chained directly. If several rows share the mid, the first row the cursor returns
     * wins.
     */
    public static long findProjectId(final SQLiteDatabase db,
                               final long mid) {

        final String[] MAP_RECORD_PROJECTION = {BaseColumns._ID};
        final String WHERE_MID = "server_mid = ?";

        // Build the query args array.
        final String[] args = {String.valueOf(mid)};
        // Do the query.
        final Cursor c = db.query("Project",   // The database to query
                MAP_RECORD_PROJECTION,        // The columns to return from the query
                WHERE_MID,                   // The columns for the WHERE clause
                args,                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );
        // On an empty result moveToFirst fails and isAfterLast is already true, so the check below
        // leaves projectId at -1.
        c.moveToFirst();
        long projectId = -1;
        if(!c.isAfterLast()) {
            projectId = c.getInt(0);
        }
        c.close();
        return projectId;
    }

    /**
     * Writes the server's project header into Project and returns the local row id. With projectId
     * -1 it inserts and returns the id from SQLiteDatabase.insert, which is -1 if the insert
     * fails. Otherwise it updates the row with that _id and returns projectId unchanged. Example:
     * findProjectId gives -1, so insert returns 12; a later sync passes 12 and updates that row
     * instead.
     */
    public static long saveProject(SQLiteDatabase db,
                                   MapDetails mapDetails,
                            long projectId) {
        ContentValues vals = new ContentValues();
        vals.put("server_mid", mapDetails.mid);
        vals.put("title", mapDetails.title);
        vals.put("change_id", mapDetails.chid);
        // change and group_changed are reset to 0 so the stored copy counts as matching the
        // server, which is what makes getUnchangedChangeIds report this project.
        vals.put("change", 0);
        vals.put("desc", mapDetails.desc);
        vals.put("lat", mapDetails.lat);
        vals.put("lon", mapDetails.lng);
        vals.put("zoom", mapDetails.zoom);

        vals.put("created_at", mapDetails.created_at);
        vals.put("updated_at", mapDetails.updated_at);
        vals.put("author", mapDetails.author);
        vals.put("author_id", mapDetails.author_id);
        vals.put("author_last_midifier", mapDetails.last_modifier_author);
        vals.put("is_owner", mapDetails.is_owner);
        vals.put("group_changed", 0);
        if(projectId == -1) {
            projectId = db.insert("Project", null, vals);
        } else {
            db.update("Project", vals, "_id=" + projectId, null);
        }
        return projectId;
    }

    /**
     * Maps null to an empty string and passes any other value through. The load methods use it so
     * text fields sent to the server are never null.
     */
    public static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    /**
     * Builds a server_mid to change_id map covering only projects whose change flag is 0, that is,
     * with no local edits pending. Example: rows (server_mid 42, change_id 7, change 0) and
     * (server_mid 43, change_id 2, change 1) give {42=7}. A map of this shape is what removeMaps
     * compares server summaries against.
     */
    public static HashMap<Integer,Integer> getUnchangedChangeIds(Context context) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        final String[] MAP_RECORD_PROJECTION = {BaseColumns._ID, "server_mid", "change_id", "change"};

        HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
        final Cursor c = db.query("Project",   // The database to query
                MAP_RECORD_PROJECTION,        // The columns to return from the query
                null,                   // The columns for the WHERE clause
                null,                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );
        // Rows are walked from first to after-last; an empty table returns an empty map.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            int projectId = c.getInt(0);
            int mid = c.getInt(1);
            int changeId = c.getInt(2);
            int change = c.getInt(3);
            // Rows with a non-zero change flag are skipped, so a project edited locally never
            // appears in the result.
            if (change == 0) {
                ret.put(mid, changeId);
            }

            c.moveToNext();
        }
        c.close();
        return ret;
    }

    /**
     * Applies the server's contact changes for one project. For ch 1, it updates the row matched
     * by m_id, fuid and uid, and inserts one when nothing matched. For ch 2, it deletes that row,
     * and any other ch value is ignored. isChanged sets the written row's change flag to 1 or 0.
     * Because loadContacts only reads rows with a non-zero flag, 1 queues the contact to be sent
     * back.
     */
    public static void saveContacts(SQLiteDatabase db,
                                    MapDetails mapDetails,
                                    long projectId,
                                    boolean isChanged) {
        for (ContactItem n : mapDetails.contacts) {
            if(n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("fuid", n.fuid);
                cvs.put("m_id", projectId);
                cvs.put("uid", n.uid);
                cvs.put("author_id", n.userid);
                cvs.put("message", n.message);

                cvs.put("created_at", n.created_at);
                cvs.put("updated_at", n.updated_at);

                // The server's single phone value is stored in phone1.
                cvs.put("phone1", n.phone);
                cvs.put("name", n.name);
                cvs.put("email", n.email);
                if(isChanged) {
                    cvs.put("change", 1);
                } else {
                    cvs.put("change", 0);
                }

                final String DELETE_WHERE = "m_id = ?  and fuid = ? and uid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.fuid, n.uid};
                // update returns the number of rows it matched, so 0 means the contact is new for
                // this project and must be inserted. If the same item appears twice in the list,
                // the second occurrence just updates the row the first one wrote.
                int count = db.update("Contact", cvs, DELETE_WHERE, DELETE_ARGS);
                if (count == 0) {
                    db.insert("Contact", null, cvs);
                }
            } else  if(n.ch == 2) {
                final String DELETE_WHERE = "m_id = ? and uid = ? and fuid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid, n.fuid};
                db.delete("Contact", DELETE_WHERE, DELETE_ARGS);
            }
        }
    }

    /**
     * For each summary in mapList whose mid is a key of mapsServer with a value equal to the
     * summary's chid, asks the server to remove that map via an authenticated GET. Example: with
     * mapsServer {42=7}, summaries (42, chid 7) and (42, chid 8) remove only the first. An
     * exception is raised by a failed HTTP status, a response the client rejects, an unparseable
     * body or a non-zero err. The catch sits outside the loop, so the first failure stops the
     * remaining removals and adds one message to errors.
     */
    public static void removeMaps(MapList mapList, HashMap<Integer,Integer> mapsServer , ArrayList<String> errors) {

        try {
            for(MapList.MapSummary m : mapList.maps) {
                if(mapsServer.containsKey(m.mid) && mapsServer.get(m.mid) == m.chid) {
                    final SalesMasterClient SALES_MASTER_CLIENT = SalesMasterClient.INSTANCE;
                    final com.github.kevinsawicki.http.HttpRequest response = SALES_MASTER_CLIENT.authenticatedGet("https://service.example/m/remove_map/" + m.mid + "/");

                    if (!response.ok()) {
                        throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_remove_map), response.message()));
                    }

                    // A reply with an OK status can still be rejected by isResponseValid; that
                    // case is reported with the login-failed message.
                    if (!SALES_MASTER_CLIENT.isResponseValid(response)) {
                        throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
                    }
                    StatusResponse removeResponse = null;
                    try {
                        removeResponse = SALES_MASTER_CLIENT.gson.fromJson(response.body(), StatusResponse.class);
                    } catch (JsonSyntaxException e) {
                        throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_process_response_pr), 1003));
                    }

                    // err 0 counts as success; any other code is formatted into the error message.
                    if (removeResponse.err != 0) {
                        throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_remove_map), Integer.toString(removeResponse.err)));
                    }
                }
            }
        } catch (Exception e) {
            errors.add(e.getLocalizedMessage());
        }
    }

    /**
     * Replaces mapData.groups with a new list and fills it from the project's Groups rows only
     * when isChanged is true; otherwise the list stays empty. Each row becomes a client GroupItem
     * through one of the two branches below. A row with gid -1 and a negative group_val yields
     * nothing. saveGroups stores group_val -1.0, so rows it wrote load only when their gid is not
     * -1.
     */
    public static void loadGroups(MapData mapData,
                                  SQLiteDatabase db,
                                  long projectId,
                                  boolean isChanged) {
        mapData.groups = new ArrayList<>();
        if(isChanged) {
            final String[] GROUP_PROJECTION = {"group_name", "group_val",
                    "gid", "iconid", "desc",
                    "value", "flag"};

            final Cursor c = db.query("Groups",   // The database to query
                    GROUP_PROJECTION,        // The columns to return from the query
                    "m_id = ?",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(projectId)},                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );

            c.moveToFirst();

            while (!c.isAfterLast()) {
                final String groupName = c.getString(0);
                final float groupVal = c.getFloat(1);
                final int gid = c.getInt(2);
                final int iconId = c.getInt(3);
                final String groupDescription = c.getString(4);
                final String groupValue = c.getString(5);
                final int groupFlag = c.getInt(6);

                com.eldarex.groups.GroupItem group = null;
                // A stored gid wins: the group is rebuilt from the row's own columns without
                // consulting the registry.
                if(gid != -1) {
                    group = new com.eldarex.groups.GroupItem(gid, groupName, groupDescription, iconId, groupValue, groupFlag);
                } else if(groupVal >= 0) {
                    // Older rows keep only a numeric group value; look the group up or build one from it
                    group = GroupRegistry.INSTANCE.findByValue(groupVal);
                    // If the registry has no group with that value, a new one is built with the
                    // next id from GroupRegistry's counter and the icon GroupRegistry.iconIdFor
                    // picks for the value.
                    if(group == null) {
                        group = new com.eldarex.groups.GroupItem(GroupRegistry.INSTANCE.idCounter.incrementAndGet(), groupName, groupDescription, GroupRegistry.iconIdFor(groupVal), groupValue, groupFlag);
                    }
                }

                if(group != null) {
                    // The registry type's fields are copied into the client model. Its constructor
                    // takes the icon before the value and the description, in a different order
                    // from the registry GroupItem's constructor.
                    mapData.groups.add(new GroupItem(group.id, group.name, group.iconId, group.value, group.desc, group.flag));
                }

                c.moveToNext();
            }

            c.close();
        }
    }

    /**
     * Fills mapData's header fields from the Project row with this _id. It returns true when the
     * stored change_id is -1, which the caller receives as "this project is new". If no row
     * matches, every header field keeps whatever mapData already held, including chid, which then
     * decides the result.
     */
    public static boolean loadProject(MapData mapData,
                                      SQLiteDatabase db,
                                      long projectId) {
        final String[] MAP_RECORD_PROJECTION = {"title", "desc", "lat",
                "lon", "zoom", "created_at", "updated_at",
                "server_mid", "change_id"};

        final Cursor c = db.query("Project",   // The database to query
                MAP_RECORD_PROJECTION,        // The columns to return from the query
                BaseColumns._ID + " = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        // The break means the loop runs at most once, so only the first matching row is read.
        while(!c.isAfterLast()) {
            mapData.title = c.getString(0);
            mapData.desc = c.getString(1);
            mapData.lat = c.getString(2);
            mapData.lng = c.getString(3);
            mapData.zoom = c.getInt(4);

            mapData.created_at = c.getString(5);
            mapData.updated_at = c.getString(6);

            mapData.mid = c.getInt(7);
            mapData.chid = c.getInt(8);

            break;
        }
        // lat and lng are replaced together with the ShowMapActivity.NEW_YORK position, so a
        // stored lng is overwritten too whenever lat is null, including when no row was found.
        if(mapData.lat == null) {
            mapData.lat = String.valueOf(ShowMapActivity.NEW_YORK.latitude);
            mapData.lng = String.valueOf(ShowMapActivity.NEW_YORK.longitude);
        }

        boolean isNew = mapData.chid == -1;
        c.close();
        return isNew;
    }

    /**
     * Returns a server_mid to change_id map for every row of ProjectDeleted, with no filtering. If
     * a mid appears twice, the map keeps the change_id of the later row the cursor returns.
     */
    public static HashMap<Integer,Integer> getDeletedChangeIds(Context context) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        final Cursor c = db.query("ProjectDeleted",
                new String[]{"server_mid", "change_id"}, null, null, null, null, null);
        HashMap<Integer, Integer> ret = new HashMap<Integer,Integer>();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            final int mId = c.getInt(0);
            final int chid = c.getInt(1);
            ret.put(mId, chid);
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    /**
     * Removes every group row of the project. saveGroups only inserts, so calling this first keeps
     * a second save from duplicating the groups.
     */
    public static void deleteGroups(final SQLiteDatabase db, final long projectId) {
        db.delete("Groups", "m_id = " + projectId, null);
    }

    /**
     * Inserts one Groups row per server group and never updates, so two saves without deleteGroups
     * in between leave each group stored twice. group_val is fixed at -1.0, which sends these rows
     * down loadGroups' gid branch.
     */
    public static void saveGroups(final SQLiteDatabase db, MapDetails mapDetails, long projectId) {
        long count = DatabaseUtils.queryNumEntries(db, "Groups",
                "m_id = " + projectId, new String[] {});

        for (GroupItem n : mapDetails.groups) {
            ContentValues gvs = new ContentValues();
            gvs.put("m_id", projectId);
            gvs.put("group_name", n.name);
            gvs.put("group_val", "-1.0");
            gvs.put("desc", n.desc);
            gvs.put("gid", n.gid);
            gvs.put("iconid", n.iconid);
            gvs.put("value", n.value);
            gvs.put("flag", n.flag);
            db.insert("Groups", null, gvs);
        }
    }

    /**
     * Uses the same scheme as saveContacts, keyed on m_id, fuid and uid: ch 1 updates the row or
     * inserts it if missing, ch 2 deletes it, and other codes are ignored. The task's when, status
     * and priority are stored with it. isChanged again decides whether loadTasks will return the
     * row.
     */
    public static void saveTasks(SQLiteDatabase db,
                                 MapDetails mapDetails,
                                 long projectId,
                                 boolean isChanged) {
        for (TaskItem n : mapDetails.tasks) {
            if(n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("fuid", n.fuid);
                cvs.put("m_id", projectId);
                cvs.put("uid", n.uid);
                cvs.put("author_id", n.userid);
                cvs.put("message", n.message);

                cvs.put("created_at", n.created_at);
                cvs.put("updated_at", n.updated_at);
                cvs.put("whenTime", n.when);
                cvs.put("status", n.status);
                cvs.put("priority", n.priority);
                if(isChanged) {
                    cvs.put("change", 1);
                } else {
                    cvs.put("change", 0);
                }

                final String DELETE_WHERE = "m_id = ?  and fuid = ? and uid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.fuid, n.uid};
                // No row updated means the task is new for this project, so it is inserted with
                // the same values.
                int count = db.update("Task", cvs, DELETE_WHERE, DELETE_ARGS);
                if (count == 0) {
                    db.insert("Task", null, cvs);
                }
            } else  if(n.ch == 2) {
                final String DELETE_WHERE = "m_id = ? and uid = ? and fuid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid, n.fuid};
                db.delete("Task", DELETE_WHERE, DELETE_ARGS);
            }
        }
    }

    /**
     * Replaces mapData.contacts with the project's contacts whose change flag is non-zero, such as
     * those saved with isChanged true. Null text columns become empty strings through orEmpty. The
     * list created here must exist before loadRemovedItems appends deletions to it.
     */
    public static void loadContacts(MapData mapData,
                                    SQLiteDatabase db,
                                    long projectId) {
        mapData.contacts = new ArrayList<>();
        final String[] CONTACT_PROJECTION = {"uid", "fuid", "created_at",
                "updated_at", "author_id", "message",
                "name", "phone1", "phone2", "email"};

        final Cursor c = db.query("Contact",   // The database to query
                CONTACT_PROJECTION,        // The columns to return from the query
                "change != 0 and m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        while(!c.isAfterLast()) {
            final String uid = c.getString(0);
            final ContactItem contactItem = new ContactItem();
            contactItem.fuid = c.getString(1);
            contactItem.created_at = c.getString(2);
            contactItem.updated_at = c.getString(3);
            contactItem.uid = uid;
            // ch 1 tells the receiver to create or update this contact, the same code saveContacts
            // acts on when the data comes back.
            contactItem.ch = 1;
            contactItem.userid = c.getInt(4);
            // An author id of -1 or 0 is treated as unset and is replaced with the value from
            // LicenseState.INSTANCE.getUserId().
            if(contactItem.userid == -1 || contactItem.userid == 0) {
                contactItem.userid = LicenseState.INSTANCE.getUserId();
            }
            contactItem.message = orEmpty(c.getString(5));
            contactItem.name = orEmpty(c.getString(6));
            contactItem.phone = orEmpty(c.getString(7));
            contactItem.email = orEmpty(c.getString(9));

            mapData.contacts.add(contactItem);
            c.moveToNext();
        }
        c.close();
    }

    /**
     * For ch 1 photos, decodes the Base64 photo and thumbnail into blobs, then updates the row
     * matched by m_id, fuid and uid or inserts one. ch 2 photos are deleted. Unlike the other save
     * methods, it always stores change 0, so a downloaded photo is never returned by loadPhotos.
     * Base64.decode throws IllegalArgumentException on malformed input, which ends the loop at
     * that item.
     */
    public static void savePhotos(SQLiteDatabase db,
                                  MapDetails mapDetails,
                                  long projectId) {
        for (PhotoItem n : mapDetails.photos) {
            if(n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("fuid", n.fuid);
                cvs.put("m_id", projectId);
                cvs.put("uid", n.uid);
                cvs.put("author_id", n.userid);

                cvs.put("created_at", n.created_at);
                cvs.put("updated_at", n.updated_at);
                cvs.put("change", 0);

                byte[] photoBytes = Base64.decode(n.photo, Base64.DEFAULT);
                byte[] photoThumbBytes = Base64.decode(n.photoThumb, Base64.DEFAULT);

                // Both decoded arrays are required; an item missing either is skipped without
                // touching the table.
                if (photoBytes != null && photoThumbBytes != null) {
                    cvs.put("photo", photoBytes);
                    cvs.put("photoThumb", photoThumbBytes);

                    final String DELETE_WHERE = "m_id = ?  and fuid = ? and uid = ?";
                    final String[] DELETE_ARGS = {String.valueOf(projectId), n.fuid, n.uid};
                    int count = db.update("Photo", cvs, DELETE_WHERE, DELETE_ARGS);
                    if (count == 0) {
                        db.insert("Photo", null, cvs);
                    }
                }
            } else  if(n.ch == 2) {
                final String DELETE_WHERE = "m_id = ? and uid = ? and fuid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid, n.fuid};
                db.delete("Photo", DELETE_WHERE, DELETE_ARGS);
            }
        }
    }

    /**
     * Follows the same pattern as saveContacts for the Event table: the row is matched on m_id,
     * fuid and uid, and the event's when value goes into whenTime. isChanged sets the change flag
     * that loadEvents filters on.
     */
    public static void saveEvents(SQLiteDatabase db,
                                  MapDetails mapDetails,
                                  long projectId,
                                  boolean isChanged) {
        for (EventItem n : mapDetails.events) {
            if(n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("fuid", n.fuid);
                cvs.put("m_id", projectId);
                cvs.put("uid", n.uid);
                cvs.put("author_id", n.userid);
                cvs.put("message", n.message);

                cvs.put("created_at", n.created_at);
                cvs.put("updated_at", n.updated_at);
                cvs.put("whenTime", n.when);
                if(isChanged) {
                    cvs.put("change", 1);
                } else {
                    cvs.put("change", 0);
                }

                final String DELETE_WHERE = "m_id = ?  and fuid = ? and uid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.fuid, n.uid};
                // A zero update count means the event has no row yet for this project, so it is
                // inserted.
                int count = db.update("Event", cvs, DELETE_WHERE, DELETE_ARGS);
                if (count == 0) {
                    db.insert("Event", null, cvs);
                }
            } else  if(n.ch == 2) {
                final String DELETE_WHERE = "m_id = ? and uid = ?  and fuid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid, n.fuid};
                db.delete("Event", DELETE_WHERE, DELETE_ARGS);
            }
        }
    }

    /**
     * Does for the Note table what loadContacts does for contacts, producing plain BaseItem
     * entries with uid, fuid, timestamps, author and message. The new list is also where
     * loadRemovedItems later puts note deletions.
     */
    public static void loadNotes(MapData mapData,
                                 SQLiteDatabase db,
                                 long projectId) {
        mapData.notes = new ArrayList<>();

        final String[] NOTE_PROJECTION = {"uid", "fuid", "created_at",
                "updated_at", "author_id", "message"};

        final Cursor c = db.query("Note",   // The database to query
                NOTE_PROJECTION,        // The columns to return from the query
                "change != 0 and m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        while(!c.isAfterLast()) {
            final BaseItem noteItem = new BaseItem();
            noteItem.uid = c.getString(0);
            noteItem.fuid = c.getString(1);
            noteItem.created_at = c.getString(2);
            noteItem.updated_at = c.getString(3);
            noteItem.ch = 1;
            noteItem.userid = c.getInt(4);
            noteItem.message = orEmpty(c.getString(5));
            // Uses the same fallback to the licensed user id as loadContacts.
            if(noteItem.userid == -1 || noteItem.userid == 0) {
                noteItem.userid = LicenseState.INSTANCE.getUserId();
            }

            mapData.notes.add(noteItem);

            c.moveToNext();
        }
        c.close();
    }

    /**
     * Writes notes with the same scheme as saveContacts, keyed on m_id, fuid and uid, carrying
     * only the message and timestamps. isChanged = true makes loadNotes return the row later.
     */
    public static void saveNotes(SQLiteDatabase db,
                                 MapDetails mapDetails,
                                 long projectId,
                                 boolean isChanged) {
        for (BaseItem n : mapDetails.notes) {
            if(n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("fuid", n.fuid);
                cvs.put("m_id", projectId);
                cvs.put("uid", n.uid);
                cvs.put("author_id", n.userid);
                cvs.put("message", n.message);

                cvs.put("created_at", n.created_at);
                cvs.put("updated_at", n.updated_at);
                if(isChanged) {
                    cvs.put("change", 1);
                } else {
                    cvs.put("change", 0);
                }

                final String DELETE_WHERE = "m_id = ?  and fuid = ? and uid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.fuid, n.uid};
                // Update first so a note already stored under the same key is overwritten rather
                // than duplicated; insert only on a zero count.
                int count = db.update("Note", cvs, DELETE_WHERE, DELETE_ARGS);
                if (count == 0) {
                    db.insert("Note", null, cvs);
                }
            } else  if(n.ch == 2) {
                final String DELETE_WHERE = "m_id = ? and uid = ? and fuid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid, n.fuid};
                db.delete("Note", DELETE_WHERE, DELETE_ARGS);
            }
        }
    }

    /**
     * Replaces mapData.events with the project's events whose change flag is non-zero. It copies
     * whenTime back into when and fills in the licensed user id when the author is -1 or 0.
     */
    public static void loadEvents(MapData mapData,
                                  SQLiteDatabase db,
                                  long projectId) {
        mapData.events = new ArrayList<>();

        final String[] EVENT_PROJECTION = {"uid", "fuid", "created_at",
                "updated_at", "author_id", "message", "whenTime"};

        final Cursor c = db.query("Event",   // The database to query
                EVENT_PROJECTION,        // The columns to return from the query
                "change != 0 and m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        while(!c.isAfterLast()) {
            final EventItem eventItem = new EventItem();
            eventItem.uid = c.getString(0);
            eventItem.fuid = c.getString(1);
            eventItem.created_at = c.getString(2);
            eventItem.updated_at = c.getString(3);
            eventItem.ch = 1;
            eventItem.userid = c.getInt(4);
            eventItem.message = orEmpty(c.getString(5));
            eventItem.when = c.getString(6);
            if(eventItem.userid == -1 || eventItem.userid == 0) {
                eventItem.userid = LicenseState.INSTANCE.getUserId();
            }

            mapData.events.add(eventItem);
            c.moveToNext();
        }
        c.close();
    }

    /**
     * For ch 1 figures, updates the row keyed on m_id and uid alone, or inserts one if none
     * matched; figures carry no fuid here. ch 2 deletions go to ProjectStore.deleteFigure.
     * Coordinates are flattened into a single string by MapShape.toCoordinateString, and isChanged
     * sets the change flag as in the other save methods.
     */
    public static void saveFigures(final SQLiteDatabase db,
                                   final MapDetails mapDetails,
                                   final long projectId,
                                   final boolean isChanged) {
        for (FigureItem n : mapDetails.figures) {
            if (n.ch == 1) {
                ContentValues cvs = new ContentValues();
                cvs.put("uid", n.uid);
                cvs.put("m_id", projectId);

                cvs.put("info_desc", n.desc);
                cvs.put("info_title", n.title);
                cvs.put("short_info", n.short_info);
                cvs.put("additional_data", n.additional_data);
                cvs.put("type", n.type);
                cvs.put("coordinates", MapShape.toCoordinateString(n.coordinates));

                cvs.put("address", n.address);
                // Concatenating with an empty string stores gid as text, for example 5 becomes
                // "5".
                cvs.put("gid", "" + n.gid);
                cvs.put("line_color", n.line_color);
                cvs.put("radius", n.radius);
                cvs.put("p2w", n.p2w);
                cvs.put("user_id", n.userid);

                if(isChanged) {
                    cvs.put("change", 1);
                } else {
                    cvs.put("change", 0);
                }
                cvs.put("created_at", n.created_at);

                cvs.put("updated_at", n.updated_at);

                final String DELETE_WHERE = "m_id = ?  and uid = ?";
                final String[] DELETE_ARGS = {String.valueOf(projectId), n.uid};
                int count = db.update("Figure", cvs, DELETE_WHERE, DELETE_ARGS);
                if (count == 0) {
                    db.insert("Figure", null, cvs);
                }
            } else if (n.ch == 2) {
                // Unlike the other tables, figure rows are removed through
                // ProjectStore.deleteFigure, matched on uid only.
                ProjectStore.deleteFigure(projectId, db, n.uid);
            }
        }
    }

    /**
     * Replaces mapData.tasks with the project's tasks whose change flag is non-zero. It reads
     * when, status and priority back and applies the same author fallback as the other load
     * methods.
     */
    public static void loadTasks(MapData mapData,
                                 SQLiteDatabase db,
                                 long projectId) {
        mapData.tasks = new ArrayList<>();

        final String[] TASK_PROJECTION = {"uid", "fuid", "created_at",
                "updated_at", "author_id", "message", "whenTime",
                "status", "priority"};

        final Cursor c = db.query("Task",   // The database to query
                TASK_PROJECTION,        // The columns to return from the query
                "change != 0 and m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );


        c.moveToFirst();
        while(!c.isAfterLast()) {
            final TaskItem taskItem = new TaskItem();
            taskItem.uid = c.getString(0);
            taskItem.fuid = c.getString(1);
            taskItem.created_at = c.getString(2);
            taskItem.updated_at = c.getString(3);
            taskItem.ch = 1;
            taskItem.userid = c.getInt(4);
            taskItem.message = orEmpty(c.getString(5));
            taskItem.when = c.getString(6);
            taskItem.status = c.getInt(7);
            taskItem.priority = c.getInt(8);
            if(taskItem.userid == -1 || taskItem.userid == 0) {
                taskItem.userid = LicenseState.INSTANCE.getUserId();
            }

            mapData.tasks.add(taskItem);

            c.moveToNext();
        }
        c.close();
    }

    /**
     * Reverses savePhotos by Base64-encoding the stored blobs back into strings. Because
     * savePhotos stores change 0, this returns only photos whose change flag was set some other
     * way.
     */
    public static void loadPhotos(MapData mapData,
                                  SQLiteDatabase db,
                                  long projectId) {
        mapData.photos = new ArrayList<>();

        final String[] PHOTO_PROJECTION = {"uid", "fuid", "created_at",
                "updated_at", "author_id", "photo",
                "photoThumb"};

        final Cursor c = db.query("Photo",   // The database to query
                PHOTO_PROJECTION,        // The columns to return from the query
                "change != 0 and m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        while(!c.isAfterLast()) {
            final PhotoItem photoItem = new PhotoItem();
            photoItem.uid = c.getString(0);
            photoItem.fuid = c.getString(1);
            photoItem.created_at = c.getString(2);
            photoItem.updated_at = c.getString(3);
            photoItem.ch = 1;
            photoItem.userid = c.getInt(4);

            // getBlob returns null for a NULL column. When either blob is null, both string fields
            // keep their defaults and the photo goes out without image data.
            byte[] photo = c.getBlob(5);
            byte[] photoThumb = c.getBlob(6);
            if(photo != null && photoThumb != null) {
                photoItem.photoThumb = Base64.encodeToString(photoThumb, Base64.DEFAULT);
                photoItem.photo = Base64.encodeToString(photo, Base64.DEFAULT);
            }
            if(photoItem.userid == -1 || photoItem.userid == 0) {
                photoItem.userid = LicenseState.INSTANCE.getUserId();
            }

            mapData.photos.add(photoItem);

            c.moveToNext();
        }
        c.close();
    }

    /**
     * Appends a ch = 2 item for every RemovedItems row of the project. The target list is chosen
     * by matching item_type against ChangeType codes, and a code with no matching branch is
     * skipped. The lists must already exist: loadContacts, loadNotes, loadEvents, loadTasks and
     * loadPhotos create theirs, and mapData.figures must be non-null before this runs.
     */
    public static void loadRemovedItems(MapData mapData,
                                        SQLiteDatabase db,
                                        long projectId) {
        final String[] REMOVED_PROJECTION = {"m_id", "uid", "fuid", "item_type"};
        final Cursor c = db.query("RemovedItems",   // The database to query
                REMOVED_PROJECTION,        // The columns to return from the query
                "m_id = ?",                   // The columns for the WHERE clause
                new String[] {String.valueOf(projectId)},                       // The values for the WHERE clause
                null,                       // don't group the rows
                null,                       // don't filter by row groups
                null                        // The sort order
        );

        c.moveToFirst();
        while(!c.isAfterLast()) {
            final int mId = c.getInt(0);
            final String uid = c.getString(1);
            final String fuid = c.getString(2);
            final int itemType = c.getInt(3);

            // Example: a row whose item_type equals ChangeType.TASK.code, with uid "a" and fuid
            // "b", adds a TaskItem with those ids and ch 2 to mapData.tasks.
            if(ChangeType.FIGURE.code == itemType) {
                FigureItem figureItem = new FigureItem();
                figureItem.uid = uid;
                figureItem.ch = 2;
                // Figures get only uid, matching saveFigures, which keys them on m_id and uid
                // without fuid.
                mapData.figures.add(figureItem);
            } else if(ChangeType.TASK.code == itemType) {
                TaskItem taskItem = new TaskItem();
                taskItem.uid = uid;
                taskItem.fuid = fuid;
                taskItem.ch = 2;
                mapData.tasks.add(taskItem);
            } else if(ChangeType.NOTE.code == itemType) {
                BaseItem note = new BaseItem();
                note.uid = uid;
                note.fuid = fuid;
                note.ch = 2;
                mapData.notes.add(note);
            } else if(ChangeType.EVENT.code == itemType) {
                EventItem event = new EventItem();
                event.uid = uid;
                event.fuid = fuid;
                event.ch = 2;
                mapData.events.add(event);
            } else if(ChangeType.CONTACT.code == itemType) {
                ContactItem contact = new ContactItem();
                contact.uid = uid;
                contact.fuid = fuid;
                contact.ch = 2;
                mapData.contacts.add(contact);
            } else if(ChangeType.PHOTO.code == itemType) {
                PhotoItem photo = new PhotoItem();
                photo.uid = uid;
                photo.fuid = fuid;
                photo.ch = 2;
                mapData.photos.add(photo);
            }
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Deletes, inside one transaction, every local project whose server_mid is not -1 and is not
     * found by the check below against serverProjectsList.maps. Example: server mids {42, 43} and
     * local rows (_id 1, mid 42), (_id 2, mid 44), (_id 3, mid -1) delete only row 2.
     */
    public final void deleteMissingProjects(Context context,
                                       MapList serverProjectsList) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // All deletions share one transaction, so an exception part-way through leaves every
        // project in place.
        db.beginTransaction();
        try {
            final String[] PROJECTS_PROJECTION = {"_id", "server_mid"};

            final Cursor c = db.query("Project",   // The database to query
                    PROJECTS_PROJECTION,        // The columns to return from the query
                    null,                   // The columns for the WHERE clause
                    null,                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );

            c.moveToFirst();
            while (!c.isAfterLast()) {
                int projectId = c.getInt(0);
                int mapId = c.getInt(1);
                // A server_mid of -1 marks a project the server has no id for, so it is never
                // compared or deleted.
                if (mapId != -1) {
                    boolean isFound = false;
                    for (MapList.MapSummary n : serverProjectsList.maps) {
                        // The check passes when a server entry has the same mid, or when keepMids
                        // holds the local mid while iterating the server entries.
                        if(n.mid == mapId || keepMids.contains(mapId)) {
                            isFound = true;
                            break;
                        }
                    }
                    if(!isFound) {
                        db.delete("Project", "_id = ?", new String[]{String.valueOf(projectId)});
                    }
                }
                c.moveToNext();
            }
            c.close();
            // Reached only when the loop finishes without throwing; endTransaction in the finally
            // block then commits the deletions.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The transaction is not marked successful, so the deletions are rolled back.
        } finally {
            db.endTransaction();
        }
    }

}
