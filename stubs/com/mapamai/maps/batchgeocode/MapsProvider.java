package com.mapamai.maps.batchgeocode;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the batch-geocode app's content provider (not available here), authority
 * com.mapamai.maps.batchgeocode.MapsProvider: its own SQLite tables with the columns that
 * BGMapListActivity and ProjectLoader query. content://AUTHORITY/TABLE answers a query with the
 * selection and arguments given; .../maps/ID answers for that one project. insert() fills the
 * tables. The host registers it (Robolectric: Robolectric.setupContentProvider).
 */
public class MapsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.mapamai.maps.batchgeocode.MapsProvider";

    /** Table name, then its columns; every table but maps has the project id p_id. */
    private static final String[][] TABLES = {
            {"maps", "_id INTEGER PRIMARY KEY", "project_name TEXT", "desc TEXT"},
            {"groups", "p_id INTEGER", "group_name TEXT", "group_val REAL", "gid INTEGER", "iconid INTEGER",
                    "desc TEXT", "value TEXT", "flag INTEGER"},
            {"markers", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "poi_id INTEGER", "info_title TEXT",
                    "info_desc TEXT", "group_val REAL", "lat TEXT", "lon TEXT", "short_info TEXT", "gid INTEGER"},
            {"figures", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "poi_id INTEGER", "info_title TEXT",
                    "info_desc TEXT", "latlons TEXT", "color_id INTEGER", "short_info TEXT"},
            {"contacts", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "uid TEXT", "poi_id INTEGER",
                    "timestamp INTEGER", "message TEXT", "name TEXT", "phone1 TEXT", "phone2 TEXT", "email TEXT"},
            {"notes", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "uid TEXT", "poi_id INTEGER",
                    "timestamp INTEGER", "message TEXT"},
            {"events", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "uid TEXT", "poi_id INTEGER",
                    "timestamp INTEGER", "message TEXT", "whenTime INTEGER"},
            {"tasks", "_id INTEGER PRIMARY KEY", "p_id INTEGER", "uid TEXT", "poi_id INTEGER",
                    "timestamp INTEGER", "message TEXT", "whenTime INTEGER", "status INTEGER", "priority INTEGER"},
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "batchgeocode.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String[] t : TABLES) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(t[0]).append(" (");
                    for (int i = 1; i < t.length; i++) {
                        sql.append(i > 1 ? ", " : "").append(t[i]);
                    }
                    db.execSQL(sql.append(")").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table named by the uri's first path segment. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        for (String[] t : TABLES) {
            if (!path.isEmpty() && t[0].equals(path.get(0))) {
                return t[0];
            }
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("maps") && uri.getPathSegments().size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The import only reads and inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The import only reads and inserts");
    }
}
