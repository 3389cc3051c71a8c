/*
 * Defines and maintains the app's SQLite schema through one shared SQLiteOpenHelper. getInstance
 * builds the helper once from the application context. The platform then calls onCreate on a fresh
 * database file, or onUpgrade when the stored schema version is below 4. onCreate builds ten
 * tables in one pass. onUpgrade runs its version steps in order, so a database from any earlier
 * version ends with the same tables and columns. Every table except Project carries an m_id
 * column, most of them declared as a reference to Project(_id), and the version 3 step copies
 * figure photos into their own Photo table.
 */
package com.eldarex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldarex.util.DateUtils;

import java.util.Date;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The one shared helper, null until the first getInstance call creates it.
     */
    private static DatabaseHelper instance = null;
    /**
     * Read only by the constructor, so a new value must be set before the first getInstance call;
     * later changes do not affect the helper already built.
     */
    public static String databaseName = "smm.db";

    private DatabaseHelper(Context ctx) {
        // Schema version 4 with the default cursor factory. Raising this number makes the platform
        // call onUpgrade with the stored older version, so each bump needs a matching step there
        // and matching table definitions in onCreate.
        super(ctx, databaseName, null, 4);
    }

    public static DatabaseHelper getInstance(Context ctx) {
        if(instance == null) {
            // The application context is kept rather than the caller's, so a long-lived helper
            // does not hold an activity. Once the instance exists, the ctx passed to later calls
            // is ignored.
            instance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Project is the parent table whose _id the other tables store in m_id. server_mid,
        // change_id and author_id default to -1, and change and is_owner default to 0.
        String projectTable = " create table Project "
                + "(_id integer primary key autoincrement, "
                + "title text not null, " + "desc text DEFAULT '', "
                + "map_type INTEGER DEFAULT 0, " + " server_mid INTEGER DEFAULT -1, "
                + "created_at TEXT not null, " + " updated_at TEXT not null,  "
                + " lat TEXT DEFAULT '', "
                + " lon TEXT DEFAULT '', zoom TEXT DEFAULT INTEGER DEFAULT 15,  "
                + " change INTEGER DEFAULT 0, change_id INTEGER DEFAULT -1, author TEXT DEFAULT '',  "
                + " author_id INTEGER DEFAULT -1, "
                + "author_last_midifier TEXT DEFAULT '', is_owner INTEGER DEFAULT 0, "
                +" group_changed INTEGER DEFAULT 0"
                + ");";
        db.execSQL(projectTable);
        // Figure keys rows by the text uid as well as _id. Its photo and photoThumb BLOB columns
        // are the source the version 3 upgrade step copies into Photo.
        String figureTable = " create table Figure "
                + "(_id integer primary key autoincrement, "
                + "  uid text not null, map_id integer, team_id integer, user_id integer, "
                + "  type integer, address TEXT DEFAULT '', gid integer DEFAULT 1, "
                + " info_title text not null, info_desc text not null, short_info TEXT DEFAULT '', additional_data TEXT DEFAULT '', "
                + " created_at TEXT not null, "
                + " updated_at TEXT not null, "
                + " coordinates text, line_color TEXT DEFAULT '#ff0000', radius real, p2w INTEGER DEFAULT 50, change INTEGER DEFAULT 1,"
                + "photo BLOB, photoThumb BLOB, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(figureTable);
        String groupTable = " create table Groups "
                + "(_id integer primary key autoincrement, "
                + "group_val real, group_name text not null, "
                + " gid INTEGER DEFAULT -1, iconid integer not null DEFAULT 0, desc TEXT DEFAULT '' not null , value TEXT DEFAULT '' not null, flag INTEGER DEFAULT 0, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(groupTable);
        // Note, Contact, Task, Event and Photo share the same uid, fuid, author_id, change and
        // timestamp columns, and each adds its own payload columns.
        String noteTable = " create table Note"
                + "(_id integer primary key autoincrement, "
                + "uid text not null, message TEXT DEFAULT '', "
                + "fuid text not null, author_id integer DEFAULT 0, change INTEGER DEFAULT 1, "
                + "created_at TEXT not null, "
                + " updated_at TEXT not null, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE, t_fuid text REFERENCES Figure(fuid) on DELETE CASCADE);";
        db.execSQL(noteTable);
        String contactTable = " create table Contact"
                + "(_id integer primary key autoincrement, "
                + "uid text not null, message TEXT DEFAULT '',"
                + " fuid text not null,  author_id integer DEFAULT 0, change INTEGER DEFAULT 1, "
                + "created_at TEXT not null, "
                + " updated_at TEXT not null, name text TEXT DEFAULT '', "
                + "phone1 TEXT DEFAULT '',phone2 text TEXT DEFAULT '', email TEXT DEFAULT '',m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(contactTable);
        String taskTable = " create table Task"
                + "(_id integer primary key autoincrement, "
                + "uid text not null, message TEXT DEFAULT '', "
                + "fuid text not null,  created_at TEXT not null, "
                + " updated_at TEXT not null, "
                +" author_id integer DEFAULT 0, change INTEGER DEFAULT 1,"
                + "whenTime real, status integer DEFAULT 0, priority integer DEFAULT 0, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(taskTable);
        String eventTable = " create table Event"
                + "(_id integer primary key autoincrement, "
                + "uid text not null, message TEXT DEFAULT '', "
                + "fuid text not null,  "
                + "created_at TEXT not null, "
                + " updated_at TEXT not null, "
                +" author_id integer DEFAULT 0, change INTEGER DEFAULT 1,"
                +"whenTime real, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(eventTable);
        // Unlike the other child tables, m_id here is a plain integer with no reference to
        // Project, and change_id is TEXT with an empty default, while Project.change_id is
        // INTEGER.
        String projectDeleted = " create table ProjectDeleted "
                + "(_id integer primary key autoincrement, "
                + "server_mid INTEGER DEFAULT -1, change_id TEXT DEFAULT '' "
                + ", m_id INTEGER);";
        db.execSQL(projectDeleted);
        // item_type is not null and has no default, so every insert into RemovedItems must supply
        // it.
        String removedItems = " create table RemovedItems "
                + "(_id integer primary key autoincrement, "
                + " uid text not null, fuid text DEFAULT '', map_id integer, item_type integer not null"
                + ",m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);";
        db.execSQL(removedItems);

        // Must stay identical to the Photo definition in the version 3 step of onUpgrade, so fresh
        // installs and upgraded databases end with the same table.
        String photoTable = " create table Photo"
                + "(_id integer primary key autoincrement, "
                + "uid text not null, fuid text not null, author_id integer DEFAULT 0, change INTEGER DEFAULT 1, "
                + "created_at TEXT not null, "
                + " updated_at TEXT not null, "
                +"photo BLOB, photoThumb BLOB, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE, "
                + "t_fuid text REFERENCES Figure(fuid) on DELETE CASCADE);";
        db.execSQL(photoTable);


    }

    /**
     * The empty body replaces the default SQLiteOpenHelper behaviour, which throws on a downgrade.
     * Opening with a lower version number therefore keeps the existing tables and data as they
     * are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate if blocks, not else-if, so a database several versions behind
        // runs every later step in order. From 1 it runs the steps for 2 and 3 and skips the final
        // ALTER. From 2 it runs steps 3 and 4, and from 3 it runs only step 4.
        if (oldVersion < 2) {
            // Dropping and recreating the tables discards every row held in a version 1 database.
            db.execSQL("DROP TABLE IF EXISTS Project");
            db.execSQL("DROP TABLE IF EXISTS Figure");
            db.execSQL("DROP TABLE IF EXISTS Groups");
            db.execSQL("DROP TABLE IF EXISTS Note");
            db.execSQL("DROP TABLE IF EXISTS Task");
            db.execSQL("DROP TABLE IF EXISTS Event");
            db.execSQL("DROP TABLE IF EXISTS Contact");
            db.execSQL("DROP TABLE IF EXISTS ProjectDeleted");
            db.execSQL("DROP TABLE IF EXISTS RemovedItems");
            // Photo is created by the version 3 step below
            db.execSQL(" create table Project (_id integer primary key autoincrement, title text not null, desc text DEFAULT '', map_type INTEGER DEFAULT 0,  server_mid INTEGER DEFAULT -1, created_at TEXT not null,  updated_at TEXT not null,   lat TEXT DEFAULT '',  lon TEXT DEFAULT '', zoom TEXT DEFAULT INTEGER DEFAULT 15,   change INTEGER DEFAULT 0, change_id INTEGER DEFAULT -1, author TEXT DEFAULT '',   author_id INTEGER DEFAULT -1, author_last_midifier TEXT DEFAULT '', is_owner INTEGER DEFAULT 0,  group_changed INTEGER DEFAULT 0);");
            db.execSQL(" create table Figure (_id integer primary key autoincrement,   uid text not null, map_id integer, team_id integer, user_id integer,   type integer, address TEXT DEFAULT '', gid integer DEFAULT 1,  info_title text not null, info_desc text not null, short_info TEXT DEFAULT '', additional_data TEXT DEFAULT '',  created_at TEXT not null,  updated_at TEXT not null,  coordinates text, line_color TEXT DEFAULT '#ff0000', radius real, p2w INTEGER DEFAULT 50, change INTEGER DEFAULT 1,photo BLOB, photoThumb BLOB, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
            db.execSQL(" create table Groups (_id integer primary key autoincrement, group_val real, group_name text not null,  gid INTEGER DEFAULT -1, iconid integer not null DEFAULT 0, desc TEXT DEFAULT '' not null , value TEXT DEFAULT '' not null, flag INTEGER DEFAULT 0, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
            db.execSQL(" create table Note(_id integer primary key autoincrement, uid text not null, message TEXT DEFAULT '', fuid text not null, author_id integer DEFAULT 0, change INTEGER DEFAULT 1, created_at TEXT not null,  updated_at TEXT not null, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE, t_fuid text REFERENCES Figure(fuid) on DELETE CASCADE);");
            db.execSQL(" create table Contact(_id integer primary key autoincrement, uid text not null, message TEXT DEFAULT '', fuid text not null,  author_id integer DEFAULT 0, change INTEGER DEFAULT 1, created_at TEXT not null,  updated_at TEXT not null, name text TEXT DEFAULT '', phone1 TEXT DEFAULT '',phone2 text TEXT DEFAULT '', email TEXT DEFAULT '',m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
            db.execSQL(" create table Task(_id integer primary key autoincrement, uid text not null, message TEXT DEFAULT '', fuid text not null,  created_at TEXT not null,  updated_at TEXT not null,  author_id integer DEFAULT 0, change INTEGER DEFAULT 1,whenTime real, status integer DEFAULT 0, priority integer DEFAULT 0, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
            db.execSQL(" create table Event(_id integer primary key autoincrement, uid text not null, message TEXT DEFAULT '', fuid text not null,  created_at TEXT not null,  updated_at TEXT not null,  author_id integer DEFAULT 0, change INTEGER DEFAULT 1,whenTime real, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
            db.execSQL(" create table ProjectDeleted (_id integer primary key autoincrement, server_mid INTEGER DEFAULT -1, change_id TEXT DEFAULT '' , m_id INTEGER);");
            db.execSQL(" create table RemovedItems (_id integer primary key autoincrement,  uid text not null, fuid text DEFAULT '', map_id integer, item_type integer not null,m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE);");
        }
        // Runs for old versions 1 and 2. Coming from 1, Figure has just been recreated empty, so
        // the copy loop below finds no rows.
        if (oldVersion < 3) {
            String photoTable = " create table Photo"
                    + "(_id integer primary key autoincrement, "
                    + "uid text not null, fuid text not null, author_id integer DEFAULT 0, change INTEGER DEFAULT 1, "
                    + "created_at TEXT not null, "
                    + " updated_at TEXT not null, "
                    +"photo BLOB, photoThumb BLOB, m_id INTEGER REFERENCES Project(_id) on UPDATE CASCADE, "
                    + "t_fuid text REFERENCES Figure(fuid) on DELETE CASCADE);";
            db.execSQL(photoTable);

            // move photos stored on figures into the Photo table
            String[] figures = new String[8];
            figures[0]="uid";
            figures[1]="m_id";
            figures[2]="user_id";
            figures[3]="change";
            figures[4]="created_at";
            figures[5]="updated_at";
            figures[6]="photo";
            figures[7] = "photoThumb";
            // The selection leaves out figures whose photo is null or empty, so only figures with
            // image data produce Photo rows.
            Cursor figureCursor = db.query("Figure", figures, "photo IS NOT NULL AND photo != \"\"", null, null, null, null);
            // These indexes follow the order of the figures projection array, so reordering one
            // requires reordering the other.
            int uid = 0, mapId = 1, userId = 2, change = 3, createdId = 4, updatedId = 5, photo = 6, photoThumb = 7;
            // On a cursor with no rows, moveToFirst leaves it after the last row, so the loop body
            // never runs.
            figureCursor.moveToFirst();
            while (!figureCursor.isAfterLast()){
                String fuid = figureCursor.getString(uid);
                int mapIdVal = figureCursor.getInt(mapId);
                int userIdVal = figureCursor.getInt(userId);
                int changeVal = figureCursor.getInt(change);
                // Timestamps are parsed and then reformatted with DateUtils rather than copied
                // raw, so the Photo rows hold whatever text formatDate produces.
                Date createdIdVal = DateUtils.parseDate(figureCursor.getString(createdId));
                Date updatedIdVal = DateUtils.parseDate(figureCursor.getString(updatedId));
                byte[] photoVal = figureCursor.getBlob(photo);
                byte[] photoThumbVal = figureCursor.getBlob(photoThumb);
                if (photoVal != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fuid", fuid);
                    contentValues.put("m_id", mapIdVal);
                    // photo uid is the figure uid with its last group replaced
                    String[] uidArray = fuid.split("-");
                    // The figure uid must split on "-" into at least five groups, or this
                    // assignment throws and the upgrade fails. Any groups after the fifth are
                    // dropped. For example, a-b-c-d-e becomes a-b-c-d-1234567890ab.
                    uidArray[4] = "1234567890ab";
                    String photoUid = String.format("%s-%s-%s-%s-%s", uidArray[0], uidArray[1], uidArray[2], uidArray[3], uidArray[4]);
                    contentValues.put("uid", photoUid);
                    contentValues.put("author_id", userIdVal);
                    contentValues.put("change", changeVal);
                    contentValues.put("created_at", DateUtils.formatDate(createdIdVal));
                    contentValues.put("updated_at", DateUtils.formatDate(updatedIdVal));
                    contentValues.put("photo", photoVal);
                    contentValues.put("photoThumb", photoThumbVal);
                    // The figure's own photo columns are left untouched, and the insert's returned
                    // row id is not checked.
                    db.insert("Photo", null, contentValues);
                }
                figureCursor.moveToNext();
            }
            // Closes the cursor once the loop has passed the last row, before the schema is
            // altered in the next step.
            figureCursor.close();
        }
        // Figure tables recreated in the version 2 step already have additional_data
        if (oldVersion >= 2 && oldVersion < 4) {
            // Applies to old versions 2 and 3. SQLite fills the new column with '' in every
            // existing Figure row.
            db.execSQL("ALTER TABLE Figure ADD COLUMN additional_data TEXT DEFAULT ''");
        }
    }
}
