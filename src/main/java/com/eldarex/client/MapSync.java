package com.eldarex.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.eldarex.api.LicenseState;
import com.eldarex.client.model.FigureItem;
import com.eldarex.client.model.MapData;
import com.eldarex.client.model.MapDetails;
import com.eldarex.client.model.MapList;
import com.eldarex.database.DatabaseHelper;
import com.eldarex.database.ProjectStore;
import com.eldarex.database.ProjectSync;
import com.eldarex.database.TrialEmailException;
import com.eldarex.geo.MapShape;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles synchronisation between local map and server.
 */
public class MapSync {
    private static final String logTag = MapSync.class.getSimpleName();

    // Formats an error code together with the map id as "code-id"
    private static String formatErrorCode(int code, int mapId) {
        // Example: code 7 for map 42 gives "7-42".
        return String.format("%d-%d", Integer.valueOf(code), Integer.valueOf(mapId));
    }

    // Synced maps are downloaded, newer local data is uploaded.
    // Errors of single maps are collected and thrown together at the end.
    public synchronized static void syncMaps(Context context) throws ErrorListException, ApiException, TrialEmailException {
        ArrayList<String> errorList = new ArrayList<String>();
        // A non-zero err on the list aborts the whole sync before any local data is touched.
        MapList maps = SalesMasterClient.INSTANCE.fetchMapList();
        if (maps.err != 0) {
            throw new ApiException("Can not read maps!");
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        ProjectSync projectSync = new ProjectSync();

        // Change ids of unchanged synced maps and of deleted maps, keyed by server map id.
        // Maps are unchanged if their changeIds match.
        HashMap<Integer, Integer> syncedMapsId = ProjectSync.getUnchangedChangeIds(context);
        HashMap<Integer, Integer> deletedMapsId = ProjectSync.getDeletedChangeIds(context);

        // Delete all local maps missing on server
        projectSync.deleteMissingProjects(context, maps);

        // Each map gets its own transaction. An ApiException rolls back only that map and is
        // collected, so later maps still sync.
        for (MapList.MapSummary map: maps.maps) {
            try {
                // The Integer from get() is unboxed and compared with chid. A map is skipped only
                // when the stored change id equals the server's.
                if (syncedMapsId.containsKey(map.mid) && syncedMapsId.get(map.mid) == map.chid
                    || deletedMapsId.containsKey(map.mid) && deletedMapsId.get(map.mid) == map.chid) {
                    // Do not fetch map that is unchanged and synced or deleted
                    continue;
                }
                String remoteTitle = map.title;
                int remoteId = map.mid;
                // The limit and the local count are read for each map, before that map's
                // transaction begins.
                long mapLimit = LicenseState.INSTANCE.getMapLimit();
                long localMapCount = ProjectStore.countProjectsIn(dbHelper);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // -1 means no local project has this server id, so the map is downloaded.
                    // Otherwise the local data is uploaded.
                    long localId = ProjectSync.findProjectId(db, remoteId);
                    if (localId == -1) {
                        // Do not fetch a map that is over subscription limit
                        if (localMapCount < mapLimit) {
                            MapDetails details = SalesMasterClient.INSTANCE.fetchMap(remoteId);
                            // Error 51 gets a readable limit message. Other codes carry "code-id"
                            // from formatErrorCode.
                            if (details.err == 51) {
                                throw new ApiException("Can not synchronize map " + remoteTitle + "\nYour account has reached the maps limit.");
                            }
                            if (details.err != 0) {
                                throw new ApiException("Can not synchronize map " + remoteTitle + ", error code:" + formatErrorCode(details.err, remoteId));
                            }
                            // localId is -1 on this path.
                            storeMap(db, details, localId);
                        }
                    } else {
                        // Upload data into remote map
                        uploadMap(db, localId);
                    }
                    // Reached for stored, uploaded or limit-skipped maps. A throw skips it, so
                    // endTransaction rolls the map back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (ApiException error) {
                errorList.add(error.getLocalizedMessage());
            }
        }

        // Delete all local maps missing on server
        projectSync.deleteMissingProjects(context, maps);

        // Delete maps that were removed
        ProjectSync.removeMaps(maps, deletedMapsId, errorList);

        // Try to upload local maps that have no server id yet
        syncUnsentProjects(context, errorList);

        // Errors are thrown only after the clean-up and unsent uploads have run, so one failing
        // map stops none of them.
        if (errorList.size() != 0) {
            throw new ErrorListException(errorList);
        }
    }

    // Uploads a single local project to the server.
    public synchronized static void syncProject(Context context, long mapId)
            throws ApiException, TrialEmailException {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Exceptions propagate to the caller, and the missing setTransactionSuccessful makes
            // endTransaction roll back.
            uploadMap(db, mapId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Subroutine to try to upload separate maps
    private static void syncUnsentProjects(Context context, ArrayList<String> errorList) throws TrialEmailException {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            // server_mid -1 marks projects never uploaded. All of them share one transaction, so
            // an exception other than ApiException returns early and rolls back every upload of
            // this pass.
            Cursor cursor = database.query("Project", new String[]{"_id", "title"}, "server_mid=-1", null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long mapId = cursor.getInt(0);
                try {
                    uploadMap(database, mapId);
                } catch (ApiException e) {
                    errorList.add(e.getLocalizedMessage());
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Exception error) {
            // Don't care to fail here
            return;
        } finally {
            // Also runs after the return in the catch block.
            database.endTransaction();
        }
    }


    // Upload all new data, that happened since last sync and clear the change flags.
    private static void uploadMap(SQLiteDatabase db, long localId)
            throws ApiException, TrialEmailException {
        ProjectSync projectSync = new ProjectSync();
        MapData data = new MapData();

        // Load localId project details, if it exists in database
        boolean isNew = projectSync.loadProject(data, db, localId);
        projectSync.loadGroups(data, db, localId, isNew);
        // figures may still be null after loading. It is created here so the adds below work.
        if (data.figures == null) {
            data.figures = new ArrayList<FigureItem>();
        }

        // Collect all changed figures of the map
        Cursor cursor = db.query("Figure", new String[]{"uid", "info_title",
                        "info_desc", "short_info", "additional_data", "coordinates",
                        "line_color", "gid", "type", "radius", "address", "p2w",
                        "user_id", "created_at", "updated_at", "photo", "photoThumb"},
                "change != 0 and m_id = ?", new String[]{String.valueOf(localId)}, null, null, null);
        // The getX indexes below follow the order of the column array. Reordering the array shifts
        // every index.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String uid = cursor.getString(0);
            String title = cursor.getString(1);
            String desc = cursor.getString(2);
            String shortInfo = projectSync.orEmpty(cursor.getString(3));
            String addtionalData = projectSync.orEmpty(cursor.getString(4));
            String coords = cursor.getString(5);
            String color = cursor.getString(6);
            int figureGroupId = cursor.getInt(7);
            int type = cursor.getInt(8);
            double radius = cursor.getDouble(9);
            String address = cursor.getString(10);
            int p2w = cursor.getInt(11);
            int userId = cursor.getInt(12);
            FigureItem figure = new FigureItem();
            figure.uid = uid;
            figure.title = title;
            figure.desc = desc;
            figure.short_info = shortInfo;
            figure.additional_data = addtionalData;
            figure.gid = figureGroupId;
            figure.line_color = color;
            figure.radius = radius;
            figure.address = address;
            figure.type = type;
            figure.p2w = p2w;
            // Every uploaded figure is sent with ch set to 1.
            figure.ch = 1;
            figure.created_at = cursor.getString(13);
            figure.updated_at = cursor.getString(14);
            if (figure.type == 5) {
                // Figures of type 5 are not uploaded
                cursor.moveToNext();
                continue;
            }
            // Figures without a stored user id get a fallback id
            figure.userid = userId;
            if (figure.userid == -1 || figure.userid == 0) {
                figure.userid = LicenseState.INSTANCE.getUserId();
            }
            int i = 0;
            ArrayList<LatLng> points = MapShape.parseCoordinates(coords);
            // One [latitude, longitude] pair per parsed point. Example: three points give a 3x2
            // array.
            figure.coordinates = new double[points.size()][2];
            for (LatLng point : points) {
                figure.coordinates[i][0] = point.latitude;
                figure.coordinates[i][1] = point.longitude;
                i++;
            }
            data.figures.add(figure);
            cursor.moveToNext();
        }
        cursor.close();

        // Add the other changed items of the map
        projectSync.loadContacts(data, db, localId);
        projectSync.loadEvents(data, db, localId);
        projectSync.loadNotes(data, db, localId);
        projectSync.loadPhotos(data, db, localId);
        projectSync.loadTasks(data, db, localId);
        projectSync.loadRemovedItems(data, db, localId);

        // A single request carries all changes collected above.
        MapDetails details = SalesMasterClient.INSTANCE.syncMap(data);
        // Here code 51 raises TrialEmailException rather than ApiException. syncMaps does not
        // catch it per map, so it ends the whole sync.
        if (details.err == 51) {
            throw new TrialEmailException("Can't upload map " + data.title + "\nYour account has reached the maps limit.");
        } else if (details.err != 0) {
            throw new ApiException("Can't upload map " + details.title + " error code: " + formatErrorCode(details.err, details.mid));
        }
        // Change flags and removed items are cleared only after a successful upload, so a failed
        // upload keeps them for the next try.
        storeMap(db, details, localId);
        // Clear change flags
        ProjectStore.clearChangeFlags(db, localId);
        db.delete("RemovedItems", "m_id = " + localId, null);
    }

    // updates local map with error check
    private static void storeMap(SQLiteDatabase db, MapDetails details, long mapId) throws ApiException {
        // Any non-zero err is rejected before anything is written locally.
        if (details.err != 0) {
            throw new ApiException("Can't read map, code: " + mapId);
        }
        ProjectSync projectSync = new ProjectSync();
        long projectId = projectSync.saveProject(db, details, mapId);

        // clear groups of the stored project
        if (projectId != -1) {
            // Old groups are removed first, so saveGroups leaves only the server's groups. Skipped
            // when saveProject returns -1.
            projectSync.deleteGroups(db, projectId);
        }

        // update all data related to the project
        projectSync.saveFigures(db, details, projectId, false);
        projectSync.saveGroups(db, details, projectId);
        projectSync.saveNotes(db, details, projectId, false);
        projectSync.saveEvents(db, details, projectId, false);
        projectSync.saveTasks(db, details, projectId, false);
        projectSync.saveContacts(db, details, projectId, false);
        projectSync.savePhotos(db, details, projectId);
    }
}
