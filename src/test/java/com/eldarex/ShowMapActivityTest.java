/*
 * Drives ShowMapActivity through its menu, map, list and dialogs on a 960 by 600 dp screen, with
 * the tab shadows from MarkerEditActivityTest so MarkerEditActivity can be built. Every test
 * starts from a fresh visible activity and takes its map and list. Helpers put markers into
 * ShapeStore.INSTANCE and refresh the screen, idle the main looper so posted work and dialogs
 * appear, and read rows as AddressListAdapter keys. Started activities and services are only
 * recorded by the Robolectric shadows, and results are handed back with receiveResult.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarex.api.LicenseState;
import com.eldarex.batchgeocode.BGMapListActivity;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.MapShape;
import com.eldarex.intro.MyIntro;
import com.eldarex.login.AccountActivity;
import com.eldarex.login.LoginActivity;
import com.eldarex.login.SessionStore;
import com.eldarex.login.SignupActivity;
import com.eldarex.geo.ShapeStore;
import com.eldarex.marker.MarkerEditActivity;
import com.eldarex.marker.MarkerEditActivityTest;
import com.eldarex.marker.MarkerRegistry;
import com.eldarex.model.TimeRange;
import com.eldarex.mymaps.MapListActivity;
import com.eldarex.settings.SortSettings;
import com.eldarex.util.DateUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import app.prefs.store.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, through ShowMapActivity as SplashActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp", shadows = {MarkerEditActivityTest.RealTabHost.class, MarkerEditActivityTest.RealTabSpec.class})
public class ShowMapActivityTest {
    // Set in start() before every test; map is read from the activity's own field, so clicks go to
    // the same GoogleMap the activity drew on.
    ShowMapActivity main;
    GoogleMap map;
    ListView list;

    @Before
    public void start() {
        SortSettings.INSTANCE.load(); // the enum outlives a test's preferences
        // Built with an explicit Intent, as SplashActivity starts it, then made visible so the
        // list and map get laid out.
        main = Robolectric.buildActivity(ShowMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class)).setup().visible().get();
        map = main.map;
        list = main.findViewById(android.R.id.list);
    }

    /** A marker in the default group, put into the store as MarkerEditActivity's save does. */
    private MapShape addMarker(String title, double lat) {
        // refresh() runs after the store change so the list and map reflect the new marker before
        // the caller checks them.
        MapShape m = new MapShape(MapShape.TYPE_MARKER);
        m.title = title;
        // Longitude is always 10, so latitude alone tells markers apart; the navigation test
        // relies on this for its 1.000000,10.000000 and 2.000000,10.000000 strings.
        m.setPoint(new LatLng(lat, 10));
        ShapeStore.INSTANCE.add(m);
        main.refresh();
        return m;
    }

    private void idle() {
        // Runs everything queued on the main looper, including posted layout and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String key(int row) {
        // Returns null past the last row, which awaitTwoRows and the filter assertions depend on.
        return ((AddressListAdapter) list.getAdapter()).getKeyAt(row);
    }

    /** Waits for the list's filter (it runs on a worker thread) to leave two rows. */
    private void awaitTwoRows() throws InterruptedException {
        // Stops once the third key is null or after 50 tries of 20 ms, about one second; the
        // caller's assertions then fail if filtering has not finished.
        for (int i = 0; i < 50 && key(2) != null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private AlertDialog dialog() {
        idle();
        // Returns the newest dialog shown, so callers get the one their last click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** A row of a shown list, once it is laid out. */
    private View row(ListView rows, int row) {
        idle();
        // getChildAt counts laid-out children, so row 0 is the first row on screen.
        return rows.getChildAt(row);
    }

    @Test
    public void listFiltersAndSortsAndStoresTheChoice() throws Exception {
        // Markers go in as beta, almond and alpha at latitudes 1, 2 and 3; unfiltered, beta is the
        // first row.
        MapShape b = addMarker("beta", 1), c = addMarker("almond", 2), a = addMarker("alpha", 3);
        assertEquals(b.uid, key(0));
        ((EditText) main.findViewById(R.id.headerFilter)).setText("al");
        // Typing "al" keeps almond and alpha; the filter runs on another thread, so the test waits
        // before reading keys.
        awaitTwoRows();
        // Before any sort choice, the two remaining rows read almond then alpha, and the null
        // third key shows the list ends there.
        assertEquals(Arrays.asList(c.uid, a.uid, null), Arrays.asList(key(0), key(1), key(2)));

        main.findViewById(R.id.headerFilterBtn).performClick();
        AlertDialog d = dialog();
        RadioGroup sort = d.findViewById(R.id.filter_radio_sort);
        // The first radio child is the option stored as 0 in lfcm_sortby; the checkbox click sets
        // the reverse flag.
        sort.check(sort.getChildAt(0).getId());
        d.findViewById(R.id.filter_checkbox_sort_type).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, PreferenceStore.getInstance().getInt("lfcm_sortby", -1));
        assertTrue(PreferenceStore.getInstance().getBoolean("lfcm_sortrevrse", false));
        // Applying the sort filters again on the worker thread, so the test waits again; the
        // reversed order puts alpha before almond.
        awaitTwoRows();
        assertEquals(Arrays.asList(a.uid, c.uid, null), Arrays.asList(key(0), key(1), key(2)));
    }

    @Test
    public void longPressCreatesMarkerThroughEditorAndClicksOpenOrCentreIt() {
        LatLng point = new LatLng(48.2, 16.4);
        // A long press below the item limit opens MarkerEditActivity for a result, with the
        // pressed point as COORDINATES.
        map.performMapLongClick(point);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MarkerEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(point, edit.getParcelableExtra("COORDINATES"));

        // The editor is built from the very Intent the main screen sent, so it gets the same
        // coordinates.
        MarkerEditActivity editor = Robolectric.buildActivity(MarkerEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editTextTab1Title)).setText("Shop");
        editor.findViewById(R.id.btnmtsave).performClick();
        // Hands the editor's result back as if it had returned, which puts the new marker into the
        // list and onto the map.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The new marker is the only row, so its stored shape is found through key(0).
        MapShape made = ShapeStore.INSTANCE.get(key(0));
        assertEquals("Shop", made.title);
        assertEquals(made.uid, key(0));
        assertEquals(point, map.getMarkers().get(0).getPosition());

        // A marker click and a list click both open the same figure, passed by its uid as
        // FIGURE_UID.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(made.uid, shadowOf(main).getNextStartedActivity().getStringExtra("FIGURE_UID"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(made.uid, shadowOf(main).getNextStartedActivity().getStringExtra("FIGURE_UID"));
        // Clears earlier starts so the null check below sees only what the blank row does.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(1), 1, 1); // a blank row opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        // A long press on the row moves the camera to the marker instead of opening it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(point, map.getCameraPosition().target);
    }

    @Test
    public void newItemsPastThePlanLimitAreRefused() {
        // Ten markers fill the unpaid item limit of 10, so the next new item is refused.
        for (int i = 0; i < 10; i++) addMarker("m" + i, i);
        map.performMapLongClick(new LatLng(1, 1));
        // A refusal means no editor start and a toast; the polygon item is refused the same way,
        // without opening its colour dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.item_limit_reached), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.menu_polygon);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    /** Starts a figure from the menu in the third swatch colour. */
    private void drawFigure(int menuId) {
        // Picks the third swatch with clickOnItem(2); the idle lets the drawing controls appear
        // before the caller clicks the map.
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(dialog()).clickOnItem(2);
        idle();
    }

    private void press(int buttonId) {
        View b = main.findViewById(buttonId);
        // performClick also works on hidden views, so isShown is asserted first to make a hidden
        // control fail the test.
        assertTrue(b.isShown());
        b.performClick();
    }

    @Test
    public void polylineIsDrawnAndKeptInItsColour() {
        drawFigure(R.id.menu_polyline);
        // Two map clicks add two vertices, and the drawn polyline keeps both.
        map.performMapClick(new LatLng(1, 1));
        map.performMapClick(new LatLng(2, 2));
        press(R.id.btn_editfigure_stop);
        MapShape line = ShapeStore.INSTANCE.toArray()[0];
        assertEquals(MapShape.TYPE_POLYLINE, line.type);
        // The stored colour is the swatch's hue colour as text from DateUtils.formatColor, while
        // the map polyline holds the int itself.
        assertEquals(DateUtils.formatColor(MarkerRegistry.hueColor(2)), line.lineColor);
        assertEquals(MarkerRegistry.hueColor(2), map.getPolylines().get(0).getColor());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        // Stopping hides the drawing controls again.
        assertFalse(main.findViewById(R.id.btn_editfigure_stop).isShown());
    }

    @Test
    public void circleTakesRimThenCentreAfterToggle() {
        drawFigure(R.id.menu_circle);
        // After the toggle, the first click sets the rim at (0,1) and the second sets the centre
        // at (0,0).
        press(R.id.btn_editfigure_center);
        map.performMapClick(new LatLng(0, 1));
        map.performMapClick(new LatLng(0, 0));
        press(R.id.btn_editfigure_stop);
        MapShape circle = ShapeStore.INSTANCE.toArray()[0];
        assertEquals(Arrays.asList(new LatLng(0, 0)), circle.points);
        // One degree of longitude at the equator is about 111 km, so the rim at (0,1) gives a
        // radius near 111000 m, checked to within 1000.
        assertEquals(111000, circle.radius, 1000);
        assertEquals(new LatLng(0, 0), map.getCircles().get(0).getCenter());
    }

    @Test
    public void cancelledFigureIsDropped() {
        drawFigure(R.id.menu_polygon);
        map.performMapClick(new LatLng(1, 1));
        map.performMapClick(new LatLng(2, 2));
        // The polygon is drawn on the map while points are still being added.
        assertEquals(1, map.getPolygons().size());
        press(R.id.btn_editfigure_cancel);
        assertEquals(0, ShapeStore.INSTANCE.size());
        assertEquals(0, map.getPolygons().size());
        // A later click draws nothing, which shows that cancel also ended drawing mode.
        map.performMapClick(new LatLng(3, 3));
        assertEquals(0, map.getPolygons().size());
    }

    @Test
    public void uncheckedGroupIsHiddenOnMapAndGreyedInList() {
        addMarker("a", 1);
        shadowOf(main).clickMenuItem(R.id.menu_groups);
        AlertDialog d = dialog();
        // Clicking the group name unchecks the group, and the count beside it reads 1 for the
        // single marker.
        row(d.getListView(), 0).findViewById(R.id.text_groupName).performClick();
        assertEquals("1", ((TextView) row(d.getListView(), 0).findViewById(R.id.text_groupCount)).getText());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, map.getMarkers().size());
        // Markers of an unchecked group stay in the list, shown on the light_iron background.
        assertEquals(main.getResources().getColor(R.color.light_iron),
                ((ColorDrawable) row(list, 0).getBackground()).getColor());
    }

    @Test
    public void navigationStartsOneTripThroughChosenMarkers() {
        addMarker("a", 1);
        addMarker("b", 2);
        addMarker("c", 3);
        shadowOf(main).clickMenuItem(R.id.menu_navigate);
        AlertDialog d = dialog();
        // Ticks the first two places, a and b, in their list order.
        row(d.getListView(), 0).findViewById(R.id.text_groupName).performClick();
        row(d.getListView(), 1).findViewById(R.id.text_groupName).performClick();
        // A row scrolled off and reused for an unchosen place shows it unticked.
        View reused = d.getListView().getAdapter().getView(2, row(d.getListView(), 0), d.getListView());
        assertFalse(((CheckBox) reused.findViewById(R.id.text_groupName)).isChecked());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The first chosen place becomes the waypoint and the last the destination, each as
        // lat,lng with six decimals.
        assertEquals("1.000000,10.000000", nav.getData().getQueryParameter("waypoints"));
        assertEquals("2.000000,10.000000", nav.getData().getQueryParameter("destination"));
        // Exactly one navigation Intent is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Saves through the menu; a first save asks a name and description. */
    private void save(String name) {
        shadowOf(main).clickMenuItem(R.id.menu_save);
        AlertDialog d = dialog();
        // The custom view's first child holds the name field, then the description field.
        ViewGroup fields = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText("desc");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void projectIsSavedUnderAskedNameAndOpenedFromMapList() {
        MapShape m = addMarker("a", 1);
        // This is the project's first save, so the dialog asks for a name.
        save("Vienna");
        ItemRecord saved = ProjectStore.listProjects(main).get(0);
        assertEquals(Arrays.asList("Vienna", "desc"), Arrays.asList(saved.title, saved.description));

        shadowOf(main).clickMenuItem(R.id.menu_open);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // The open request carries a TimeRange whose mapId is the saved project's id.
        TimeRange range = (TimeRange) open.getSerializableExtra("smapdata");
        assertEquals(saved.id, range.mapId);
        // New clears the map, so the marker can only come back by loading the saved project.
        shadowOf(main).clickMenuItem(R.id.menu_new);
        assertEquals(0, map.getMarkers().size());
        MapListActivity maps = Robolectric.buildActivity(MapListActivity.class, open).setup().visible().get();
        ListView rows = maps.findViewById(R.id.ml_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Handing back MapListActivity's result loads the project, restoring the marker with the
        // same uid.
        shadowOf(main).receiveResult(open, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals(m.uid, key(0));
        assertEquals(1, map.getMarkers().size());

        shadowOf(main).clickMenuItem(R.id.menu_new);
        // With one project saved and mapLimit set to 1, the next save shows the limit message and
        // stores nothing.
        LicenseState.INSTANCE.mapLimit = 1;
        save("Graz");
        assertEquals("Map limit exceeded", shadowOf(dialog()).getMessage());
        assertEquals(1, ProjectStore.countProjects(main));
    }

    @Test
    public void menuItemsStartTheirScreensAndTasks() {
        // The arrays pair by index: each menu id must start the class at the same position.
        int[] screens = {R.id.menu_login, R.id.menu_signup, R.id.menu_account, R.id.menu_settings, R.id.menu_help, R.id.menu_import};
        Class<?>[] started = {LoginActivity.class, SignupActivity.class, AccountActivity.class, SettingsActivity.class, MyIntro.class, BGMapListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(main).clickMenuItem(screens[i]);
            assertEquals(started[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        // Sync and logout start services instead of screens, and the test tells them apart by the
        // task_code extra.
        assertEquals(7, shadowOf(main).getNextStartedService().getIntExtra("task_code", -1));
        // Stored credentials let the test check that logout clears the password.
        SessionStore.saveCredentials("a@b.c", "secret");
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        assertEquals(1, shadowOf(main).getNextStartedService().getIntExtra("task_code", -1));
        assertNull(SessionStore.getPassword());
    }

    @Test
    public void syncErrorsAreShown() {
        // As SyncService answers through SyncLauncher's pending result (null under Robolectric).
        main.onActivityResult(4, 2, new Intent().putExtra("error", "Incorrect email and/or Password"));
        assertEquals(main.getString(R.string.login_failed__incorrect_email_pass), shadowOf(dialog()).getMessage());
        main.onActivityResult(4, 3, new Intent().putExtra("errorlist", new ArrayList<>(Arrays.asList("a", "b"))));
        assertEquals("a\nb", shadowOf(dialog()).getMessage());
    }
}
