package com.eldarex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.eldarex.R;
import com.eldarex.ShowMapActivity;
import com.eldarex.api.LicenseManager;
import com.eldarex.api.LicenseState;
import com.eldarex.client.model.FigureItem;
import com.eldarex.client.model.MapData;
import com.eldarex.client.model.MapList;
import com.eldarex.database.DatabaseHelper;
import com.eldarex.database.ProjectStore;
import com.eldarex.database.ProjectSync;
import com.eldarex.geo.ShapeStore;
import com.eldarex.login.LoginActivity;
import com.eldarex.login.SessionStore;
import com.eldarex.login.SignupActivity;
import com.eldarex.stub.ServiceStandIn;
import com.eldarex.util.DateUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Every SyncService task from the screen that starts it, against the server stand-in, then the
 * rules MapSync rests on. Robolectric has no activity manager, so Activity.createPendingResult
 * gives null there: runStarted puts a broadcast PendingIntent in its place, which carries the
 * service's result code and data, and hands them to the activity's onActivityResult with the
 * request code SyncLauncher uses (4, and 7 for the project fetch).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * Passes SignupActivity's checks; "secret12" below is refused, so its mix of characters
     * matters.
     */
    private static final String PASSWORD = "Secret123";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SalesMasterClient client = SalesMasterClient.INSTANCE;
    private String email;
    /**
     * Result code of the latest reply; it stays -1 until a reply arrives.
     */
    private int code = -1;
    /**
     * The latest reply intent, whose extras such as "errorlist" the tests read.
     */
    private Intent reply;

    @Before
    public void setUp() throws Exception {
        ServiceStandIn.start();
        SessionStore.restoreAccount();
        // The client is a singleton that outlives each test, so its credentials and logged-in flag
        // are cleared by hand.
        client.setCredentials(null, null);
        client.loggedIn = false;
        ShapeStore.INSTANCE.shapes.clear();
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        // Empties the tables sync reads and writes, so no project, deletion record, figure or
        // group from an earlier test is synced.
        for (String table : new String[] {"Project", "ProjectDeleted", "Figure", "Groups"}) db.delete(table, null, null);
        // A new address per test, so signup never meets an account an earlier test registered.
        email = "user" + System.nanoTime() + "@mail.example";
        // getResultCode returns the code the service set when it sent the PendingIntent, and the
        // intent carries the extras it filled in.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                code = getResultCode();
                reply = intent;
            }
        }, new IntentFilter("reply"), Context.RECEIVER_NOT_EXPORTED);
    }

    /** Runs a SyncService start on this thread; its reply comes back through the "reply" receiver. */
    private void runService(Intent start) {
        // FLAG_MUTABLE lets the service fill its result data into the broadcast when it sends it.
        start.putExtra("pending_result", PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE));
        // onHandleIntent is called directly after create, so the task runs to the end on this
        // thread before runService goes on.
        Robolectric.buildService(SyncService.class, start).create().get().onHandleIntent(start);
        // Idling the main looper delivers the broadcast, so code and reply are set when runService
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service start that the activity asked for and hands the reply to its onActivityResult. */
    private void runStarted(Activity activity, int requestCode) {
        // Runs any start a click posted, so getNextStartedService sees it.
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
        // The request code must be the one the screen used when it asked for the task, otherwise
        // onActivityResult ignores the reply.
        shadowOf(activity).callOnActivityResult(requestCode, code, reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up through the service, keeping the credentials as SignupActivity's result does. */
    private void signUp() {
        // Task code 2 with the credentials is the signup request, sent without any screen.
        runService(new Intent(app, SyncService.class).putExtra("task_code", 2)
                .putExtra("username", email).putExtra("password", PASSWORD));
        assertTrue(client.isSessionValid());
        // Going around SignupActivity skips its own saving of the credentials, so they are saved
        // here.
        SessionStore.saveCredentials(email, PASSWORD);
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private ShowMapActivity mainScreen() {
        return Robolectric.buildActivity(ShowMapActivity.class).setup().get();
    }

    /**
     * Starts the full sync from the main screen's menu; its reply comes back under request code 4.
     */
    private void fullSync() {
        ShowMapActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        runStarted(main, 4);
    }

    /** Puts a map with one figure on the server as another device of the account would. */
    private int serverMap(String title) throws Exception {
        MapData map = new MapData();
        map.title = title;
        map.created_at = map.updated_at = DateUtils.format(new Date());
        FigureItem figure = new FigureItem();
        figure.uid = title + "-depot";
        figure.title = "Depot";
        figure.desc = "";
        figure.created_at = figure.updated_at = map.created_at;
        figure.ch = 1;
        figure.coordinates = new double[][] {{52.5, 13.4}};
        map.figures = new ArrayList<>(Arrays.asList(figure));
        return client.syncMap(map).mid;
    }

    /**
     * Maps each server map title to its change id; two maps with the same title would keep only
     * the last one.
     */
    private Map<String, Integer> serverChangeIds() throws Exception {
        Map<String, Integer> chids = new HashMap<>();
        for (MapList.MapSummary m : client.fetchMapList().maps) chids.put(m.title, m.chid);
        return chids;
    }

    /**
     * Id -1 and server id -1 make a new local project that the server has not seen yet.
     */
    private long localProject(String title) throws Throwable {
        return ProjectStore.saveProject(app, title, "", -1, new LatLng(52, 13), 12, -1);
    }

    /**
     * A null where counts every row of the table.
     */
    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), table, where);
    }

    @Test
    public void loginActivitySignsIn() {
        signUp();
        // Ends the session signUp opened, so only the login screen can make the session valid
        // again.
        client.setCredentials(null, null);
        client.loggedIn = false;
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(screen.get(), R.id.input_email, email);
        type(screen.get(), R.id.input_password, PASSWORD);
        screen.get().findViewById(R.id.btn_login).performClick();
        // The screen is turned while the login runs: the new one takes the result.
        LoginActivity login = screen.recreate().get();
        // The reply goes to the recreated screen, which must finish and show the success toast.
        runStarted(login, 4);
        assertEquals(app.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertTrue(client.isSessionValid());
        // After login the account id in LicenseState is the email.
        assertEquals(email, LicenseState.INSTANCE.getAccountId());
    }

    @Test
    public void loginActivityRefusesEmptyFieldAndWrongPassword() {
        signUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty password fails the screen's check, so no service start is queued.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.password_too_short), ((EditText) login.findViewById(R.id.input_password)).getError());

        type(login, R.id.input_password, "Wrong999");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password reaches the server, which refuses it; the toast reports the failure and
        // the session stays invalid.
        runStarted(login, 4);
        assertEquals(app.getString(R.string.login_failed__incorrect_email_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(client.isSessionValid());
    }

    @Test
    public void signupActivityCreatesAccountWithFreePlan() {
        ActivityController<SignupActivity> screen = Robolectric.buildActivity(SignupActivity.class).setup();
        type(screen.get(), R.id.input_email, email);
        type(screen.get(), R.id.input_password, PASSWORD);
        type(screen.get(), R.id.input_reEnterPassword, PASSWORD);
        screen.get().findViewById(R.id.btn_signup).performClick();
        SignupActivity signup = screen.recreate().get();
        runStarted(signup, 4);
        assertEquals(app.getString(R.string.you_have_successfully_loged_in), ShadowToast.getTextOfLatestToast());
        assertTrue(client.isSessionValid());
        assertEquals(email, SessionStore.getUser());
        // A new account gets the free plan: type 0, 5 maps and 10 items.
        assertEquals(0, LicenseState.INSTANCE.licenseType);
        assertEquals(5, LicenseState.INSTANCE.getMapLimit());
        assertEquals(10, LicenseState.INSTANCE.itemLimit);
    }

    @Test
    public void signupActivityRefusesWeakOrMismatchedPasswordAndTakenEmail() {
        signUp();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.input_email, email);
        type(signup, R.id.input_password, "secret12");
        type(signup, R.id.input_reEnterPassword, "secret12");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(app.getString(R.string.minimum_8_chars_2), ((EditText) signup.findViewById(R.id.input_password)).getError());
        type(signup, R.id.input_password, PASSWORD);
        type(signup, R.id.input_reEnterPassword, "Secret124");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(app.getString(R.string.password_do_not_match), ((EditText) signup.findViewById(R.id.input_reEnterPassword)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refusal above queued a service start.
        assertNull(shadowOf(app).getNextStartedService());

        type(signup, R.id.input_reEnterPassword, PASSWORD);
        signup.findViewById(R.id.btn_signup).performClick();
        runStarted(signup, 4);
        // The email is already taken by signUp, and the server's message is put into the failure
        // toast.
        assertEquals(app.getString(R.string.signup_failed__pr, "This email is already registered"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutItemEndsTheSession() throws Exception {
        signUp();
        ShowMapActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        runStarted(main, 4);
        assertEquals(app.getString(R.string.sync_status_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(client.isSessionValid());
        assertEquals(302, HttpRequest.get("https://service.example/m/get_maps/").code());
    }

    @Test
    public void projectFetchDownloadsTheServerMaps() throws Throwable {
        signUp();
        serverMap("Berlin");
        ShowMapActivity main = mainScreen();
        // The project fetch replies under request code 7, not 4.
        SyncLauncher.startProjectFetch(main);
        runStarted(main, 7);
        assertTrue(client.isSessionValid());
        assertEquals(1, count("Project", "title = 'Berlin'"));
    }

    @Test
    public void purchaseSyncGrantsNoPaidPlan() {
        signUp();
        ShowMapActivity main = mainScreen();
        SyncLauncher.startPurchaseSync(main, "smm_1m_1", "purchase-token");
        runStarted(main, 4);
        assertEquals(0, code);
        assertFalse(LicenseManager.isPaidPlan());
        assertEquals(5, LicenseState.INSTANCE.getMapLimit());
    }

    @Test
    public void savingAnOpenMapUploadsIt() throws Throwable {
        signUp();
        long id = localProject("Depots");
        ShowMapActivity main = mainScreen();
        // A result under request 11 with "MAPID" makes the main screen open this project, so the
        // save that follows acts on an open map.
        shadowOf(main).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("MAPID", (int) id));
        shadowOf(main).clickMenuItem(R.id.menu_save);
        runStarted(main, 4);
        assertEquals(0, code);
        // After the upload the project has a server id and its change flag is cleared.
        assertEquals(1, count("Project", "server_mid != -1 and change = 0"));
        assertTrue(serverChangeIds().containsKey("Depots"));
    }

    @Test
    public void fullSyncDownloadsServerMapsAndUploadsNewLocalOnes() throws Throwable {
        signUp();
        serverMap("Berlin");
        localProject("Hamburg");
        fullSync();
        assertEquals(app.getString(R.string.sync_status_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("Project", "server_mid != -1"));
        // The downloaded figure is stored with a null address.
        assertEquals(1, count("Figure", "uid = 'Berlin-depot' and address is null"));
        // Two maps on the server: the one put there and the uploaded local project.
        assertEquals(2, serverChangeIds().size());
        assertTrue(serverChangeIds().containsKey("Hamburg"));
    }

    @Test
    public void unchangedMapIsLeftAloneChangedMapIsUploaded() throws Throwable {
        signUp();
        int mid = serverMap("Berlin");
        fullSync();
        // The change id after the first sync; a second sync with nothing changed must leave it as
        // it is.
        int chid = serverChangeIds().get("Berlin");
        fullSync();
        assertEquals(chid, (int) serverChangeIds().get("Berlin"));

        long id = ProjectSync.findProjectId(DatabaseHelper.getInstance(app).getReadableDatabase(), mid);
        // Loads the map into the shape store first, because saveProject writes the shapes held
        // there; without this the save would write an empty map.
        ProjectStore.loadProject(app, id);
        ProjectStore.saveProject(app, "Berlin", "changed", id, new LatLng(52, 13), 12, mid);
        fullSync();
        assertEquals(0, code);
        // One changed upload raises the map's change id by exactly 1.
        assertEquals(chid + 1, (int) serverChangeIds().get("Berlin"));
    }

    @Test
    public void mapLimitStopsADownload() throws Throwable {
        signUp();
        serverMap("Berlin");
        serverMap("Hamburg");
        ShowMapActivity main = mainScreen();
        LicenseState.INSTANCE.mapLimit = 1; // stricter than the free plan's 5, so two maps exceed it
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        runStarted(main, 4);
        assertEquals(0, code);
        // Only one of the two server maps is downloaded, and the task still replies with code 0.
        assertEquals(1, count("Project", null));
    }

    @Test
    public void localDeletionReachesTheServer() throws Throwable {
        signUp();
        int mid = serverMap("Berlin");
        fullSync();
        // Deletes the local copy found through its server id, so the next sync must delete the map
        // on the server too.
        ProjectStore.deleteProject(app, ProjectSync.findProjectId(DatabaseHelper.getInstance(app).getReadableDatabase(), mid));
        fullSync();
        assertEquals(0, code);
        assertTrue(serverChangeIds().isEmpty());
        assertEquals(0, count("Project", null));
    }

    @Test
    public void failingMapLandsInErrorListWhileOthersSync() throws Throwable {
        signUp();
        serverMap("Berlin");
        // A blank title that the server refuses, while "Hamburg" must still upload.
        localProject(" ");
        localProject("Hamburg");
        fullSync();
        // Code 3 means the sync finished with some maps failed.
        assertEquals(3, code);
        // The failures come back as a serializable list under "errorlist", one entry per failed
        // map.
        ArrayList<?> errors = (ArrayList<?>) reply.getSerializableExtra("errorlist");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString().contains("error code: 4-"));
        assertEquals(2, serverChangeIds().size());
        // Berlin and Hamburg got server ids; the blank-titled project did not.
        assertEquals(2, count("Project", "server_mid != -1"));
    }
}
