package com.eldarex.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldarex.R;
import com.eldarex.changes.ChangeLog;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.login.SessionStore;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The marker editor started as ShowMapActivity.openEditor starts it, with each result saved
 * through ProjectStore.saveProject and read back with loadProject.
 * Robolectric's own TabHost shadow keeps tabs to itself (no indicators in the TabWidget), so the
 * real TabHost runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MarkerEditActivityTest.RealTabHost.class, MarkerEditActivityTest.RealTabSpec.class})
public class MarkerEditActivityTest {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    private final Context context = RuntimeEnvironment.getApplication();
    private static final LatLng AT = new LatLng(52.5, 13.4);

    @Before
    public void openNewProject() {
        SessionStore.restoreAccount();
        ShapeStore.INSTANCE.shapes.clear();
        ChangeLog.INSTANCE.records.clear();
        ProjectStore.loadProject(context, -1);
    }

    private MarkerEditActivity open(String uid, LatLng point, long mapId) {
        Intent intent = new Intent(context, MarkerEditActivity.class);
        if (uid != null) intent.putExtra("FIGURE_UID", uid);
        if (point != null) intent.putExtra("COORDINATES", point);
        intent.putExtra("MAP_ID", mapId);
        return Robolectric.buildActivity(MarkerEditActivity.class, intent).setup().get();
    }

    /** Saves the open project (new for id -1) and loads it back; returns its id. */
    private long saveAndReload(long id) throws Throwable {
        id = ProjectStore.saveProject(context, "P", "", id, AT, 12, -1);
        ShapeStore.INSTANCE.shapes.clear();
        ChangeLog.INSTANCE.records.clear();
        ProjectStore.loadProject(context, id);
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void infoTabSavesEveryFieldAndShowsGroupIcon() throws Throwable {
        GroupRegistry.INSTANCE.replaceAll(Collections.singletonList(new GroupItem(7, "Shops", "", 3, "", 0)));
        MarkerEditActivity a = open(null, AT, -1);
        assertFalse(a.findViewById(R.id.btnmtdelete).isShown());
        assertEquals(a.getString(R.string.info), ((TextView) a.findViewById(android.R.id.title)).getText().toString());
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText(" Office ");
        ((EditText) a.findViewById(R.id.editTextTab1Desc)).setText("Main office");
        ((EditText) a.findViewById(R.id.editTextTab1ShortInfo)).setText("open 9-5");
        ((EditText) a.findViewById(R.id.editTextTab2Address)).setText("Alexanderplatz 1");
        Spinner group = a.findViewById(R.id.spinnerTab1Group);
        group.setSelection(1);
        Spinner p2w = a.findViewById(R.id.spinnerTab1P2w);
        assertEquals(4, p2w.getSelectedItemPosition());
        p2w.getAdapter().getDropDownView(9, null, p2w);
        p2w.setSelection(6);
        idle();
        ImageView icon = a.findViewById(R.id.markerDialogTab1MarkerImage);
        assertEquals(GroupRegistry.ICON_RESOURCES[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.btnmtsave).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        String uid = shadowOf(a).getResultIntent().getStringExtra("FIGURE_UID");

        saveAndReload(-1);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        assertEquals("Office", m.title);
        assertEquals("Main office", m.description);
        assertEquals("open 9-5", m.note);
        assertEquals("Alexanderplatz 1", m.payload);
        assertEquals(7, m.mode);
        assertEquals(70, m.color);
        assertEquals(AT, m.getFirstPoint());

        MarkerEditActivity b = open(uid, null, -1);
        assertEquals("Office", ((EditText) b.findViewById(R.id.editTextTab1Title)).getText().toString());
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinnerTab1Group)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) b.findViewById(R.id.spinnerTab1P2w)).getSelectedItemPosition());
        assertTrue(b.findViewById(R.id.btnmtdelete).isShown());
        assertFalse(((TextView) b.findViewById(R.id.md_created_at)).getText().toString().isEmpty());
    }

    /** A saved project holding one marker "Shop" at AT; returns the project id. */
    private long savedMarker() throws Throwable {
        MapShape m = new MapShape(MapShape.TYPE_MARKER);
        m.setPoint(AT);
        m.setInfo("Shop", "", "", "");
        ShapeStore.INSTANCE.add(m);
        uid = m.uid;
        return saveAndReload(-1);
    }

    private String uid;

    private String title() {
        return ShapeStore.INSTANCE.get(uid).title;
    }

    @Test
    public void saveDiscardAndDelete() throws Throwable {
        long id = savedMarker();
        // Closing an untouched marker asks nothing and saves nothing.
        MarkerEditActivity a = open(uid, null, id);
        a.findViewById(R.id.btnmtclose).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent().getExtras());
        // An edit, then close: Discard keeps the stored title.
        a = open(uid, null, id);
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText("Bakery");
        a.findViewById(R.id.btnmtclose).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        saveAndReload(id);
        assertEquals("Shop", title());
        // Save in the close dialog.
        a = open(uid, null, id);
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText("Bakery");
        a.findViewById(R.id.btnmtclose).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(uid, shadowOf(a).getResultIntent().getStringExtra("FIGURE_UID"));
        saveAndReload(id);
        assertEquals("Bakery", title());
        // The back key saves too.
        a = open(uid, null, id);
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText("Cafe");
        a.onBackPressed();
        saveAndReload(id);
        assertEquals("Cafe", title());
        // A new marker discarded never reaches the store.
        a = open(null, AT, id);
        a.findViewById(R.id.btnmtclose).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ShapeStore.INSTANCE.size());
        // Delete, confirmed: the next save removes the row.
        a = open(uid, null, id);
        a.findViewById(R.id.btnmtdelete).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.marker_has_been_removed, "Cafe"), ShadowToast.getTextOfLatestToast());
        saveAndReload(id);
        assertEquals(0, ShapeStore.INSTANCE.size());
    }

    /** Clicks list row position and returns the dialog it opens. */
    private static AlertDialog row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog add(Activity a, int button) {
        a.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void set(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Delete from the row's dialog, then confirm. */
    private static void delete(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void contactsAndNotesAddEditDelete() throws Throwable {
        long id = savedMarker();
        MarkerEditActivity a = open(uid, null, id);
        for (String name : new String[] {"Ann", "Bob"}) {
            AlertDialog d = add(a, R.id.buttonAddContact);
            set(d, R.id.editContactName, name);
            set(d, R.id.editContactPhone1, "555");
            set(d, R.id.editContactEmail, name + "@x.org");
            set(d, R.id.editContactNote, "met");
            ok(d);
            d = add(a, R.id.buttonAddNote);
            set(d, R.id.editNoteText, "note " + name);
            ok(d);
        }
        ok(add(a, R.id.buttonAddContact)); // all fields empty: not added
        ListView contacts = a.findViewById(R.id.listOfContacts);
        ListView notes = a.findViewById(R.id.listOfNotes);
        assertEquals(2, contacts.getCount());
        assertEquals("Bob", rowText(contacts, 0, R.id.txtTextContactName));
        assertEquals("note Bob", rowText(notes, 0, R.id.txtTextNote));
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);

        a = open(uid, null, id);
        contacts = a.findViewById(R.id.listOfContacts);
        notes = a.findViewById(R.id.listOfNotes);
        AlertDialog d = row(contacts, 1);
        assertEquals("Ann@x.org", ((EditText) d.findViewById(R.id.editContactEmail)).getText().toString());
        set(d, R.id.editContactName, "Anna");
        ok(d);
        delete(row(contacts, 0));
        d = row(notes, 1);
        set(d, R.id.editNoteText, "note Anna");
        ok(d);
        delete(row(notes, 0));
        assertEquals(2, ChangeLog.INSTANCE.records.size());
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        assertEquals(1, m.photos.size());
        assertEquals("Anna", m.photos.get(0).label);
        assertEquals("555", m.photos.get(0).note);
        assertEquals("met", m.photos.get(0).title);
        assertEquals(1, m.stops.size());
        assertEquals("note Anna", m.stops.get(0).title);
    }

    /** Opens the date/time picker from the dialog, sets 15 Jan 2030 10:30 and returns its time. */
    private static long pick(AlertDialog d, int button) {
        d.findViewById(button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(10);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        picker.findViewById(R.id.date_time_set).performClick();
        idle();
        return new GregorianCalendar(2030, 0, 15, 10, 30).getTimeInMillis();
    }

    @Test
    public void eventsAndTasksAddEditDeleteWithPickedTimes() throws Throwable {
        long id = savedMarker();
        MarkerEditActivity a = open(uid, null, id);
        long when = 0;
        for (String name : new String[] {"Visit", "Call"}) {
            AlertDialog d = add(a, R.id.buttonAddEvent);
            set(d, R.id.editEventText, name);
            when = pick(d, R.id.buttonSetupEventDateTime);
            ok(d);
            d = add(a, R.id.buttonAddTask);
            set(d, R.id.editTaskText, name);
            ((Spinner) d.findViewById(R.id.spinnerStatus)).setSelection(2);
            ((Spinner) d.findViewById(R.id.spinnerPriority)).setSelection(1);
            pick(d, R.id.buttonSetupDateTime);
            ok(d);
        }
        ListView events = a.findViewById(R.id.listOfEvents);
        ListView tasks = a.findViewById(R.id.listOfTasks);
        assertEquals("Call", rowText(events, 0, R.id.txtEventText));
        assertEquals("Call", rowText(tasks, 0, R.id.txtTextTask));
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);

        a = open(uid, null, id);
        events = a.findViewById(R.id.listOfEvents);
        tasks = a.findViewById(R.id.listOfTasks);
        AlertDialog d = row(events, 1);
        assertEquals("Visit", ((EditText) d.findViewById(R.id.editEventText)).getText().toString());
        set(d, R.id.editEventText, "Visit again");
        ok(d);
        delete(row(events, 0));
        d = row(tasks, 1);
        assertEquals(2, ((Spinner) d.findViewById(R.id.spinnerStatus)).getSelectedItemPosition());
        ((Spinner) d.findViewById(R.id.spinnerPriority)).setSelection(2);
        ok(d);
        delete(row(tasks, 0));
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        assertEquals(1, m.extras.size());
        assertEquals("Visit again", m.extras.get(0).title);
        assertEquals(when, m.extras.get(0).date.getTime());
        assertEquals(1, m.hints.size());
        assertEquals("Visit", m.hints.get(0).title);
        assertEquals(when, m.hints.get(0).date.getTime());
        assertEquals(2, m.hints.get(0).positionX);
        assertEquals(2, m.hints.get(0).positionY);
    }
}
