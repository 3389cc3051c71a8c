/*
 * Reads contacts, notes, events and tasks for one project from the provider and attaches each row
 * to the marker entry it belongs to. Each load method queries its table filtered by p_id and
 * builds one marker object per row from the row's uid. It then adds that object to the list of the
 * entry found in map.markers under the row's poi_id. Entries must already be in map.markers before
 * any of these methods runs.
 */
package com.eldarex.batchgeocode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.eldarex.marker.DateMarker;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TextMarker;
import com.eldarex.marker.TimedMarker;

import java.util.Date;

public final class ProjectLoader {
    final Context context;
    
    public ProjectLoader(Context context) {
        this.context = context;
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    static String orEmpty(String str) {
        return str == null ? "" : str;
    }
    
    /**
     * i is the project id. Columns are read by index, so _id at index 0 is skipped and uid at
     * index 1 is the first one used.
     */
    final void loadContacts(int i, GeocodeBatch map) {
        String[] columns = new String[] {
                "_id",
                "uid",
                "poi_id",
                "timestamp",
                "message",
                "name",
                "phone1",
                "phone2",
                "email"};
        
        String selection = "p_id = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(i)
        };
        
        Uri allNotes = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/contacts");
        // A null cursor skips loading and leaves the entries' lists as they were.
        Cursor gc = context.getContentResolver().query(allNotes, columns, selection, selectionArgs, null);
        if (gc != null) {
            gc.moveToFirst();
            
            while (!gc.isAfterLast()) {
                // The marker is built from the uid column, not from _id.
                TextMarker c = new TextMarker(gc.getString(1));
                int poiId = gc.getInt(2);
                // timestamp is read as milliseconds since the epoch and becomes the marker's
                // update time.
                c.updatedAt = new Date(gc.getLong(3));
                c.setTitle(gc.getString(4));
                c.name = gc.getString(5);
                c.phone = gc.getString(6);
                c.phone2 = gc.getString(7);
                c.email = gc.getString(8);
                
                // Each row's poi_id must match a key of map.markers. Otherwise get returns null
                // and the add below throws NullPointerException.
                GeocodeEntry it = map.markers.get(poiId);
                it.contacts.add(c);
                
                gc.moveToNext();
            }
            
            gc.close();
        }
    }
    
    /**
     * Follows the same steps as loadContacts, using only uid, poi_id, timestamp and message.
     */
    final void loadNotes(int i, GeocodeBatch map) {
        String[] columns = new String[] {
                "_id",
                "uid",
                "poi_id",
                "timestamp",
                "message"};
        
        String selection = "p_id = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(i)
        };
        
        Uri allNotes = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/notes");
        Cursor gc = context.getContentResolver().query(allNotes, columns, selection, selectionArgs, null);
        if (gc != null) {
            gc.moveToFirst();
            
            while (!gc.isAfterLast()) {
                Marker2 c = new Marker2(gc.getString(1));
                int poiId = gc.getInt(2);
                c.updatedAt = new Date(gc.getLong(3));
                c.setTitle(gc.getString(4));
                
                GeocodeEntry it = map.markers.get(poiId);
                it.notes.add(c);
                
                gc.moveToNext();
            }
            
            gc.close();
        }
    }
    
    /**
     * Also reads whenTime, as milliseconds since the epoch, and stores it as the event date.
     */
    final void loadEvents(int i, GeocodeBatch map) {
        String[] columns = new String[] {
                "_id",
                "uid",
                "poi_id",
                "timestamp",
                "message",
                "whenTime"};
        
        String selection = "p_id = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(i)
        };
        
        Uri allNotes = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/events");
        Cursor gc = context.getContentResolver().query(allNotes, columns, selection, selectionArgs, null);
        if (gc != null) {
            gc.moveToFirst();
            
            while (!gc.isAfterLast()) {
                DateMarker c = new DateMarker(gc.getString(1));
                int poiId = gc.getInt(2);
                c.updatedAt = new Date(gc.getLong(3));
                c.setTitle(gc.getString(4));
                c.date = new Date(gc.getLong(5));
                
                GeocodeEntry it = map.markers.get(poiId);
                it.events.add(c);
                
                gc.moveToNext();
            }
            
            gc.close();
        }
    }
    
    /**
     * Also reads whenTime as the task date, plus integer status and priority.
     */
    final void loadTasks(int i, GeocodeBatch map) {
        String[] columns = new String[] {
                "_id",
                "uid",
                "poi_id",
                "timestamp",
                "message",
                "whenTime",
                "status",
                "priority"};
        
        String selection = "p_id = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(i)
        };
        
        Uri allNotes = Uri.parse("content://com.mapamai.maps.batchgeocode.MapsProvider/tasks");
        Cursor gc = context.getContentResolver().query(allNotes, columns, selection, selectionArgs, null);
        if (gc != null) {
            gc.moveToFirst();
            
            while (!gc.isAfterLast()) {
                TimedMarker c = new TimedMarker(gc.getString(1));
                int poiId = gc.getInt(2);
                c.updatedAt = new Date(gc.getLong(3));
                c.setTitle(gc.getString(4));
                c.date = new Date(gc.getLong(5));
                c.status = gc.getInt(6);
                
                c.priority = gc.getInt(7);
                
                GeocodeEntry it = map.markers.get(poiId);
                it.tasks.add(c);
                
                gc.moveToNext();
            }
            
            gc.close();
        }
    }

}
