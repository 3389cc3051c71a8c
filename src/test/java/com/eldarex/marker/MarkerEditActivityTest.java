/*
 * Exercises the marker editor end to end: each test opens it with the map screen's extras
 * (FIGURE_UID for an existing marker, COORDINATES for a new one, MAP_ID), drives its fields, list
 * dialogs, photo slots, geocoder and navigation button, then saves and reloads the project to
 * check what reached the database. ShapeStore and ChangeLog are shared singletons, and the project
 * table persists between tests, so setup clears both and deletes every stored project first. The
 * Geocoder shadow replies with whatever static answer or failure the test has set.
 */
package com.eldarex.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.changes.ChangeLog;
import com.eldarex.changes.ChangeType;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectStore;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.login.SessionStore;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The marker editor started as ShowMapActivity.openEditor starts it, with each result saved
 * through ProjectStore.saveProject and read back with loadProject.
 * Robolectric's own TabHost shadow keeps tabs to itself (no indicators in the TabWidget), so the
 * real TabHost runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MarkerEditActivityTest.RealTabHost.class, MarkerEditActivityTest.RealTabSpec.class,
        MarkerEditActivityTest.GeocoderService.class})
public class MarkerEditActivityTest {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** The geocoding service: Robolectric's own shadow answers per Geocoder instance and never fails. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Static, so every Geocoder instance the activity creates sees the same reply. A null list
         * stands for nothing found at the point.
         */
        static List<Address> answer;
        /**
         * When non-null it takes precedence over answer and becomes the IOException's message,
         * which the error dialog then shows.
         */
        static String failure;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (failure != null) throw new IOException(failure);
            return answer;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    // Serves as the new marker's point and the project centre. Its coordinates reappear, with six
    // decimals, in the navigation URI.
    private static final LatLng AT = new LatLng(52.5, 13.4);

    @Before
    public void openNewProject() {
        SessionStore.restoreAccount();
        // The store and log survive from test to test, so they are emptied before loadProject
        // receives -1, the same id saveAndReload uses for an unsaved project.
        ShapeStore.INSTANCE.shapes.clear();
        ChangeLog.INSTANCE.records.clear();
        ProjectStore.loadProject(context, -1);
        // The database outlives each test (DatabaseHelper keeps one helper): free the map limit.
        for (ItemRecord p : ProjectStore.listProjects(context)) ProjectStore.deleteProject(context, p.id);
        // The default reply is an empty list with no failure.
        GeocoderService.answer = new ArrayList<>();
        GeocoderService.failure = null;
    }

    private MarkerEditActivity open(String uid, LatLng point, long mapId) {
        Intent intent = new Intent(context, MarkerEditActivity.class);
        // Extras are added only when given: a uid opens an existing marker, and a point without a
        // uid creates a new one there.
        if (uid != null) intent.putExtra("FIGURE_UID", uid);
        if (point != null) intent.putExtra("COORDINATES", point);
        // MAP_ID is always sent. It is -1 while the project is unsaved.
        intent.putExtra("MAP_ID", mapId);
        return Robolectric.buildActivity(MarkerEditActivity.class, intent).setup().get();
    }

    /** Saves the open project (new for id -1) and loads it back; returns its id. */
    private long saveAndReload(long id) throws Throwable {
        // The returned id replaces -1 on the first save, so later calls update the same project.
        // Clearing the store and log before loading means the loaded state comes only from the
        // database.
        id = ProjectStore.saveProject(context, "P", "", id, AT, 12, -1);
        ShapeStore.INSTANCE.shapes.clear();
        ChangeLog.INSTANCE.records.clear();
        ProjectStore.loadProject(context, id);
        return id;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work has finished before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(int button) {
        // Always acts on the newest AlertDialog, so call it right after the dialog it targets has
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void infoTabSavesEveryFieldAndShowsGroupIcon() throws Throwable {
        GroupRegistry.INSTANCE.replaceAll(Collections.singletonList(new GroupItem(7, "Shops", "", 3, "", 0)));
        // Opens a new marker at AT in an unsaved project, so there is no delete button yet.
        MarkerEditActivity a = open(null, AT, -1);
        assertFalse(a.findViewById(R.id.btnmtdelete).isShown());
        // The first tab's indicator title shows the info label.
        assertEquals(a.getString(R.string.info), text(a.findViewById(android.R.id.title)));
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText(" Office ");
        ((EditText) a.findViewById(R.id.editTextTab1Desc)).setText("Main office");
        ((EditText) a.findViewById(R.id.editTextTab1ShortInfo)).setText("open 9-5");
        ((EditText) a.findViewById(R.id.editTextTab2Address)).setText("Alexanderplatz 1");
        Spinner group = a.findViewById(R.id.spinnerTab1Group);
        // Drop-down row 1 is the registered group, so row 0 holds an entry that comes before the
        // groups.
        assertEquals("Shops", text(group.getAdapter().getDropDownView(1, null, group)));
        group.setSelection(1);
        Spinner p2w = a.findViewById(R.id.spinnerTab1P2w);
        // Starts at position 4. Row 9 reads 100 % and position 6 is saved as 70 below, so position
        // n stands for (n + 1) × 10 percent: 4 gives 50 and 6 gives 70.
        assertEquals(4, p2w.getSelectedItemPosition());
        assertEquals("100 %", text(p2w.getAdapter().getDropDownView(9, null, p2w)));
        p2w.setSelection(6);
        idle();
        ImageView icon = a.findViewById(R.id.markerDialogTab1MarkerImage);
        // Choosing group 7 shows icon resource 3, the icon index its GroupItem was given.
        assertEquals(GroupRegistry.ICON_RESOURCES[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.btnmtsave).performClick();
        // Save finishes with RESULT_CANCELED, yet the result intent still carries the new marker's
        // uid.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        String uid = shadowOf(a).getResultIntent().getStringExtra("FIGURE_UID");

        saveAndReload(-1);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        // The spaces around " Office " are trimmed on save.
        assertEquals("Office", m.title);
        assertEquals("Main office", m.description);
        // The short-info field is stored as note.
        assertEquals("open 9-5", m.note);
        assertEquals("Alexanderplatz 1", m.address);
        assertEquals(7, m.groupId);
        assertEquals(70, m.p2w);
        assertEquals(AT, m.getFirstPoint());

        // Reopening by uid alone loads every field back. Created and modified times are shown
        // through formatDate.
        MarkerEditActivity b = open(uid, null, -1);
        assertEquals("Office", text(b.findViewById(R.id.editTextTab1Title)));
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinnerTab1Group)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) b.findViewById(R.id.spinnerTab1P2w)).getSelectedItemPosition());
        assertTrue(b.findViewById(R.id.btnmtdelete).isShown());
        assertEquals(AppUtils.formatDate(m.created), text(b.findViewById(R.id.md_created_at)));
        assertEquals(AppUtils.formatDate(m.modified), text(b.findViewById(R.id.md_updated_at)));
    }

    /** A saved project holding one marker "Shop" at AT; returns the project id. */
    private long savedMarker() throws Throwable {
        // Builds the marker directly in the store rather than through the editor, and keeps its
        // uid in the uid field used by title and retitled.
        MapShape m = new MapShape(MapShape.TYPE_MARKER);
        m.setPoint(AT);
        m.setInfo("Shop", "", "", "");
        ShapeStore.INSTANCE.add(m);
        uid = m.uid;
        return saveAndReload(-1);
    }

    // Set by savedMarker, so each test that relies on it calls savedMarker first.
    private String uid;

    private String title() {
        // Reads the in-memory store, so it reflects the database only after saveAndReload.
        return ShapeStore.INSTANCE.get(uid).title;
    }

    private MarkerEditActivity retitled(long id, String title) {
        // Opens the saved marker in project id and edits its title without saving.
        MarkerEditActivity a = open(uid, null, id);
        ((EditText) a.findViewById(R.id.editTextTab1Title)).setText(title);
        return a;
    }

    @Test
    public void saveDiscardAndDelete() throws Throwable {
        long id = savedMarker();
        // Closing an untouched marker asks nothing and saves nothing.
        MarkerEditActivity a = open(uid, null, id);
        a.findViewById(R.id.btnmtclose).performClick();
        assertTrue(a.isFinishing());
        // With no edits, the result intent carries no extras at all.
        assertNull(shadowOf(a).getResultIntent().getExtras());
        // An edit, then close: Discard keeps the stored title.
        a = retitled(id, "Bakery");
        a.findViewById(R.id.btnmtclose).performClick();
        // In the close dialog, negative is Discard and positive is Save.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        saveAndReload(id);
        assertEquals("Shop", title());
        // Save in the close dialog.
        a = retitled(id, "Bakery");
        a.findViewById(R.id.btnmtclose).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(uid, shadowOf(a).getResultIntent().getStringExtra("FIGURE_UID"));
        saveAndReload(id);
        assertEquals("Bakery", title());
        // The back key saves too.
        retitled(id, "Cafe").onBackPressed();
        saveAndReload(id);
        assertEquals("Cafe", title());
        // A new marker discarded never reaches the store.
        a = open(null, AT, id);
        a.findViewById(R.id.btnmtclose).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        // The discarded new marker was never added, so only the saved one remains.
        assertEquals(1, ShapeStore.INSTANCE.size());
        // Delete, confirmed: the next save removes the row.
        a = open(uid, null, id);
        a.findViewById(R.id.btnmtdelete).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // A confirmed delete ends with RESULT_FIRST_USER and a toast naming the last saved title.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.marker_has_been_removed, "Cafe"), ShadowToast.getTextOfLatestToast());
        saveAndReload(id);
        // The marker leaves the database only when the project is saved again.
        assertEquals(0, ShapeStore.INSTANCE.size());
    }

    /** Clicks list row position and returns the dialog it opens. */
    private static AlertDialog row(ListView list, int position) {
        // Clicks with the adapter's own row view and passes the position as the row id too.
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
        return text(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Delete from the row's dialog, then confirm. */
    private static void delete(AlertDialog d) {
        // Neutral is the row dialog's delete. It opens a confirmation, which is answered with the
        // positive button.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void contactsAndNotesAddEditDelete() throws Throwable {
        long id = savedMarker();
        MarkerEditActivity a = open(uid, null, id);
        // Each name adds one contact and then one note.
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
        // Confirming a contact dialog with every field empty adds nothing, so the count stays at
        // two.
        ok(add(a, R.id.buttonAddContact)); // all fields empty: not added
        ListView contacts = a.findViewById(R.id.listOfContacts);
        ListView notes = a.findViewById(R.id.listOfNotes);
        assertEquals(2, contacts.getCount());
        // Newest entries come first: Bob, added second, is row 0.
        assertEquals("Bob", rowText(contacts, 0, R.id.txtTextContactName));
        assertEquals("note Bob", rowText(notes, 0, R.id.txtTextNote));
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);

        a = open(uid, null, id);
        contacts = a.findViewById(R.id.listOfContacts);
        notes = a.findViewById(R.id.listOfNotes);
        // After reload, row 1 is the older contact, Ann.
        AlertDialog d = row(contacts, 1);
        assertEquals("Ann@x.org", text(d.findViewById(R.id.editContactEmail)));
        set(d, R.id.editContactName, "Anna");
        ok(d);
        delete(row(contacts, 0));
        d = row(notes, 1);
        set(d, R.id.editNoteText, "note Anna");
        ok(d);
        delete(row(notes, 0));
        // Two change records are logged for the edits and deletes made since the reload.
        assertEquals(2, ChangeLog.INSTANCE.records.size());
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        assertEquals(1, m.contacts.size());
        assertEquals("Anna", m.contacts.get(0).name);
        assertEquals("555", m.contacts.get(0).phone);
        // The contact's note field is stored as title and the first phone field as phone.
        assertEquals("met", m.contacts.get(0).title);
        assertEquals(1, m.notes.size());
        // Note text is stored as title.
        assertEquals("note Anna", m.notes.get(0).title);
    }

    /** Opens the date/time picker from the dialog, sets 15 Jan 2030 10:30 and returns its time. */
    private static long pick(AlertDialog d, int button) {
        // Opens the picker from the given button, fills its date and time pickers, then confirms
        // with the set button.
        d.findViewById(button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(10);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        picker.findViewById(R.id.date_time_set).performClick();
        idle();
        // Builds the expected time in the default time zone. Month 0 is January, matching
        // updateDate's zero-based month.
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
            // Every pick sets the same time, so the last returned value serves for both events and
            // tasks.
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
        assertEquals("Visit", text(d.findViewById(R.id.editEventText)));
        set(d, R.id.editEventText, "Visit again");
        ok(d);
        delete(row(events, 0));
        d = row(tasks, 1);
        // The task's status position survives save and reload.
        assertEquals(2, ((Spinner) d.findViewById(R.id.spinnerStatus)).getSelectedItemPosition());
        ((Spinner) d.findViewById(R.id.spinnerPriority)).setSelection(2);
        ok(d);
        delete(row(tasks, 0));
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        MapShape m = ShapeStore.INSTANCE.get(uid);
        assertEquals(1, m.events.size());
        assertEquals("Visit again", m.events.get(0).title);
        assertEquals(when, m.events.get(0).date.getTime());
        assertEquals(1, m.tasks.size());
        assertEquals("Visit", m.tasks.get(0).title);
        assertEquals(when, m.tasks.get(0).date.getTime());
        assertEquals(2, m.tasks.get(0).status);
        assertEquals(2, m.tasks.get(0).priority);
    }

    // The read grant that the gallery item needs.
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** Clicks photo slot k and picks item which from its dialog. */
    private static void photoItem(MarkerEditActivity a, int k, int which) {
        ((LinearLayout) a.findViewById(R.id.LinearLayout01mdPhoto)).getChildAt(k).performClick();
        // Picks an item from the slot's dialog. As the assertions show, 0 is the camera, 1 the
        // gallery, 3 show, 4 remove and 5 save locally.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private static int slots(MarkerEditActivity a) {
        return ((LinearLayout) a.findViewById(R.id.LinearLayout01mdPhoto)).getChildCount();
    }

    @Test
    public void photosFromGalleryAndCameraShowRemoveAndSaveLocally() throws Throwable {
        long id = savedMarker();
        MarkerEditActivity a = open(uid, null, id);
        // A marker without photos shows one empty slot.
        assertEquals(1, slots(a));
        // No read grant: the gallery item asks for it (62), after the rationale when Android wants one.
        photoItem(a, 0, 1);
        // With no grant and no rationale wanted, the request goes out at once with code 62.
        assertEquals(62, shadowOf(a).getLastRequestedPermission().requestCode);
        // Once a rationale is wanted, its dialog comes first, and the positive button makes the
        // request.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        photoItem(a, 0, 1);
        assertEquals(a.getString(R.string.external_storage_permission_is_necessary),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(READ, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(READ);
        // Reporting the grant starts the first pick, so the first pass reads its intent without
        // another click.
        a.onRequestPermissionsResult(62, new String[] {READ}, new int[] {PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 2; i++) {
            // The first gallery result made slot 1 available for the second pass.
            if (i > 0) photoItem(a, i, 1);
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
            Uri image = Uri.parse("content://media/external/images/media/" + (i + 1));
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        }
        // The camera writes the file it was given.
        photoItem(a, 2, 0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera intent's output extra names the file. The test plays the camera by writing a
        // 300 by 400 PNG there.
        File file = new File(((Uri) camera.getParcelableExtra("output")).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data, so the activity reads the file it chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3, slots(a));
        // A filled slot carries a tag and an empty slot carries none.
        assertNotNull(((LinearLayout) a.findViewById(R.id.LinearLayout01mdPhoto)).getChildAt(2).getTag());
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        // The reloaded third photo has no image loaded in memory.
        assertNull(ShapeStore.INSTANCE.get(uid).photos.get(2).image);

        // Show reads the full photo from the database; save locally asks for the write grant (63).
        a = open(uid, null, id);
        photoItem(a, 2, 3);
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_iv);
        // The 400-pixel-high camera picture comes back 512 pixels high.
        assertEquals(512, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
        photoItem(a, 2, 5);
        assertEquals(63, shadowOf(a).getLastRequestedPermission().requestCode);
        // Gives Robolectric's MediaStore a thumbnail bitmap to return during the local save.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        a.onRequestPermissionsResult(63, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Only the prefix is compared, built from the string with an empty argument, so any saved
        // name matches.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.photo_saved_locally, "")));
        // Remove, logged: the next save drops the row.
        photoItem(a, 0, 4);
        click(DialogInterface.BUTTON_POSITIVE);
        // The removal is logged as a PHOTO change.
        assertEquals(ChangeType.PHOTO, ChangeLog.INSTANCE.records.get(0).type);
        // Removing slot 0 still leaves three slots, and the last one is now empty.
        assertEquals(3, slots(a));
        assertNull(((LinearLayout) a.findViewById(R.id.LinearLayout01mdPhoto)).getChildAt(2).getTag());
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        // Two photos remain after the save.
        assertEquals(2, ShapeStore.INSTANCE.get(uid).photos.size());
    }

    @Test
    public void addressFromGeocoderAndItsError() throws Throwable {
        long id = savedMarker();
        // The two address lines come back joined by a comma and a space.
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Alexanderplatz 1");
        place.setAddressLine(1, "10178 Berlin");
        GeocoderService.answer = Collections.singletonList(place);
        MarkerEditActivity a = open(uid, null, id);
        a.findViewById(R.id.btnRefreshAddress).performClick();
        // The lookup finishes asynchronously, so the test waits for its progress dialog to close.
        awaitGeocoder(a);
        assertEquals("Alexanderplatz 1, 10178 Berlin",
                text(a.findViewById(R.id.editTextTab2Address)));
        // The service finds nothing there: the address stays.
        GeocoderService.answer = null;
        a.findViewById(R.id.btnRefreshAddress).performClick();
        awaitGeocoder(a);
        assertEquals("Alexanderplatz 1, 10178 Berlin",
                text(a.findViewById(R.id.editTextTab2Address)));
        // The failure text becomes the message of a dialog titled with the error string.
        GeocoderService.failure = "Service not Available";
        a.findViewById(R.id.btnRefreshAddress).performClick();
        awaitGeocoder(a);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service not Available", shadowOf(error).getMessage().toString());
        assertEquals(a.getString(R.string.error), shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the error is dismissed, saving keeps the first geocoded address.
        a.findViewById(R.id.btnmtsave).performClick();
        saveAndReload(id);
        assertEquals("Alexanderplatz 1, 10178 Berlin", ShapeStore.INSTANCE.get(uid).address);
    }

    private static void awaitGeocoder(MarkerEditActivity a) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, running main-looper tasks on each
        // pass so the result can close the dialog.
        for (int i = 0; i < 100 && a.geocodingDialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails if the dialog is still showing after the wait.
        assertFalse(a.geocodingDialog.isShowing());
    }

    @Test
    public void navigationToMarkerOrNoLocation() throws Throwable {
        long id = savedMarker();
        MarkerEditActivity a = open(uid, null, id);
        a.findViewById(R.id.btnmtNavi).performClick();
        Intent navigation = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Six-decimal coordinates appear in both the geo path and the q query.
        assertEquals("geo:52.500000,13.400000?q=52.500000,13.400000", navigation.getDataString());
        // A marker without points (an import that found no coordinates).
        MapShape bare = new MapShape(MapShape.TYPE_MARKER);
        // Replaced with an empty list after construction, so the marker has no points.
        bare.points = new ArrayList<>();
        ShapeStore.INSTANCE.add(bare);
        saveAndReload(id);
        a = open(bare.uid, null, id);
        a.findViewById(R.id.btnmtNavi).performClick();
        // No activity starts, and a no_location toast appears instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
    }
}
