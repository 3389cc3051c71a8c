/*
 * Persists a map project and everything drawn on it to the local SQLite database, and rebuilds the
 * in-memory state from those rows. Saving walks the shared ShapeStore, GroupRegistry and ChangeLog
 * singletons inside one transaction. It writes the Project row, then the group set, each shape as
 * a Figure row, the removals from the change log, and finally each shape's notes, tasks, events,
 * contacts and photos. Loading runs the other way: the Project row, the groups, the figures into
 * ShapeStore, then child rows attached to their figure by uid, so figures must be read before any
 * child reader. Child rows are keyed by project id (m_id), parent figure uid (fuid) and their own
 * uid.
 */
package com.eldarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.eldarex.R;
import com.eldarex.api.LicenseManager;
import com.eldarex.changes.ChangeLog;
import com.eldarex.changes.ChangeRecord;
import com.eldarex.changes.ChangeType;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.marker.BitmapMarker;
import com.eldarex.marker.DateMarker;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TextMarker;
import com.eldarex.marker.TimedMarker;
import com.eldarex.util.BitmapUtils;
import com.eldarex.util.DateUtils;
import com.eldarex.util.MapRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectStore {
  private static final String TAG = ProjectStore.class.getSimpleName();

  /**
   * Entry point for saving, where an id of -1 asks for a new project. The capacity check runs
   * before any database work, so a refused save writes nothing. Returns the project's row id,
   * which for a new project is the id produced by the insert.
   */
  public static long saveProject(Context context, String name, String description, long id,
      LatLng latLng, float zoom, long serverId) throws TrialEmailException {

    // a new map needs free capacity
    if (id==-1) {
      // Applies only to new projects, so updating an existing project is never blocked by the map
      // limit.
      if (!LicenseManager.hasMapCapacity(context)) {
        throw new TrialEmailException("Map limit exceeded");
      }
    }

    return insertOrUpdateProject(context, name, description, id, latLng,
        zoom, serverId);
  }

  /**
   * Runs the whole save in one transaction. If any step throws, endTransaction runs without
   * setTransactionSuccessful, so every table rolls back and the exception reaches the caller. The
   * child writers take the project id from here, so for a new project they must run after the
   * insert that assigns it.
   */
  private static long insertOrUpdateProject(Context context, String name, String description,
      long id, LatLng latLng, float zoom, long serverId) {

    DatabaseHelper db = DatabaseHelper.getInstance(context);

    SQLiteDatabase conn = db.getWritableDatabase();
    boolean isNewItem;
    conn.beginTransaction();
    try {

        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("desc", description);
        values.put("lat", latLng.latitude);
        values.put("lon", latLng.longitude);
        values.put("zoom", zoom);
        values.put("updated_at", DateUtils.format(new Date()));

      // An id of -1 means the project row does not exist yet. A new project writes every shape and
      // child item. An existing one writes only those whose change state is nonzero.
      isNewItem = id==-1;
      if (isNewItem) {
        values.put("created_at", DateUtils.format(new Date()));
        values.put("group_changed", 0);
        // insert returns the new row id, or -1 on failure. That value replaces the -1 sentinel and
        // becomes m_id for every row written below.
        id = conn.insert("Project", null, values);
      }
      else {
        // Marks an existing project as changed; a newly inserted project row gets no change value
        // here.
        values.put("change", 1);
        conn.update("Project", values, "_id" + "=" + id, null);
      }

      // Groups are written before figures, and writeGroups replaces the project's whole group set
      // on each save.
      writeGroups(id, conn);

      ShapeStore items = ShapeStore.INSTANCE;
      for (MapShape sh: items.toArray()) {
        // For example, when project 5 is saved again, a shape with changeState 0 is skipped, but
        // the same shape is written when the project is first inserted.
        if (sh.changeState==0 && !isNewItem) continue;

        ContentValues itemValues = new ContentValues();

        itemValues.put("uid", sh.uid);
        itemValues.put("m_id", id);
        itemValues.put("info_desc", sh.description);
        itemValues.put("info_title", sh.title);
        itemValues.put("short_info", sh.note);
        itemValues.put("additional_data", sh.tag);
        itemValues.put("type", sh.type);
        // String concatenation turns a null point encoding or group id into the text "null" rather
        // than SQL NULL; a null address is stored as NULL.
        itemValues.put("coordinates", "" + sh.encodePoints());
        itemValues.put("address", sh.address);
        itemValues.put("gid", "" + sh.groupId);
        itemValues.put("line_color", sh.lineColor);
        itemValues.put("radius", sh.radius);
        itemValues.put("p2w", sh.p2w);
        itemValues.put("user_id", sh.userId);

        itemValues.put("created_at", DateUtils.format(sh.created));
        itemValues.put("updated_at", DateUtils.format(sh.modified));

            // A shape reached only because the project is new has state 0, so the change column is
            // left out of its values.
            if (sh.changeState!=0) {
          itemValues.put("change", sh.changeState);
        }

        // Upsert on the pair (m_id, uid). An update count of 0 means no row exists yet, so a fresh
        // one is inserted; an existing row is overwritten in place.
        int updCount = conn.update("Figure", itemValues, "m_id = ? " +
            " and uid = ?", new String[] { String.valueOf(id), sh.uid } );
        if (updCount==0) {
          conn.insert("Figure", null, itemValues);
        }
        // Cleared in memory once the row is written, so the next save of this project skips the
        // shape unless it changes again.
        sh.changeState=0;
      }

      // Runs after the figure upserts and before the child writers, all within the same
      // transaction.
      insertRemovedItems(id, conn);

      // notes, tasks, events, contacts & photos

      for (MapShape sh : items.toArray()) {
        // A second pass over the same shapes, so every shape's children are written after all
        // figures and removals.
        writeNotes(id, conn, sh, isNewItem);
        writeTasks(id, conn, sh, isNewItem);
        writeEvents(id, conn, sh, isNewItem);
        writeContacts(id, conn, sh, isNewItem);
        writePhotos(id, conn, sh, serverId, isNewItem);
      }

      conn.setTransactionSuccessful();
    }
    finally {
      conn.endTransaction();
    }
    return id;
  }

  /**
   * Maps null to "" so text read back from nullable columns is never null; other strings pass
   * through unchanged.
   */
  private static String nullToEmpty(String s) {
    return s==null? "" : s;
  }

  /**
   * For each change-log record, inserts a RemovedItems row holding the project id, uid, parent
   * fuid and the type's code, then deletes the matching stored row. Figures go through
   * deleteFigure so their children are removed too. Other types delete the rows matched on m_id,
   * uid and fuid. A record of any other type is logged in RemovedItems but deletes nothing.
   */
  private static void insertRemovedItems(long id, SQLiteDatabase conn) {
    ChangeRecord[] list;
    ChangeLog log = ChangeLog.INSTANCE;
    // Iterates over an array copy of the records rather than the live list.
    list = log.records.toArray(new ChangeRecord[log.records.size()]);
    for (ChangeRecord rec : list) {
      ContentValues values = new ContentValues();
      values.put("m_id", id);
      values.put("uid", rec.uid);
      values.put("fuid", rec.fuid);
      values.put("item_type", rec.type.code);
      conn.insert("RemovedItems", null, values);

      String where = "m_id = ?";
      String where2case = " and uid = ? and fuid = ?";
      if (ChangeType.FIGURE == rec.type) {
        deleteFigure(id, conn, rec.uid);
      }
      else if (ChangeType.CONTACT == rec.type) {
        conn.delete("Contact", where + where2case,
            new String[] { String.valueOf(id), rec.uid, rec.fuid } );
      }
      else if (ChangeType.EVENT == rec.type) {
        conn.delete("Event", where + where2case,
            new String[] { String.valueOf(id), rec.uid, rec.fuid } );
      }
      else if (ChangeType.TASK == rec.type) {
        conn.delete("Task", where + where2case,
            new String[] { String.valueOf(id), rec.uid, rec.fuid } );
      }
      else if (ChangeType.NOTE == rec.type) {
        conn.delete("Note", where + where2case,
            new String[] { String.valueOf(id), rec.uid, rec.fuid } );
      }
      else if (ChangeType.PHOTO == rec.type) {
        conn.delete("Photo", where + where2case,
            new String[] { String.valueOf(id), rec.uid, rec.fuid } );
      }
    }
  }

  /**
   * Upserts the shape's tasks into Task, keyed on (m_id, fuid, uid), where fuid is the owning
   * shape's uid. Dates are stored as text through DateUtils.format.
   */
  private static void writeTasks(long id, SQLiteDatabase conn, MapShape sh,
      boolean isNewItem) {

    for (TimedMarker nn : sh.tasks) {
      // On an existing project, tasks with change state 0 are skipped, while a new project writes all
      // of them. The other child writers follow the same rule.
      if (nn.changeState==0 && !isNewItem) continue;
      ContentValues itemValues = new ContentValues();
      itemValues.put("fuid", sh.uid);
      itemValues.put("m_id", id);
      itemValues.put("uid", nn.uuid);
      itemValues.put("author_id", nn.authorId);
      itemValues.put("message", nn.title);

      itemValues.put("created_at", DateUtils.format(nn.createdAt));
      itemValues.put("updated_at", DateUtils.format(nn.updatedAt));
      itemValues.put("whenTime", DateUtils.format(nn.date));
      itemValues.put("status", nn.status);
      itemValues.put("priority", nn.priority);

      if (nn.changeState!=0) {
        itemValues.put("change", nn.changeState);
      }
      String where2 = "m_id = ? " +
          " and fuid = ?" +
          " and uid = ?";
      int updCount = conn.update("Task", itemValues, where2,
          new String[] { String.valueOf(id), sh.uid, nn.uuid } );
      // Same upsert as for figures: if no rows were updated, this task is new for this project and
      // shape.
      if (updCount==0) {
        conn.insert("Task", null, itemValues);
      }
      nn.changeState = 0;

    }
  }

  /**
   * Loads every Task row of the project and appends each one to the tasks of the shape whose uid
   * equals fuid. ShapeStore must already hold that shape, because the result of get is used
   * without a null check; loadProject calls readFigures first for this reason. Loaded tasks start
   * with change state 0.
   */
  private static void readTasks(DatabaseHelper db, long id ) {
    SQLiteDatabase conn = db.getReadableDatabase();
    Cursor c = conn.query("Task", new String[] { "uid", "fuid",
        "created_at", "updated_at", "author_id", "message",
        "whenTime", "status", "priority" },
        "m_id = ?", new String[] { String.valueOf(id)
        }, null, null, null);
    // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never runs
    // for a project without tasks.
    c.moveToFirst();
    while (!c.isAfterLast()) {
      TimedMarker nn = new TimedMarker(c.getString(0));
      String fuid = c.getString(1);
      nn.createdAt = DateUtils.parse(c.getString(2));
      nn.updatedAt = DateUtils.parse(c.getString(3));
      nn.setAuthorId(c.getInt(4));
      nn.setTitle(c.getString(5));
      nn.date = DateUtils.parse(c.getString(6));
      nn.status = c.getInt(7);
      nn.priority = c.getInt(8);
      nn.changeState = 0;
      ShapeStore items = ShapeStore.INSTANCE;
      MapShape item = items.get(fuid);
      item.tasks.add(nn);

      c.moveToNext();
    }
    c.close();
  }

  /**
   * Upserts the shape's contacts into Contact on (m_id, fuid, uid), with the same skip rule and
   * post-write reset as the other child writers.
   */
  private static void writeContacts(long id, SQLiteDatabase conn, MapShape sh,
      boolean isNewItem) {
    for (TextMarker nn : sh.contacts) {
      if (nn.changeState==0 && !isNewItem) continue;
      ContentValues itemValues = new ContentValues();
      itemValues.put("fuid", sh.uid);
      itemValues.put("m_id", id);
      itemValues.put("uid", nn.uuid);
      itemValues.put("author_id", nn.authorId);
      itemValues.put("message", nn.title);

      itemValues.put("created_at", DateUtils.format(nn.createdAt));
      itemValues.put("updated_at", DateUtils.format(nn.updatedAt));

      itemValues.put("name", nn.name);
      itemValues.put("phone1", nn.phone);
      itemValues.put("phone2", nn.phone2);
      itemValues.put("email", nn.email);

      if (nn.changeState!=0) {
        itemValues.put("change", nn.changeState);
      }
      String where2 = "m_id = ? " +
          " and fuid = ?" +
          " and uid = ?";
      int updCount = conn.update("Contact", itemValues, where2,
          new String[] { String.valueOf(id), sh.uid, nn.uuid } );
      if (updCount==0) {
        conn.insert("Contact", null, itemValues);
      }
      nn.changeState = 0;
    }
  }

  /**
   * Rebuilds contacts and attaches each to its shape by fuid. Like readTasks, it relies on the
   * figures being loaded first.
   */
  private static void readContacts(DatabaseHelper db, long id ) {
    SQLiteDatabase conn = db.getReadableDatabase();
    Cursor c = conn.query("Contact", new String[] { "uid", "fuid",
            "created_at", "updated_at", "author_id", "message",
            "name", "phone1", "phone2", "email" },
        "m_id = ?", new String[] { String.valueOf(id)
        }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      TextMarker nn = new TextMarker(c.getString(0));
      String fuid = c.getString(1);
      nn.createdAt = DateUtils.parse(c.getString(2));
      nn.updatedAt = DateUtils.parse(c.getString(3));
      nn.setAuthorId(c.getInt(4));
      nn.setTitle(c.getString(5));
      nn.name = c.getString(6);
      nn.phone = c.getString(7);
      nn.phone2 = c.getString(8);
      nn.email = c.getString(9);

      nn.changeState = 0;
      ShapeStore items = ShapeStore.INSTANCE;
      MapShape item = items.get(fuid);
      item.contacts.add(nn);

      c.moveToNext();
    }
    c.close();
  }

  /**
   * Deletes one figure of project id by uid. Only when exactly one Figure row was removed does it
   * also delete that figure's contacts, events, tasks, notes and photos, meaning the rows whose
   * fuid is the figure's uid. If no row matched, the children are left as they are. The caller
   * supplies the connection and therefore the transaction.
   */
  public static void deleteFigure(long id, SQLiteDatabase conn, String uid) {
    int delCount = conn.delete("Figure", "m_id = ?"
        + " and uid = ?", new String[] { String.valueOf(id), uid
    } );
    if (delCount==1) {
      String where = "m_id = ?"+ " and fuid = ?";
      String[] params = new String[] { String.valueOf(id), uid };
      conn.delete("Contact", where, params);
      conn.delete("Event", where, params);
      conn.delete("Task", where, params);
      conn.delete("Note", where, params);
      conn.delete("Photo", where, params);
    }
  }

  /**
   * Upserts the shape's photos into Photo on (m_id, fuid, uid). serverId is used as the m_id under
   * which an existing full-size image is looked up when the marker holds only a thumbnail.
   */
  private static void writePhotos(long id, SQLiteDatabase conn, MapShape sh,
      long serverId, boolean isNewItem) {
    for (BitmapMarker nnf : sh.photos) {
      if (nnf.changeState==0 && !isNewItem) continue;
      ContentValues itemValues = new ContentValues();
      itemValues.put("fuid", sh.uid);
      itemValues.put("m_id", id);
      itemValues.put("uid", nnf.uuid);
      itemValues.put("author_id", nnf.authorId);

      itemValues.put("created_at", DateUtils.format(nnf.createdAt));
      itemValues.put("updated_at", DateUtils.format(nnf.updatedAt));

      if (nnf.changeState!=0) {
        itemValues.put("change", nnf.changeState);
      }
      // With a thumbnail, the thumbnail bytes are always stored, and the full image is stored
      // whenever one is available. Without a thumbnail, both blob columns are set to NULL.
      if (nnf.thumbnail!=null) {
        itemValues.put("photoThumb",
            BitmapUtils.bytes(nnf.thumbnail));
        Bitmap fullSizeBitmap = nnf.image;
        // For example, with image null and serverId 12, queryPhoto reads the photo blob of the row
        // with m_id 12, fuid sh.uid and uid nnf.uuid. With serverId -1 no lookup is made.
        if (fullSizeBitmap == null) {
          if (serverId != -1) {
            fullSizeBitmap = queryPhoto(conn, serverId, sh.uid, nnf.uuid);
          }
        }
        // When no full image is found, "photo" is absent from the values. An update then keeps the
        // stored full image, and an insert leaves that column unset.
        if (fullSizeBitmap != null) {
          itemValues.put("photo",
              BitmapUtils.bytes(fullSizeBitmap));
        }
      }
      else {
        itemValues.putNull("photoThumb");
        itemValues.putNull("photo");
      }
      String where2 = "m_id = ? " +
          " and fuid = ?" +
          " and uid = ?";
      int updCount = conn.update("Photo", itemValues, where2,
          new String[] { String.valueOf(id), sh.uid, nnf.uuid } );
      if (updCount==0) {
        conn.insert("Photo", null, itemValues);
      }
      nnf.changeState = 0;

    }
  }

  /**
   * Opens a readable connection and returns the full-size image for one photo, or null if there is
   * none.
   */
  public static Bitmap loadPhoto(Context context, long id, String fuid, String uuid) {
    DatabaseHelper db = DatabaseHelper.getInstance(context);
    SQLiteDatabase conn = db.getReadableDatabase();
    return queryPhoto(conn, id, fuid, uuid);
  }

  /**
   * Returns the decoded "photo" blob of the first row matching (m_id, fuid, uid). Returns null if
   * no row matches, if the blob is NULL, or if BitmapFactory cannot decode the bytes.
   */
  private static Bitmap queryPhoto(SQLiteDatabase conn, long id, String fuid, String uuid) {
    Bitmap bm = null;
    Cursor c = conn.query("Photo", new String[] { "photo" },
        "m_id = ? and fuid = ? and uid = ?",
        new String[] { String.valueOf(id), fuid, uuid }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      byte[] st = c.getBlob(0);
      if (st!=null) {
        bm = BitmapFactory.decodeByteArray(st, 0, st.length);
      }
      // Only the first matching row is used.
      break;
    }
    c.close();
    return bm;
  }

  /**
   * Loads the project's photo markers and attaches each to its shape by fuid. Only the thumbnail
   * blob, column 6, is decoded into the marker; the full image stays in the database and can be
   * fetched by loadPhoto.
   */
  private static void readPhotos(DatabaseHelper db, long id) {
    SQLiteDatabase conn = db.getReadableDatabase();
    ShapeStore items = ShapeStore.INSTANCE;
    String where = "m_id = ?";
    Cursor c = conn.query("Photo", new String[] { "uid", "fuid",
        "created_at", "updated_at", "author_id", "photo", "photoThumb" },
        where, new String[] { String.valueOf(id) }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      BitmapMarker nn = new BitmapMarker(c.getString(0));
      String fuid = c.getString(1);
      nn.createdAt = DateUtils.parse(c.getString(2));
      nn.updatedAt = DateUtils.parse(c.getString(3));
      nn.setAuthorId(c.getInt(4));

      byte[] bytesThumb = c.getBlob(6);
      if (bytesThumb!=null) {
        nn.thumbnail =
            BitmapFactory.decodeByteArray(bytesThumb, 0, bytesThumb.length);
      }
      nn.changeState = 0;
      MapShape item = items.get(fuid);
      item.photos.add(nn);

      c.moveToNext();
    }
    c.close();
  }

  /**
   * Rebuilds a project in memory. It reads the Project row, resets GroupRegistry and refills it
   * from Groups, then loads figures into ShapeStore, followed by photos, contacts, notes, events
   * and tasks. Returns the MapRecord built from the Project row.
   */
  public static MapRecord loadProject(Context context, long id) {
    DatabaseHelper db = DatabaseHelper.getInstance(context);
    MapRecord project = readProjectRow(db, id);

    Cursor c;

    SQLiteDatabase conn = db.getReadableDatabase();

    String[] projection = { "group_name", "group_val", "gid", "iconid", "desc",
        "value", "flag" };
    String where = "m_id = ?";
    c = conn.query("Groups", projection, where, new String[] { String
        .valueOf(id) }, null, null, null);

    c.moveToFirst();
    List<GroupItem> groups = new ArrayList<GroupItem>();
    // The registry is cleared first. A default group, named from the default_group string
    // resource, is then put straight into groupsById with the next counter id.
    GroupRegistry.INSTANCE.clear();
    GroupRegistry groups1 = GroupRegistry.INSTANCE;
    String name = groups1.context.getResources().getString(R.string.default_group);
    GroupItem def = new GroupItem(groups1.idCounter.incrementAndGet(), name, "", 0, "", 0);
    groups1.groupsById.put(def.id, def);
    while (!c.isAfterLast()) {
      String groupName = c.getString(0);
      float groupValue = c.getFloat(1);
      int groupId = c.getInt(2);
      int iconId = c.getInt(3);
      String desc = c.getString(4);
      String value = c.getString(5);
      int flag = c.getInt(6);

      // Rows with a real gid are rebuilt as stored. writeGroups saves every group with group_val
      // "-1.0" and its own gid, so the rows it wrote take this branch.
      if (groupId!=-1) {
        GroupItem g = new GroupItem(groupId, groupName, desc, iconId, value, flag);
        groups.add(g);
      }
      else {
        // no group id: derive the group from the stored value
        if (groupValue>=0) {
          // A row with gid -1 is used only if group_val is at least 0 and no registered group
          // already has that value. It then gets a new id from the counter and an icon chosen from
          // the value. For example, gid -1 with group_val 2.0 and no existing group of value 2.0
          // yields a new group whose icon is iconIdFor(2.0), while a row with group_val -1.0 is
          // dropped.
          if (GroupRegistry.INSTANCE.findByValue(groupValue)==null) {
            int gid = GroupRegistry.INSTANCE.idCounter.incrementAndGet();
            int iconId1 = GroupRegistry.iconIdFor(groupValue);
            GroupItem g = new GroupItem(gid, groupName, desc, iconId1, value,
                flag);
            groups.add(g);
          }
        }
      }
      c.moveToNext();
    }
    c.close();

    // All groups collected from the rows are handed to the registry in one call, after the cursor
    // is closed.
    GroupRegistry.INSTANCE.replaceAll(groups);


    // Figures must come first because each child reader looks up its shape in ShapeStore by fuid.
    readFigures(db, id);
    readPhotos(db, id);
    readContacts(db, id);
    readNotes(db, id);
    readEvents(db, id);
    readTasks(db, id);
    return project;
  }

  /**
   * Reads the title, description, position and zoom of one project. If no row has this _id, the
   * record comes back with only id set. Position and zoom are read as floats; an exception while
   * reading them is caught, leaving those fields as they were.
   */
  private static MapRecord readProjectRow(DatabaseHelper db, long id) {
    SQLiteDatabase conn = db.getReadableDatabase();
    MapRecord project = new MapRecord();
    project.id = id;
    Cursor c = conn.query("Project", new String[] { "title", "desc",
            "lat", "lon", "zoom" }, "_id = ?",
        new String[] { String.valueOf(id)
        }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      project.name = c.getString(0);
      project.description = c.getString(1);
      try {
        project.latitude = c.getFloat(2);
        project.longitude = c.getFloat(3);
        project.zoom = c.getFloat(4);
      } catch (Exception e) {
      }
      break;
    }
    c.close();
    return project;
  }

  /**
   * Loads the project's notes as Marker2 objects and appends each to the shape named by fuid. The
   * message column becomes the title, matching how writeNotes stores it.
   */
  private static void readNotes(DatabaseHelper db, long id) {

    SQLiteDatabase conn = db.getReadableDatabase();
    Cursor c = conn.query("Note", new String[] { "uid", "fuid",
        "created_at", "updated_at", "author_id", "message" },
        "m_id = ?", new String[] { String.valueOf(id)
        }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      Marker2 nn = new Marker2(c.getString(0));
      String fuid = c.getString(1);
      nn.createdAt = DateUtils.parse(c.getString(2));
      nn.updatedAt = DateUtils.parse(c.getString(3));
      nn.setAuthorId(c.getInt(4));
      nn.setTitle(c.getString(5));
      nn.changeState = 0;
      ShapeStore items = ShapeStore.INSTANCE;
      MapShape item = items.get(fuid);
      item.notes.add(nn);
      c.moveToNext();
    }
    c.close();

  }

  /**
   * Upserts the shape's notes into Note on (m_id, fuid, uid), storing the title in the message
   * column.
   */
  private static void writeNotes(long id, SQLiteDatabase conn, MapShape sh,
      boolean isNewItem) {
    for (Marker2 nn : sh.notes) {
      if (nn.changeState==0 && !isNewItem) continue;
      ContentValues itemValues = new ContentValues();
      itemValues.put("fuid", sh.uid);
      itemValues.put("m_id", id);
      itemValues.put("uid", nn.uuid);
      itemValues.put("author_id", nn.authorId);
      itemValues.put("message", nn.title);
      itemValues.put("created_at", DateUtils.format(nn.createdAt));
      itemValues.put("updated_at", DateUtils.format(nn.updatedAt));
      if (nn.changeState!=0) {
        itemValues.put("change", nn.changeState);
      }
      String where = "m_id = ? " +
          " and fuid = ?" +
          " and uid = ?";
      int updCount = conn.update("Note", itemValues, where,
          new String[] { String.valueOf(id), sh.uid, nn.uuid } );
      if (updCount==0) {
        conn.insert("Note", null, itemValues);
      }
      nn.changeState = 0;
    }
  }

  /**
   * Reads all Figure rows of the project and adds a MapShape for each to ShapeStore. Unlike the
   * child readers, it keeps the stored change code on the shape, so a pending change survives a
   * reload. short_info and additional_data come back as "" when NULL, and additional_data goes to
   * tag, mirroring how insertOrUpdateProject stores tag.
   */
  private static void readFigures(DatabaseHelper db, long id) {

    SQLiteDatabase conn = db.getReadableDatabase();
    Cursor c = conn.query("Figure", new String[] { "uid",
        "info_title", "info_desc", "short_info",
        "additional_data", "coordinates",
        "line_color", "gid", "type", "radius",
        "address", "p2w", "user_id", "change",
        "created_at", "updated_at" },
        "m_id = ?", new String[] {String. valueOf(id)
        }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      String itemKey = c.getString(0);
      String title = c.getString(1);
      String description = c.getString(2);
      String message = nullToEmpty(c.getString(3));
      String email = nullToEmpty(c.getString(4));
      String coords = c.getString(5);
      String lineColor = c.getString(6);
      // insertOrUpdateProject writes gid as text, and it is read back here as an int.
      int groupId = c.getInt(7);
      int type = c.getInt(8);
      double radius = c.getDouble(9);
      String address = c.getString(10);
      int p2w = c.getInt(11);
      int userId = c.getInt(12);
      int changeCode = c.getInt(13);
      MapShape sh = new MapShape(itemKey, type, lineColor, groupId, coords, title,
          description, message, radius, address);
      sh.setP2w(p2w);
      sh.setUserId(userId);
      sh.setChangeState(changeCode);
      sh.created = DateUtils.parse(c.getString(14));
      sh.modified = DateUtils.parse(c.getString(15));
      sh.tag = email;
      ShapeStore items = ShapeStore.INSTANCE;
      items.add(sh);

      c.moveToNext();
    }
    c.close();

  }

  /**
   * Upserts events into Event on (m_id, fuid, uid), storing the event date in whenTime.
   */
  private static void writeEvents(long id, SQLiteDatabase conn, MapShape sh,
      boolean isNewItem) {
    for (DateMarker nn : sh.events) {
      if (nn.changeState==0 && !isNewItem) continue;
      ContentValues itemValues = new ContentValues();
      itemValues.put("fuid", sh.uid);
      itemValues.put("m_id", id);
      itemValues.put("uid", nn.uuid);
      itemValues.put("author_id", nn.authorId);
      itemValues.put("message", nn.title);

      itemValues.put("created_at", DateUtils.format(nn.createdAt));
      itemValues.put("updated_at", DateUtils.format(nn.updatedAt));
      itemValues.put("whenTime", DateUtils.format(nn.date));
      if (nn.changeState!=0) {
        itemValues.put("change", nn.changeState);
      }
      String where2 = "m_id = ? " +
          " and fuid = ?" +
          " and uid = ?";
      int updCount = conn.update("Event", itemValues, where2,
          new String[] { String.valueOf(id), sh.uid, nn.uuid } );
      if (updCount==0) {
        conn.insert("Event", null, itemValues);
      }
      nn.changeState = 0;
    }
  }

  /**
   * Loads events, parses whenTime back into the date, and attaches each event to its shape by
   * fuid.
   */
  private static void readEvents(DatabaseHelper db, long id) {
    SQLiteDatabase conn = db.getReadableDatabase();
    Cursor c = conn.query("Event", new String[] { "uid", "fuid",
        "created_at", "updated_at", "author_id", "message",
        "whenTime" },
        "m_id = ?", new String[] { String.valueOf(id)
        }, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      DateMarker nn = new DateMarker(c.getString(0));
      String fuid = c.getString(1);
      nn.createdAt = DateUtils.parse(c.getString(2));
      nn.updatedAt = DateUtils.parse(c.getString(3));
      nn.setAuthorId(c.getInt(4));
      nn.setTitle(c.getString(5));
      nn.date = DateUtils.parse(c.getString(6));
      nn.changeState = 0;
      ShapeStore items = ShapeStore.INSTANCE;
      MapShape item = items.get(fuid);
      item.events.add(nn);
      c.moveToNext();
    }
    c.close();

  }

  /**
   * Sets change to 0 on every Figure, Note, Task, Event, Contact and Photo row of project id,
   * using the caller's connection. The Project row's own change column is not touched.
   */
  public static void clearChangeFlags(SQLiteDatabase conn, long id) {
    ContentValues values0 = new ContentValues();
    values0.put("change", 0);
    conn.update("Figure", values0, "m_id=" + id, null);
    ContentValues values = new ContentValues();
    values.put("change", 0);
    conn.update("Note", values, "m_id=" + id, null);
    ContentValues values1 = new ContentValues();
    values1.put("change", 0);
    conn.update("Task", values1, "m_id=" + id, null);
    ContentValues values2 = new ContentValues();
    values2.put("change", 0);
    conn.update("Event", values2, "m_id=" + id, null);
    ContentValues values3 = new ContentValues();
    values3.put("change", 0);
    conn.update("Contact", values3, "m_id=" + id, null);
    ContentValues values4 = new ContentValues();
    values4.put("change", 0);
    conn.update("Photo", values4, "m_id=" + id, null);
  }

  /**
   * Deletes the Project row inside a transaction. Returns true only if a row was removed and no
   * exception occurred. server_mid and change_id are read before the delete, since the row is gone
   * afterwards. For non-guest users they are recorded in ProjectDeleted along with the local id.
   * Child tables are not touched here.
   */
  public static boolean deleteProject(Context context, long id) {
    DatabaseHelper db = DatabaseHelper.getInstance(context);
    SQLiteDatabase conn = db.getWritableDatabase();

    boolean isOk = false;

    conn.beginTransaction();
    try {
      String[] projection = { "_id", "server_mid", "change_id" };
      String where = "_id = ?";
      Cursor c = conn.query("Project", projection, where, new String[] {
          String.valueOf(id) }, null, null, null);

      c.moveToFirst();
      // These defaults stay in place if the row is missing, but then the delete count is 0 and
      // nothing is recorded.
      int serverMid = -1;
      String changeId = null;
      while (!c.isAfterLast()) {
        serverMid = c.getInt(1);
        changeId = c.getString(2);
        break;
      }
      c.close();
      int count = conn.delete("Project", where, new String[] { String
          .valueOf(id) });
      isOk = count > 0;
      if (isOk && !LicenseManager.isGuest()) {
        ContentValues values9 = new ContentValues();
        values9.put("m_id", id);
        values9.put("server_mid", serverMid);
        values9.put("change_id", changeId);
        conn.insert("ProjectDeleted", null, values9);
      }

      conn.setTransactionSuccessful();
    } catch (Exception ex) {
      // Any failure reports false. Because setTransactionSuccessful was not reached, the
      // transaction rolls back and no ProjectDeleted row remains.
      isOk = false;
    } finally {
      conn.endTransaction();
    }
    return isOk;
  }

  public static long countProjects(Context context) {
    SQLiteDatabase conn = DatabaseHelper.getInstance(context).getReadableDatabase();
    // queryNumEntries with a null selection counts every row in Project.
    return DatabaseUtils.queryNumEntries(conn, "Project", null, new String[0]);
  }

  /**
   * Same count as countProjects, but against a given helper instead of the singleton obtained from
   * a Context.
   */
  public static long countProjectsIn(DatabaseHelper db) {
    SQLiteDatabase conn = db.getReadableDatabase();
    return DatabaseUtils.queryNumEntries(conn, "Project", null, new String[0]);
  }

  /**
   * Returns one ItemRecord per Project row, in whatever order SQLite returns them since the query
   * has no ORDER BY. An empty table gives an empty list.
   */
  public static ArrayList<ItemRecord> listProjects(Context context) {
    DatabaseHelper db = DatabaseHelper.getInstance(context);
    ArrayList<ItemRecord> list = new ArrayList<ItemRecord>();
    SQLiteDatabase conn = db.getReadableDatabase();
    String[] projection = { "_id", "title", "desc", "created_at",
            "updated_at", "author", "author_id",
            "author_last_midifier", "is_owner"
    };
    Cursor c = conn.query("Project", projection, null, null,
        null, null, null);

    c.moveToFirst();
    while (!c.isAfterLast()) {
      ItemRecord rec = new ItemRecord();
      rec.id = c.getInt(0);

      rec.title = c.getString(1);
      rec.description = c.getString(2);
      rec.createdAt = DateUtils.parse(c.getString(3));
      rec.updatedAt = DateUtils.parse(c.getString(4));
      rec.author = c.getString(5);
      rec.authorId = c.getLong(6);
      rec.lastModifier = c.getString(7);
      rec.isOwner = c.getInt(8);
      list.add(rec);
      c.moveToNext();
    }
    c.close();

    return list;
  }

  /**
   * Replaces the project's group rows: deletes every row with this m_id, then inserts one row per
   * registry group. group_val is always written as "-1.0", so loadProject restores these groups by
   * gid rather than deriving them from a value.
   */
  private static void writeGroups(long id, SQLiteDatabase conn) {
    String sql = "m_id = " + id;
    conn.delete("Groups", sql, null);

    GroupRegistry gr = GroupRegistry.INSTANCE;
    for (GroupItem g : gr.getItems()) {
      ContentValues values = new ContentValues();
      values.put("m_id", id);
      values.put("group_name", g.name);
      values.put("group_val", "-1.0");
      values.put("desc", g.desc);
      values.put("gid", g.id);
      values.put("iconid", g.iconId);
      values.put("value", g.value);
      values.put("flag", g.flag);

      conn.insert("Groups", null, values);
    }
  }
}
