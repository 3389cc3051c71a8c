/*
 * Checks that ProjectStore saves the shapes held in the shared ShapeStore as part of a project and
 * loads them back into it under their own uids, and that DatabaseHelper's upgrade from version 2
 * moves figure photos into a Photo table. Saving reads from ShapeStore and loading refills it, so
 * each test clears the store and loads project -1 before adding shapes, starting from an empty
 * map. The second test alters stored rows in SQL, then checks that a loaded shape keeps the stored
 * update time and that saving does not replace the edit time a shape already carries.
 */
package com.eldarex.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.login.SessionStore;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TimedMarker;
import com.eldarex.util.DateUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedProjectLoadsBackIntoShapeStore() throws Throwable {
        SessionStore.restoreAccount();
        ShapeStore.INSTANCE.shapes.clear();
        // Loading -1 before any shape is added starts from no open project, so the save below
        // creates a new one.
        ProjectStore.loadProject(context, -1);
        MapShape marker = new MapShape(MapShape.TYPE_MARKER);
        marker.setPoint(new LatLng(52.5, 13.4));
        marker.setInfo("Office", "Main office", "open 9-5", "");
        Marker2 note = new Marker2();
        note.setTitle("Call back");
        marker.notes.add(note);
        TimedMarker task = new TimedMarker();
        task.setTitle("Deliver");
        // The task's date must come back to the exact millisecond.
        task.date = new Date(1700000000000L);
        task.status = 1;
        marker.tasks.add(task);
        ShapeStore.INSTANCE.add(marker);
        // A polyline with a colour string and two points; the colour and the point order are
        // checked after loading.
        MapShape line = new MapShape("Route", "", "", MapShape.TYPE_POLYLINE, "#ff0000",
                new ArrayList<>(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4))));
        ShapeStore.INSTANCE.add(line);

        long id = ProjectStore.saveProject(context, "Berlin", "Trip", -1, new LatLng(52, 13), 12, -1);
        // Cleared so the checks below see only what loadProject put back.
        ShapeStore.INSTANCE.shapes.clear();
        assertEquals("Berlin", ProjectStore.loadProject(context, id).name);

        assertEquals(2, ShapeStore.INSTANCE.size());
        // Shapes are found by their original uid, so the uid survives the round trip.
        MapShape m = ShapeStore.INSTANCE.get(marker.uid);
        assertEquals("Office", m.title);
        assertEquals(new LatLng(52.5, 13.4), m.getFirstPoint());
        assertEquals("Call back", m.notes.get(0).title);
        assertEquals("Deliver", m.tasks.get(0).title);
        assertEquals(1700000000000L, m.tasks.get(0).date.getTime());
        assertEquals(1, m.tasks.get(0).status);
        MapShape l = ShapeStore.INSTANCE.get(line.uid);
        assertEquals(MapShape.TYPE_POLYLINE, l.type);
        assertEquals("#ff0000", l.lineColor);
        assertEquals(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4)), l.points);
    }

    @Test
    public void storedShapeComesBackWithItsAddressAndUpdatedDate() throws Throwable {
        ShapeStore.INSTANCE.shapes.clear();
        ProjectStore.loadProject(context, -1);
        MapShape line = new MapShape("Route", "", "", MapShape.TYPE_POLYLINE, "#ff0000",
                new ArrayList<>(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4))));
        ShapeStore.INSTANCE.add(line);
        long id = ProjectStore.saveProject(context, "Roads", "", -1, new LatLng(1, 2), 12, -1);
        // As the rows of an upgraded database or of a synced map: change 0, an older update time.
        Date stored = new Date(1577934245000L);
        // Sets the row to change 0 and an older updated_at straight in SQL, without going through
        // ProjectStore.
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "update Figure set change = 0, updated_at = ? where uid = ?", new Object[] {DateUtils.format(stored), line.uid});

        ShapeStore.INSTANCE.shapes.clear();
        ProjectStore.loadProject(context, id);
        MapShape l = ShapeStore.INSTANCE.get(line.uid);
        // No address was saved for the line, so it comes back null.
        assertNull(l.address);
        // modified is taken from the stored updated_at, not from the time of loading.
        assertEquals(stored, l.modified);

        // setInfo gives the shape a new modified time; saving must keep that value and not stamp
        // another.
        l.setInfo("Detour", "", "", l.lineColor);
        Date edited = l.modified;
        ProjectStore.saveProject(context, "Roads", "", id, new LatLng(1, 2), 12, -1);
        assertEquals(edited, l.modified);
    }

    @Test
    public void upgradeFromVersion2MovesFigurePhotoIntoPhotoTable() {
        // An in-memory database whose Figure table has the version 2 layout, with the photo
        // columns on the figure itself.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table Figure (_id integer primary key autoincrement, uid text not null, user_id integer,"
                + " type integer, created_at TEXT not null, updated_at TEXT not null, change INTEGER DEFAULT 1,"
                + " photo BLOB, photoThumb BLOB, m_id INTEGER)");
        db.execSQL("insert into Figure (uid, user_id, type, created_at, updated_at, change, photo, photoThumb, m_id)"
                        + " values (?, 7, 1, '2020-01-02 03:04:05', '2020-01-02 03:04:05', 1, ?, ?, 3)",
                new Object[] {"aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee", new byte[] {1, 2, 3}, new byte[] {4}});
        // A second figure with no photo, which must not produce a Photo row, so only one row is
        // expected.
        db.execSQL("insert into Figure (uid, user_id, type, created_at, updated_at, m_id)"
                + " values ('ffffffff-bbbb-cccc-dddd-eeeeeeeeeeee', 7, 1, '2020-01-02', '2020-01-02', 3)");

        // Runs the upgrade from 2 to 4 straight on this database, not on the app's own.
        DatabaseHelper.getInstance(context).onUpgrade(db, 2, 4);

        Cursor c = db.rawQuery("select uid, fuid, m_id, author_id, photo, photoThumb from Photo", null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        // The photo's uid keeps the figure uid's first four groups and replaces the last one,
        // while fuid keeps the full figure uid as the link back.
        assertEquals("aaaaaaaa-bbbb-cccc-dddd-1234567890ab", c.getString(0));
        assertEquals("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee", c.getString(1));
        assertEquals(3, c.getInt(2));
        // author_id takes the figure's user_id of 7, and both blobs move across byte for byte.
        assertEquals(7, c.getInt(3));
        assertArrayEquals(new byte[] {1, 2, 3}, c.getBlob(4));
        assertArrayEquals(new byte[] {4}, c.getBlob(5));
        c.close();
        // Selecting additional_data proves the upgrade added that column to Figure; the query
        // would throw if it were missing.
        db.rawQuery("select additional_data from Figure", null).close();
    }
}
