/*
 * Lists projects read from a batch geocode content provider and, when the user taps one, copies
 * that whole project into the local database. onCreate fills projects from the provider and binds
 * the list to the adapter. The click listener reads the project's title, groups, markers and
 * figures into a GeocodeBatch, and ProjectLoader attaches contacts, notes, events and tasks to the
 * markers. ProjectExporter then turns the batch into a MapDetails, and ProjectSync writes it in
 * one transaction. onActivityResult handles request code 4 and closes the screen while selectedId
 * is -1.
 */
package com.eldarex.batchgeocode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.eldarex.R;
import com.eldarex.adapter.MapListAdapter;
import com.eldarex.api.LicenseManager;
import com.eldarex.client.model.FigureItem;
import com.eldarex.client.model.MapDetails;
import com.eldarex.database.DatabaseHelper;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectSync;
import com.eldarex.model.TimeRange;
import com.eldarex.util.DateUtils;
import com.eldarex.util.DialogHelper;

import java.util.ArrayList;
import java.util.Date;

public class BGMapListActivity extends android.support.v7.app.AppCompatActivity {
    private static final String TAG = BGMapListActivity.class.getSimpleName();
    private ListView listView;
    /**
     * onActivityResult finishes the activity while this is -1, and onCreate sets it to -1.
     */
    private int selectedId = -1;
    /**
     * Project rows in provider order. The click handler indexes this list by list position, so it
     * must keep the adapter's order.
     */
    private ArrayList<ItemRecord> projects;
    /**
     * Dismissed when request 4 returns. A null value is skipped.
     */
    private ProgressDialog progressDialog;

    /**
     * Supplies the context whose content resolver every provider query here uses, and loads the
     * per-marker rows.
     */
    private ProjectLoader dbHelper = null;
    
    /**
     * For request code 4, result 0 refreshes the options menu and shows a completion toast. Result
     * 2 shows a failure toast plus a dialog with the "error" extra. Any other result only
     * dismisses the progress dialog. After each of these, the activity finishes if selectedId is
     * still -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) { // Sync
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (resultCode) {
            case 0:
                this.invalidateOptionsMenu();
                Toast.makeText(this.getBaseContext(), R.string.sync_status_completed, Toast.LENGTH_LONG).show();
                break;
            case 2:
                final String errorMessage = data.getStringExtra("error");
                Toast.makeText(this.getBaseContext(), R.string.sync_status_failed, Toast.LENGTH_LONG).show();
                DialogHelper.INSTANCE.showDialog(this, this.getResources().getString(R.string.sync_status_failed), errorMessage);
                break;
            default:
                break;
            }
            if (selectedId == -1) {
                finish();
            }
        }
    }

    /**
     * Finishes without calling super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Any exception while reading the provider or building the list shows the unable-to-connect
     * message instead of crashing. The click listener registered here runs later and is outside
     * this try.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.map_list);
        
        try {
            dbHelper = new ProjectLoader(getBaseContext());

            // Projects offered by the batch geocode provider
            ArrayList<ItemRecord> mapInfos = new ArrayList<ItemRecord>();
            Uri mapsUri = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/maps");
            String[] mapColumns = new String[] {"_id", "project_name", "desc"};
            // Columns come back in mapColumns order, so the getInt(0), getString(1) and
            // getString(2) indices below depend on that array.
            Cursor mapCursor = dbHelper.context.getContentResolver().query(mapsUri, mapColumns, null, null, null);
            // A null cursor leaves projects empty, so the unable-to-connect message below is
            // shown.
            if (mapCursor != null) {
                if (mapCursor.moveToFirst()) {
                    do {
                        ItemRecord record = new ItemRecord();
                        // The provider row's _id is kept in id. The click handler uses it as
                        // the p_id filter for every per-project query.
                        record.id = mapCursor.getInt(0);
                        record.title = mapCursor.getString(1);
                        record.description = mapCursor.getString(2);
                        mapInfos.add(record);
                    } while (mapCursor.moveToNext());
                }
                mapCursor.close();
            }
            projects = mapInfos;

            Intent extras = getIntent();
            // The range passed under "smapdata" is used here only by being handed to
            // MapListAdapter.
            TimeRange range = (TimeRange) extras.getSerializableExtra("smapdata");
            listView = (ListView) this.findViewById(R.id.ml_list);
            MapListAdapter adapter = new MapListAdapter(this, projects, range, true);
            listView.setAdapter(adapter);
            this.selectedId = -1;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                        int position, long rid) {
                    // position indexes projects directly, which works because the adapter was
                    // built from the same list.
                    ItemRecord info = projects.get(position);
                    // Guests and users without map capacity get the buy message, and nothing is
                    // imported.
                    if(LicenseManager.INSTANCE.isGuest() ||
                            !LicenseManager.INSTANCE.hasMapCapacity(BGMapListActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BGMapListActivity.this);
                        builder.setMessage(BGMapListActivity.this.getResources().getString(R.string.buy_message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // The OK button does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                    
                    int mapId = info.id;
                    GeocodeBatch batch = new GeocodeBatch();

                    // Project title and description
                    String[] projectColumns = new String[] {"project_name", "desc"};
                    Uri projectUri = ContentUris.withAppendedId(
                            Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/maps/#"), mapId);
                    Cursor projectCursor = dbHelper.context.getContentResolver().query(projectUri, projectColumns, null, null, null);
                    if (projectCursor != null) {
                        // If the query returns several rows, the last row's title and description
                        // are kept. With no rows, they stay as GeocodeBatch created them.
                        projectCursor.moveToFirst();
                        while (!projectCursor.isAfterLast()) {
                            batch.title = projectCursor.getString(0);
                            batch.description = projectCursor.getString(1);
                            projectCursor.moveToNext();
                        }
                        projectCursor.close();
                    }

                    // Groups
                    Uri groupsUri = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/groups");
                    String[] groupColumns = new String[] {"group_name", "group_val", "gid", "iconid", "desc", "value", "flag"};
                    String[] groupArgs = new String[] {String.valueOf(mapId)};
                    Cursor groupCursor = dbHelper.context.getContentResolver().query(groupsUri, groupColumns, "p_id = ?", groupArgs, null);
                    if (groupCursor != null) {
                        groupCursor.moveToFirst();
                        while (!groupCursor.isAfterLast()) {
                            String groupName = groupCursor.getString(0);
                            int gid = groupCursor.getInt(2);
                            int iconId = groupCursor.getInt(3);
                            String groupDesc = groupCursor.getString(4);
                            String groupValue = groupCursor.getString(5);
                            int flag = groupCursor.getInt(6);
                            // Rows with gid -1 are left out of batch.groups, and so out of the
                            // exported groups.
                            if (gid != -1) {
                                GeocodeRow row = new GeocodeRow(gid, groupName, groupDesc, iconId, groupValue, flag);
                                batch.groups.add(row);
                            }
                            groupCursor.moveToNext();
                        }
                        groupCursor.close();
                    }

                    // Markers
                    String[] markerColumns = new String[] {"_id", "poi_id", "info_title", "info_desc", "group_val", "lat", "lon", "short_info",
                            "gid"};
                    String[] markerArgs = new String[] {String.valueOf(mapId)};
                    Uri markersUri = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/markers");
                    Cursor markerCursor = dbHelper.context.getContentResolver().query(markersUri, markerColumns, "p_id = ?", markerArgs, null);
                    if (markerCursor != null) {
                        // The finally block closes the cursor even if building an entry throws.
                        try {
                            markerCursor.moveToFirst();
                            while (!markerCursor.isAfterLast()) {
                                int rowId = markerCursor.getInt(0);
                                int poiId = markerCursor.getInt(1);
                                String title = markerCursor.getString(2);
                                String desc = markerCursor.getString(3);
                                // Coordinates are stored as text. A null or non-numeric value gives
                                // the entry's not-yet-known position.
                                double lat, lon;
                                try {
                                    lat = Double.parseDouble(markerCursor.getString(5));
                                    lon = Double.parseDouble(markerCursor.getString(6));
                                } catch (NumberFormatException | NullPointerException e) {
                                    // Both coordinates get the same fixed value if either one
                                    // fails to parse, so a valid latitude is dropped when only the
                                    // longitude is bad.
                                    lat = lon = 99999.12345;
                                }
                                // orEmpty turns a null short_info into "", so the entry gets an
                                // empty string rather than null.
                                String shortInfo = ProjectLoader.orEmpty(markerCursor.getString(7));
                                int gid = markerCursor.getInt(8);
                                GeocodeEntry entry = new GeocodeEntry(poiId, title, desc, gid, shortInfo);
                                // Imported entries start with an empty address, which addMarkers
                                // copies into each marker item.
                                entry.address = "";
                                entry.rowId = rowId;
                                entry.latitude = lat;
                                entry.longitude = lon;
                                // Keyed by entry.id. The loaders later look entries up by the
                                // poi_id column, and a later row with the same key replaces the
                                // earlier one.
                                batch.markers.put(entry.id, entry);
                                markerCursor.moveToNext();
                            }
                        } finally {
                            markerCursor.close();
                        }
                    }

                    // Figures, points stored as "lat,lon;lat,lon;..."
                    String[] figureColumns = new String[] {"_id", "poi_id", "info_title", "info_desc", "latlons", "color_id", "short_info"};
                    String[] figureArgs = new String[] {String.valueOf(mapId)};
                    Uri figuresUri = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/figures");
                    Cursor figureCursor = dbHelper.context.getContentResolver().query(figuresUri, figureColumns, "p_id = ?", figureArgs, null);
                    if (figureCursor != null) {
                        try {
                            figureCursor.moveToFirst();
                            while (!figureCursor.isAfterLast()) {
                                int rowId = figureCursor.getInt(0);
                                int poiId = figureCursor.getInt(1);
                                String title = figureCursor.getString(2);
                                String desc = figureCursor.getString(3);
                                String latLons = figureCursor.getString(4);
                                int colorId = figureCursor.getInt(5);
                                String shortInfo = ProjectLoader.orEmpty(figureCursor.getString(6));
                                GeocodeGroup figure = new GeocodeGroup(poiId, colorId, title, desc, shortInfo);
                                figure.rowId = rowId;
                                // Starts empty, so a figure with no latlons still exports with an
                                // empty coordinate array.
                                figure.points = new ArrayList<LatLng>(0);
                                // For "10.5,20.1;11,21" this gives two points. A pair with a
                                // missing or extra comma, such as "10.5" or "1,2,3", is skipped.
                                if (latLons != null && latLons.length() > 0) {
                                    String[] pairs = latLons.split(";");
                                    for (int k = 0; k < pairs.length; k++) {
                                        String[] parts = pairs[k].split(",");
                                        if (parts.length == 2) {
                                            LatLng point = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                                            figure.points.add(point);
                                        }
                                    }
                                }
                                // Keyed by figure.id, so a later figure with the same id replaces
                                // the earlier one.
                                batch.figures.put(figure.id, figure);
                                figureCursor.moveToNext();
                            }
                        } finally {
                            figureCursor.close();
                        }
                    }

                    // These must run after the markers are read, because each loader attaches rows
                    // to entries already in batch.markers.
                    dbHelper.loadContacts(mapId, batch);
                    dbHelper.loadNotes(mapId, batch);
                    dbHelper.loadEvents(mapId, batch);
                    dbHelper.loadTasks(mapId, batch);
                    
                    // This one exporter instance must run addMarkers before the build methods,
                    // because those methods read the marker uids that addMarkers records.
                    ProjectExporter exporter = new ProjectExporter(
                            BGMapListActivity.this.getBaseContext());
                    MapDetails map = new MapDetails();
                    map.mid = -1;
                    map.title = batch.title;
                    map.desc = batch.description;
                    map.chid = -1;
                    map.zoom = 1;
                    
                    // Creation and update times are both set to the current time.
                    map.created_at = DateUtils.formatDateTime(new Date());
                    map.updated_at = DateUtils.formatDateTime(new Date());
                    map.lat = "-20.654711";
                    map.lng = "-151.523438";
                    
                    map.groups = ProjectExporter.buildGroups(batch);
                    
                    // Markers are added before figures to the same list, so the exporter's
                    // 2000-item cap counts both.
                    ArrayList<FigureItem> figures = new ArrayList<FigureItem>();
                    exporter.addMarkers(batch, figures);
                    ProjectExporter.addFigures(batch, figures);
                    
                    map.figures = figures;
                    
                    map.notes = exporter.buildNotes(batch);
                    map.tasks = exporter.buildTasks(batch);
                    map.events = exporter.buildEvents(batch);
                    map.contacts = exporter.buildContacts(batch);
                    
                    // Writes go to the database from DatabaseHelper.getInstance, not back to the
                    // provider.
                    SQLiteDatabase db = DatabaseHelper.getInstance(exporter.context).getWritableDatabase();

                    // endTransaction commits the saves only because setTransactionSuccessful runs
                    // first. Without that call, all of them are rolled back.
                    db.beginTransaction();
                    long pid;
                    
                        // saveProject gets -1 as its last argument and returns the pid. Groups
                        // under that pid are cleared only when it is not -1, and every save below
                        // uses the pid.
                        pid = ProjectSync.saveProject(db, map, -1L);
                        if (pid != -1) {
                            ProjectSync.deleteGroups(db, pid);
                        }
                        
                        ProjectSync.saveFigures(db, map, pid, true);
                        ProjectSync.saveGroups(db, map, pid);
                        ProjectSync.saveNotes(db, map, pid, true);
                        ProjectSync.saveEvents(db, map, pid, true);
                        ProjectSync.saveTasks(db, map, pid, true);
                        ProjectSync.saveContacts(db, map, pid, true);
                        
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    
                    // The toast fills the project title into the map_imported format string.
                    Toast.makeText(BGMapListActivity.this.getBaseContext(), String.format(getString(R.string.map_imported), batch.title), Toast.LENGTH_LONG).show();
                }
                
            });
            // An empty provider result shows the same message as an exception does.
            if(projects != null && projects.size() == 0) {
                DialogHelper.INSTANCE.showMessage(this, getString(R.string.unable_to_connect_to_bg));
            }
        } catch (Exception e) {
            DialogHelper.INSTANCE.showMessage(this, getString(R.string.unable_to_connect_to_bg));
        }
    }
}
