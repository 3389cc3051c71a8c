/*
 * Drives the import of maps from the MapsProvider content provider into the app's own projects,
 * the way a user does it: the main screen's import menu item starts BGMapListActivity, which lists
 * the provider's maps and imports the one clicked. openImportList registers the provider, fills
 * its tables with one map whose rows all point to p_id 1, opens the screen, and returns its list.
 * A paid import must carry every kind of row across, a guest must get the buy dialog with nothing
 * saved, and with no provider registered the screen must report that it cannot connect. Each test
 * starts as guest with an empty Project table.
 */
package com.eldarex.batchgeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.R;
import com.eldarex.ShowMapActivity;
import com.eldarex.api.LicenseManager;
import com.eldarex.database.DatabaseHelper;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.login.SessionStore;
import com.google.android.gms.maps.model.LatLng;
import com.mapamai.maps.batchgeocode.MapsProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The import from the batch-geocode app, started from the main screen's import item. */
@RunWith(RobolectricTestRunner.class)
public class BGMapListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void guest() {
        SessionStore.restoreAccount();
        // Only Project is emptied, so project counts start from zero in every test.
        DatabaseHelper.getInstance(context).getWritableDatabase().delete("Project", null, null);
    }

    /**
     * Inserts one provider row. pairs alternate column name and value, and every value is stored
     * as a string through String.valueOf, so ("p_id", 1) stores "1". An odd number of arguments
     * would throw on pairs[i + 1].
     */
    private void put(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        context.getContentResolver().insert(Uri.parse("content://" + MapsProvider.AUTHORITY + "/" + table), v);
    }

    /** Fills the provider with one project and opens the import list as the main screen does. */
    private ListView openImportList() {
        // Registers the provider under its authority so the inserts below and the activity's
        // queries reach it; noProviderShowsUnableToConnect skips this step.
        Robolectric.setupContentProvider(MapsProvider.class, MapsProvider.AUTHORITY);
        put("maps", "project_name", "Depot run", "desc", "Tuesday");
        // gid 7 is the key the markers below use to join this group.
        put("groups", "p_id", 1, "group_name", "Shops", "group_val", 1.0, "gid", 7, "iconid", 2, "desc", "", "value", "1", "flag", 0);
        put("markers", "p_id", 1, "poi_id", 100, "info_title", "Bakery", "info_desc", "Main St 1", "lat", "52.5", "lon", "13.4", "short_info", "", "gid", 7);
        // A marker with empty lat and lon, an address that was never located; the import must
        // still keep it with its description.
        put("markers", "p_id", 1, "poi_id", 101, "info_title", "Unfound", "info_desc", "Nowhere 9", "lat", "", "lon", "", "short_info", "", "gid", 7);
        // latlons holds "lat,lon" pairs split by semicolons, with a trailing one; this row becomes
        // a two-point polyline.
        put("figures", "p_id", 1, "poi_id", 200, "info_title", "Route", "info_desc", "", "latlons", "1.5,2.5;3,4;", "color_id", 0xff0000, "short_info", "");
        // Contacts, notes, events and tasks all point at poi_id 100, so they must end up attached
        // to the Bakery marker.
        put("contacts", "p_id", 1, "uid", "c1", "poi_id", 100, "timestamp", 1, "message", "Owner", "name", "Ann", "phone1", "123", "phone2", "", "email", "a@b.c");
        put("notes", "p_id", 1, "uid", "n1", "poi_id", 100, "timestamp", 1, "message", "Bring cash");
        put("events", "p_id", 1, "uid", "e1", "poi_id", 100, "timestamp", 1, "message", "Opening", "whenTime", 1700000000000L);
        put("tasks", "p_id", 1, "uid", "t1", "poi_id", 100, "timestamp", 1, "message", "Deliver", "whenTime", 1700000000000L, "status", 1, "priority", 2);
        return (ListView) startImport().findViewById(R.id.ml_list);
    }

    /**
     * Clicks import on a real main screen and builds BGMapListActivity from the intent that was
     * started, so the test runs with the same extras the app passes.
     */
    private BGMapListActivity startImport() {
        ShowMapActivity main = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_import);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BGMapListActivity.class, intent).setup().get();
    }

    /**
     * Text of the newest AlertDialog, such as the buy or connection message.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void clickImportsProjectWithAllItems() {
        // A paid plan saved as the account; a guest is refused, as the next test shows.
        LicenseManager.applyPlanBySku("smm_1m_1");
        SessionStore.saveAccount();
        ListView list = openImportList();
        // Robolectric lays out no views by itself; measuring and laying out the list creates its
        // row views, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertEquals("Depot run", ((TextView) list.getChildAt(0).findViewById(R.id.mlr_title)).getText().toString());
        assertEquals("Tuesday", ((TextView) list.getChildAt(0).findViewById(R.id.mlr_desc)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The success toast names the imported map.
        assertEquals(context.getString(R.string.map_imported, "Depot run"), ShadowToast.getTextOfLatestToast());

        ArrayList<ItemRecord> projects = ProjectStore.listProjects(context);
        assertEquals(1, projects.size());
        // Cleared so the shapes found below come only from loadProject.
        ShapeStore.INSTANCE.shapes.clear();
        assertEquals("Tuesday", ProjectStore.loadProject(context, projects.get(0).id).description);
        assertEquals("Shops", GroupRegistry.INSTANCE.groupFor(7).name);
        MapShape marker = null, route = null, unfound = null;
        for (MapShape s : ShapeStore.INSTANCE.toArray()) {
            if ("Bakery".equals(s.title)) marker = s;
            if ("Unfound".equals(s.title)) unfound = s;
            if ("Route".equals(s.title)) route = s;
        }
        // The provider's lat and lon strings "52.5" and "13.4" come back as the marker's point.
        assertEquals(new LatLng(52.5, 13.4), marker.getFirstPoint());
        assertEquals("Nowhere 9", unfound.description);
        assertEquals(7, marker.groupId);
        assertEquals("Ann", marker.contacts.get(0).name);
        assertEquals("Bring cash", marker.notes.get(0).title);
        assertEquals("Opening", marker.events.get(0).title);
        assertEquals(1700000000000L, marker.events.get(0).date.getTime());
        assertEquals("Deliver", marker.tasks.get(0).title);
        assertEquals(2, marker.tasks.get(0).priority);
        assertEquals(MapShape.TYPE_POLYLINE, route.type);
        // "1.5,2.5;3,4;" gives exactly two points; the trailing semicolon adds no empty point.
        assertEquals(Arrays.asList(new LatLng(1.5, 2.5), new LatLng(3, 4)), route.points);
    }

    @Test
    public void guestGetsBuyMessageAndNothingIsImported() {
        ListView list = openImportList();
        // A null view is enough because the refusal comes before any row is read.
        list.performItemClick(null, 0, 0);
        assertEquals(context.getString(R.string.buy_message), dialogMessage());
        assertEquals(0, ProjectStore.countProjects(context));
        // No toast at all, since the map_imported toast only follows a successful import.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noProviderShowsUnableToConnect() {
        // No setupContentProvider here, so the provider cannot be reached.
        startImport();
        assertEquals(context.getString(R.string.unable_to_connect_to_bg), dialogMessage());
    }
}
