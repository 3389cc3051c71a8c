/*
 * Drives MapListActivity under Robolectric against the shared app database, with every test
 * starting from exactly two saved projects: Berlin at row 0 and Paris at row 1. open() starts the
 * activity with a TimeRange extra that names the map already open (-1 for none) and the loggedIn
 * flag. The helpers then work its list and dialogs: info() clicks a row's icon, and delete() goes
 * on through the neutral button and the confirmation. signIn() and setAuthor() change preferences
 * and rows directly, so they must run before open() for the activity to see them.
 */
package com.eldarex.mymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.R;
import com.eldarex.database.DatabaseHelper;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.ShapeStore;
import com.eldarex.login.SessionStore;
import com.eldarex.model.TimeRange;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The map list as ShowMapActivity's open item starts it, with the "smapdata" range of the open map. */
@RunWith(RobolectricTestRunner.class)
public class MapListActivityTest {

    /**
     * Robolectric's application; DatabaseHelper, ProjectStore and the default preferences are all
     * reached through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used to clear tables, set author columns and count ProjectDeleted rows directly, beside the
     * activity's own access.
     */
    private SQLiteDatabase db;
    /**
     * Map ids from saveProject; passed as the open map and expected back as the MAPID extra.
     */
    private long berlin, paris;

    @Before
    public void saveTwoProjects() throws Throwable {
        // DatabaseHelper is one instance for the whole run, so earlier tests' projects are cleared.
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete("Project", null, null);
        // Emptied too, so deletedRows() counts only this test's deletes.
        db.delete("ProjectDeleted", null, null);
        // Runs before the saves, so they and the activity see this test's account rather than one
        // that an earlier test's signIn restored.
        SessionStore.restoreAccount();
        // The shape singleton also outlives a test, so its shapes are emptied.
        ShapeStore.INSTANCE.shapes.clear();
        berlin = ProjectStore.saveProject(context, "Berlin", "Trip", -1, new LatLng(52, 13), 12, -1);
        paris = ProjectStore.saveProject(context, "Paris", "Fair", -1, new LatLng(48, 2), 12, -1);
    }

    /**
     * signedIn becomes loggedIn: with 0, the delete button stays hidden even on a map the
     * signed-in user authored, as the ownership test shows.
     */
    private MapListActivity open(long openMap, long signedIn) {
        TimeRange range = new TimeRange();
        range.mapId = openMap;
        range.loggedIn = signedIn;
        Intent intent = new Intent(context, MapListActivity.class).putExtra("smapdata", range);
        // visible() lets the ListView lay out the row views that getChildAt returns.
        return Robolectric.buildActivity(MapListActivity.class, intent).setup().visible().get();
    }

    private ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.ml_list);
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private AlertDialog info(MapListActivity a, int row) {
        // The info dialog opens from the row's icon; a click on the row itself returns the map
        // instead.
        list(a).getChildAt(row).findViewById(R.id.mlr_imgIcon).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Delete from the info dialog of a row, confirmed. */
    private void delete(MapListActivity a, int row) {
        info(a, row).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idles the main looper so the confirmation raised by the neutral (delete) button is shown
        // before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the work after the confirmation has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A restored non-guest account with user id 7, as after a login. */
    private void signIn() {
        // commit() writes synchronously, so restoreAccount below already reads userid 7, the id
        // that the author checks compare with.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pakplanid", 20).putInt("userid", 7).commit();
        SessionStore.restoreAccount();
    }

    private void setAuthor(long map, int authorId, String author, String modifier) {
        ContentValues v = new ContentValues();
        v.put("author_id", authorId);
        v.put("author", author);
        v.put("author_last_midifier", modifier);
        db.update("Project", v, "_id = ?", new String[] {String.valueOf(map)});
    }

    private long deletedRows() {
        return DatabaseUtils.queryNumEntries(db, "ProjectDeleted");
    }

    @Test
    public void listShowsBothProjectsAndInfoDialogTheirFields() {
        setAuthor(berlin, -1, "Ann", "Bob");
        MapListActivity a = open(-1, 0);
        assertEquals(2, list(a).getAdapter().getCount());
        TextView title = (TextView) list(a).getChildAt(1).findViewById(R.id.mlr_title);
        assertEquals("Paris", title.getText().toString());
        assertEquals("Fair", ((TextView) list(a).getChildAt(1).findViewById(R.id.mlr_desc)).getText().toString());

        AlertDialog d = info(a, 0);
        assertTrue(d.isShowing());
        assertEquals("Berlin", text(d, R.id.mi_title));
        assertEquals("Trip", text(d, R.id.mi_desc));
        assertEquals("Ann", text(d, R.id.mi_author));
        assertEquals("Bob", text(d, R.id.mi_updated_by));
        // Only checked as non-empty, since these dates depend on when the projects were saved.
        assertFalse(text(d, R.id.mi_updated).isEmpty());
        assertFalse(text(d, R.id.mi_created).isEmpty());
    }

    @Test
    public void signedInDeleteRemovesRowRecordsItAndSyncsBeforeReturning() {
        signIn();
        // Berlin is open, so the delete goes to Paris at row 1, which is allowed.
        MapListActivity a = open(berlin, 1);
        delete(a, 1);
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals(1, ProjectStore.listProjects(context).size());
        // A signed-in delete leaves one ProjectDeleted row, unlike the guest delete below.
        assertEquals(1, deletedRows());
        assertEquals("Map Paris deleted", ShadowToast.getTextOfLatestToast());

        // After that delete, a row click first starts a service with task_code 7 instead of
        // finishing at once.
        list(a).performItemClick(list(a).getChildAt(0), 0, 0);
        Intent sync = shadowOf(a).getNextStartedService();
        assertEquals(7, sync.getIntExtra("task_code", 0));
        assertFalse(a.isFinishing());
        // The sync's result as its pending result (request code 4) brings it back: completed.
        a.onActivityResult(4, 0, new Intent());
        assertTrue(a.isFinishing());
        // The result names Berlin, the row clicked before the sync.
        assertEquals(berlin, shadowOf(a).getResultIntent().getIntExtra("MAPID", -1));
    }

    @Test
    public void signedInUserMayDeleteOnlyOwnAuthoredMapsWhileSignedIn() {
        signIn();
        // Berlin is authored by 7, the signed-in id, and Paris by 8, someone else.
        setAuthor(berlin, 7, "Me", "");
        setAuthor(paris, 8, "Other", "");
        MapListActivity a = open(-1, 1);
        assertEquals(View.VISIBLE, info(a, 0).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, info(a, 1).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Same account and same map, but loggedIn 0 hides the button.
        a = open(-1, 0);
        assertEquals(View.GONE, info(a, 0).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void guestDeleteWritesNoProjectDeletedRow() {
        MapListActivity a = open(-1, 0);
        delete(a, 0);
        assertEquals(1, list(a).getAdapter().getCount());
        // The row still leaves the list; only the deleted-map record is skipped.
        assertEquals(0, deletedRows());
    }

    @Test
    public void deleteOfOpenMapIsRefused() {
        MapListActivity a = open(berlin, 0);
        // Row 0 is Berlin, the map that open() named as already open.
        delete(a, 0);
        assertEquals(2, ProjectStore.listProjects(context).size());
        assertEquals(context.getString(R.string.action_cant_be_completed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clickReturnsMapId() {
        MapListActivity a = open(-1, 0);
        // Row 1 is Paris; with no earlier delete, a row click finishes at once with RESULT_OK and
        // that map's id.
        list(a).performItemClick(list(a).getChildAt(1), 1, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(paris, shadowOf(a).getResultIntent().getIntExtra("MAPID", -1));
    }
}
