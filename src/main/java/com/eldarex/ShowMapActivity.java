/*
 * Runs the main map screen: it loads a project into the shared ShapeStore and ChangeLog
 * singletons, then redraws the map and reloads the address list from ShapeStore and GroupRegistry.
 * Map clicks, long clicks and marker taps either open the marker editor or, while a figure is
 * being drawn, add points to it. onEditFinished then stores or drops that figure. The menu saves
 * or reopens projects, starts drawing, manages groups and navigation, and launches sync, import,
 * account and purchase flows. Results from the editor, the map list and the sync screens come back
 * through onActivityResult and end in a redraw, a project load or a status message.
 */
package com.eldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldarex.adapter.GroupFilterAdapter;
import com.eldarex.adapter.GroupManagerAdapter;
import com.eldarex.api.LicenseManager;
import com.eldarex.batchgeocode.BGMapListActivity;
import com.eldarex.changes.ChangeLog;
import com.eldarex.client.SalesMasterClient;
import com.eldarex.client.SyncLauncher;
import com.eldarex.database.ProjectStore;
import com.eldarex.database.TrialEmailException;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupItem;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.intro.MyIntro;
import com.eldarex.login.AccountActivity;
import com.eldarex.login.LoginActivity;
import com.eldarex.login.SessionStore;
import com.eldarex.login.SignupActivity;
import com.eldarex.marker.ColorSwatchAdapter;
import com.eldarex.marker.MarkerEditActivity;
import com.eldarex.marker.MarkerEntry;
import com.eldarex.marker.MarkerRegistry;
import com.eldarex.model.TimeRange;
import com.eldarex.mymaps.MapListActivity;
import com.eldarex.util.DateUtils;
import com.eldarex.util.DialogHelper;
import com.eldarex.util.ErrorMessages;
import com.eldarex.util.MapRecord;
import com.eldarex.util.NavigationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * The main screen: the open project's address list beside its map. It joins the app's parts: the
 * marker editor, figure drawing, groups, navigation, the project store, the map list, the import,
 * the account screens and the sync service.
 */
public class ShowMapActivity extends AppCompatActivity implements AddressListFragment.AddressActionListener,
        MapFragmentEx.EditFinishedListener, OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Camera target that saveProject stores when the map is not ready yet; the zoom then defaults
     * to 15.
     */
    public static final LatLng NEW_YORK = new LatLng(40.7128, -74.0060);

    /** A coordinate column that a spinner stands for. */
    public enum CoordinateField { LATITUDE, LONGITUDE }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: an editor
     * result always triggers a redraw, a map-list result acts only on RESULT_OK.
     */
    static final int REQUEST_EDIT = 10;
    static final int REQUEST_OPEN = 11;

    /**
     * Created in onCreate only after openProject(-1) has run, so openProject and refresh must
     * check it for null.
     */
    AddressListFragment addressList;
    MapFragmentEx mapFragment;
    /**
     * Null until onMapReady; methods that can run before then check it, so a project can be opened
     * or saved before the map exists.
     */
    GoogleMap map;
    /** The open project; id -1 until it is saved. */
    MapRecord project;
    /** The figure being drawn, or null. */
    MapShape drawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account, credential and trial state are restored before the layout is set.
        SessionStore.restoreAccount();
        SessionStore.syncCredentials();
        LicenseManager.checkTrialExpiry();
        setContentView(R.layout.activity_show_map);
        // Fills one entry per hue index: key i, hue HUES[i] and an empty name.
        for (int i = 0; i < MarkerRegistry.getHueCount(); i++) {
            MarkerRegistry.getInstance().entries.put(i, new MarkerEntry(i, MarkerRegistry.HUES[i], ""));
        }
        // Runs while addressList and map are still null, so it only empties the stores and loads
        // an empty project without touching any view.
        openProject(-1);
        addressList = new AddressListFragment();
        mapFragment = new MapFragmentEx();
        // The listener is set before the fragment is added, so its edit buttons can always report
        // back through onEditFinished.
        mapFragment.listener = this;
        // commitNow adds both fragments synchronously, so the map fragment is attached before
        // getMapAsync is requested below.
        getFragmentManager().beginTransaction().add(R.id.address_list_container, addressList)
                .add(R.id.map_container, mapFragment).commitNow();
        // The callback arrives later in onMapReady; until then map stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the map type on every return to this screen; before onMapReady there is no map
        // to update.
        if (map != null) map.setMapType(AppUtils.getMapType(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All three listeners point back to this activity, and refresh now draws what openProject
        // loaded earlier, because refresh returned early while map was null.
        map = googleMap;
        map.setMapType(AppUtils.getMapType(this));
        map.setOnMapClickListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMarkerClickListener(this);
        refresh();
    }

    /** Empties the stores and loads a project into them; id -1 gives a new, empty project. */
    void openProject(long id) {
        // Cleared first so the shapes and logged removals of the previous project do not carry
        // over into the one being loaded.
        ShapeStore.INSTANCE.shapes.clear();
        ChangeLog.INSTANCE.records.clear();
        project = ProjectStore.loadProject(this, id);
        // The camera moves only for a saved project and only once the map exists; a new project
        // keeps the current view, and onMapReady does not move it later.
        if (map != null && !project.isNew()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(project.latitude, project.longitude), project.zoom));
        }
        if (addressList != null) addressList.clear();
        refresh();
    }

    /** Redraws the map from ShapeStore and reloads the address list. */
    void refresh() {
        // The list reloads even when the map is not ready; the map part stops at the next line
        // until onMapReady.
        if (addressList != null && addressList.getView() != null) addressList.reset();
        if (map == null) return;
        // Removes every drawn object, including the figure in progress, which is not in
        // ShapeStore; onMapClick draws that one again after calling this.
        map.clear();
        for (MapShape s : ShapeStore.INSTANCE.toArray()) {
            // Shapes without points are skipped for both markers and figures.
            if (!s.hasPoints()) continue;
            if (s.isMarker()) {
                // Markers of a hidden group are left off the map; a groupId with no group falls
                // back to the first group.
                if (!GroupRegistry.INSTANCE.groupFor(s.groupId).isVisible()) continue;
                // The group's icon index picks the hue, wrapped by the modulo: with n hues, an
                // iconId of n + 2 gives hue 2.
                int hue = GroupRegistry.INSTANCE.groupFor(s.groupId).iconId % MarkerRegistry.HUES.length;
                // Each refresh creates new Marker objects and stores them on the shapes, replacing
                // the ones map.clear removed.
                s.marker = map.addMarker(new MarkerOptions().position(s.getFirstPoint()).title(s.title)
                        .icon(BitmapDescriptorFactory.defaultMarker(MarkerRegistry.HUES[hue])));
                // The uid tag lets onMarkerClick find the shape again without a lookup by
                // position.
                s.marker.setTag(s.uid);
            } else {
                drawFigure(s);
            }
        }
    }

    private void drawFigure(MapShape s) {
        // lineColor must be text Color.parseColor accepts, such as the "#rrggbb" form startFigure
        // sets, or parseColor throws; a type other than the three below draws nothing.
        int color = android.graphics.Color.parseColor(s.lineColor);
        if (s.type == MapShape.TYPE_POLYLINE) {
            s.polyline = map.addPolyline(new PolylineOptions().addAll(s.points).color(color));
        } else if (s.type == MapShape.TYPE_POLYGON) {
            s.polygon = map.addPolygon(new PolygonOptions().addAll(s.points).strokeColor(color));
        } else if (s.type == MapShape.TYPE_CIRCLE) {
            // A circle uses only its first point as centre, with the radius stored on the shape.
            s.circle = map.addCircle(new CircleOptions().center(s.getFirstPoint()).radius(s.radius).strokeColor(color));
        }
    }

    /**
     * Either extra may be absent: a uid opens an existing shape, a point starts a new marker
     * there. The project id is sent every time, -1 for an unsaved project.
     */
    private void openEditor(String uid, LatLng point) {
        Intent intent = new Intent(this, MarkerEditActivity.class);
        if (uid != null) intent.putExtra("FIGURE_UID", uid);
        if (point != null) intent.putExtra("COORDINATES", point);
        intent.putExtra("MAP_ID", project.id);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Returns true after a long toast when LicenseManager reports the item limit reached, and
     * callers then stop. Only adding markers and figures checks it; opening existing shapes does
     * not.
     */
    private boolean refuseOverLimit() {
        if (LicenseManager.isWithinItemLimit()) return false;
        Toast.makeText(this, R.string.item_limit_reached, Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public void onAddressSelected(String key) {
        // A null key is ignored.
        if (key != null) openEditor(key, null);
    }

    @Override
    public void onAddressLongClicked(String key) {
        MapShape s = ShapeStore.INSTANCE.get(key);
        // Only pans the camera; an unknown key or a shape without points leaves the view
        // unchanged.
        if (map != null && s != null && s.hasPoints()) map.animateCamera(CameraUpdateFactory.newLatLng(s.getFirstPoint()));
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Long clicks are ignored while a figure is being drawn and once the item limit is
        // reached.
        if (drawing == null && !refuseOverLimit()) openEditor(null, point);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is the uid set in refresh. Returning true marks the click as handled, so the map
        // skips its default marker behaviour.
        openEditor((String) marker.getTag(), null);
        return true;
    }

    /** Starts drawing a figure of the given type in a colour chosen from the swatches. */
    void startFigure(final int type) {
        // The limit is checked before the colour dialog opens.
        if (refuseOverLimit()) return;
        final ColorSwatchAdapter swatches = new ColorSwatchAdapter(this);
        // drawing is created only when a swatch is picked; closing the dialog leaves it null, so
        // later map clicks do nothing.
        new AlertDialog.Builder(this).setAdapter(swatches, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                drawing = new MapShape(type);
                drawing.points = new ArrayList<>();
                // The swatch position is used as a hue index and stored as "#rrggbb" text, which
                // drawFigure later parses.
                drawing.setLineColor(DateUtils.formatColor(MarkerRegistry.hueColor(which)));
                drawing.setTitle(getString(type == MapShape.TYPE_POLYLINE ? R.string.polyline
                        : type == MapShape.TYPE_POLYGON ? R.string.polygon : R.string.circle));
                // The fragment is told whether the figure is a circle.
                mapFragment.showButtons(type == MapShape.TYPE_CIRCLE);
            }
        }).show();
    }

    @Override
    public void onMapClick(LatLng point) {
        // Map clicks only matter while a figure is being drawn.
        if (drawing == null) return;
        if (drawing.type == MapShape.TYPE_CIRCLE) {
            // The centre button's label tells the order: centre then rim, or rim then centre.
            if (drawing.points.size() == 2) drawing.points.remove(1);
            // With modeIndex 0 the point is appended: the first click is the centre, the second
            // the rim, and each later click replaces the rim. Otherwise it goes in front: the
            // second click becomes the centre and the first the rim, and each later click becomes
            // the centre while the previous centre turns into the rim.
            drawing.points.add(mapFragment.modeIndex == 0 ? drawing.points.size() : 0, point);
            if (drawing.points.size() == 2) {
                float[] metres = new float[1];
                LatLng c = drawing.points.get(0), r = drawing.points.get(1);
                // Distance in metres along the earth's surface between centre and rim, written
                // into metres[0]; the radius is set only once both points exist.
                Location.distanceBetween(c.latitude, c.longitude, r.latitude, r.longitude, metres);
                drawing.setRadius(metres[0]);
            }
        } else {
            // Polylines and polygons collect points in click order, with no upper bound.
            drawing.points.add(point);
        }
        // refresh wipes the map, so the figure in progress is drawn again here once it has at
        // least two points.
        refresh();
        if (drawing.points.size() > 1) drawFigure(drawing);
    }

    @Override
    public void onEditFinished(boolean canceled) {
        // A figure is kept only when editing was not cancelled and it has at least two points;
        // otherwise it is dropped.
        if (!canceled && drawing.points.size() > 1) {
            // A circle keeps only its centre, since the rim's distance is already stored as the
            // radius.
            if (drawing.type == MapShape.TYPE_CIRCLE) drawing.points.remove(1);
            // The figure enters ShapeStore only here, so a cancelled figure leaves nothing behind.
            ShapeStore.INSTANCE.add(drawing);
        }
        drawing = null;
        refresh();
    }

    /** Saves the open project under the given name; a synced session then uploads it. */
    void saveProject(String name, String description) {
        try {
            // Without a map yet, the project is stored at NEW_YORK with zoom 15.
            LatLng target = map != null ? map.getCameraPosition().target : NEW_YORK;
            float zoom = map != null ? map.getCameraPosition().zoom : 15;
            // The returned id is kept and passed back on the next save in place of -1.
            project.id = ProjectStore.saveProject(this, name, description, project.id, target, zoom, -1);
            // Name and description change only after the store call returns; a TrialEmailException
            // leaves id, name and description as they were.
            project.name = name;
            project.description = description;
            // The upload starts only for a valid session; otherwise the project stays local.
            if (SalesMasterClient.INSTANCE.isSessionValid()) SyncLauncher.INSTANCE.startLocalMapSync(this, project.id);
        } catch (TrialEmailException e) {
            // The exception's own message is shown under a warning title.
            DialogHelper.INSTANCE.showMessage(this, getString(R.string.warning), e.getMessage());
        }
    }

    /**
     * Both fields are read only when Save is pressed, and empty text is passed on unchanged;
     * Cancel closes without saving.
     */
    private void askNameAndSave() {
        final EditText name = new EditText(this);
        final EditText description = new EditText(this);
        name.setHint(R.string.project_name);
        description.setHint(R.string.project_description);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(name);
        fields.addView(description);
        new AlertDialog.Builder(this).setTitle(R.string.menu_save).setView(fields)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveProject(name.getText().toString(), description.getText().toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void showGroups() {
        // Counts are rebuilt on every opening: all reset to zero, then one per marker, with
        // markers of an unknown group counted in the first group.
        for (GroupItem g : GroupRegistry.INSTANCE.getItems()) g.count = 0;
        for (MapShape s : ShapeStore.INSTANCE.toArray()) if (s.isMarker()) GroupRegistry.INSTANCE.groupFor(s.groupId).count++;
        new AlertDialog.Builder(this).setTitle(R.string.menu_groups).setAdapter(new GroupManagerAdapter(this), null)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing redraws, so isVisible is re-read for every group after any
                        // change made in the dialog.
                        refresh();
                    }
                }).show();
    }

    private void showNavigation() {
        // markers and keys are filled in the same order, so item i of the adapter must stand for
        // marker i.
        final ArrayList<MapShape> markers = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for (MapShape s : ShapeStore.INSTANCE.toArray()) {
            if (s.isMarker() && s.hasPoints()) {
                markers.add(s);
                keys.add(s.uid);
            }
        }
        final GroupFilterAdapter adapter = new GroupFilterAdapter(this, keys);
        new AlertDialog.Builder(this).setTitle(R.string.menu_navigate).setAdapter(adapter, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<LatLng> trip = new ArrayList<>();
                        for (int i = 0; i < markers.size(); i++) {
                            // Selected markers keep their list order, so the last selected one
                            // becomes the destination in NavigationHelper.
                            if (adapter.items.get(i).selected) trip.add(markers.get(i).getFirstPoint());
                        }
                        // Nothing starts when no marker is selected.
                        if (!trip.isEmpty()) NavigationHelper.startNavigation(ShowMapActivity.this, trip);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Both target screens receive the open project's id and a 1 or 0 login flag inside a TimeRange
     * under "smapdata".
     */
    private Intent withMapData(Class<?> screen) {
        TimeRange range = new TimeRange();
        range.mapId = project.id;
        range.loggedIn = SalesMasterClient.INSTANCE.isSessionValid() ? 1 : 0;
        return new Intent(this, screen).putExtra("smapdata", range);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // New empties the stores, so unsaved shapes are lost. Save asks for a name only while the
        // project is new; otherwise it saves under the current name and description.
        if (id == R.id.menu_new) openProject(-1);
        else if (id == R.id.menu_save && project.isNew()) askNameAndSave();
        else if (id == R.id.menu_save) saveProject(project.name, project.description);
        else if (id == R.id.menu_open) startActivityForResult(withMapData(MapListActivity.class), REQUEST_OPEN);
        else if (id == R.id.menu_sync) SyncLauncher.INSTANCE.startFullSync(this);
        else if (id == R.id.menu_import) startActivity(withMapData(BGMapListActivity.class));
        else if (id == R.id.menu_groups) showGroups();
        else if (id == R.id.menu_navigate) showNavigation();
        else if (id == R.id.menu_polyline) startFigure(MapShape.TYPE_POLYLINE);
        else if (id == R.id.menu_polygon) startFigure(MapShape.TYPE_POLYGON);
        else if (id == R.id.menu_circle) startFigure(MapShape.TYPE_CIRCLE);
        else if (id == R.id.menu_login) startActivity(new Intent(this, LoginActivity.class));
        else if (id == R.id.menu_signup) startActivity(new Intent(this, SignupActivity.class));
        else if (id == R.id.menu_logout) {
            // The stored password is cleared before startTask runs.
            SessionStore.clearPassword();
            SyncLauncher.startTask(1, this, null, null);
        }
        else if (id == R.id.menu_account) startActivity(new Intent(this, AccountActivity.class));
        else if (id == R.id.menu_buy) buyPlan();
        else if (id == R.id.menu_settings) startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.id.menu_help) startActivity(new Intent(this, MyIntro.class));
        else return super.onOptionsItemSelected(item);
        // Every matched item returns true; anything else goes to the superclass.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws after the editor returns, whatever its result code, so a cancelled edit also
        // redraws.
        if (requestCode == REQUEST_EDIT) {
            refresh();
        } else if (requestCode == REQUEST_OPEN && resultCode == RESULT_OK) {
            // The chosen map id arrives as the int extra "MAPID"; when it is absent, -1 opens a
            // new empty project.
            openProject(data.getIntExtra("MAPID", -1));
        } else if (requestCode == 4 || requestCode == 7) {
            // Sync result 0 shows the completed toast, 2 the failed toast plus the localized
            // "error" extra, and 3 the "errorlist" entries one per line; other codes show nothing.
            if (resultCode == 0) {
                Toast.makeText(this, R.string.sync_status_completed, Toast.LENGTH_LONG).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, R.string.sync_status_failed, Toast.LENGTH_LONG).show();
                DialogHelper.INSTANCE.showMessage(this, getString(R.string.sync_status_failed),
                        ErrorMessages.localizeError(data.getStringExtra("error")));
            } else if (resultCode == 3) {
                DialogHelper.INSTANCE.showMessage(this, getString(R.string.sync_status_failed),
                        TextUtils.join("\n", (ArrayList<?>) data.getSerializableExtra("errorlist")));
            }
        }
    }

    /** Asks the store for the plan; only a purchase it reports saves, applies and syncs the plan. */
    private void buyPlan() {
        // No token means no purchase was reported: only the buy message shows and nothing is
        // saved.
        String token = com.android.vending.billing.StoreBilling.getPurchaseToken(this, "smm_1m_1");
        if (token == null) {
            DialogHelper.INSTANCE.showMessage(this, getString(R.string.buy_message));
            return;
        }
        // Order: the subscription and token are stored first, then the plan is applied locally,
        // then the purchase is synced.
        SessionStore.saveSubscription("smm_1m_1", token);
        LicenseManager.applyPlanBySku("smm_1m_1");
        SyncLauncher.startPurchaseSync(this, "smm_1m_1", token);
    }
}
