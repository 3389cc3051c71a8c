/*
 * Converts a GeocodeBatch into the client item lists that make up a MapDetails. Static methods
 * turn groups and figures into items. Instance methods turn markers into items, then turn notes,
 * tasks, events and contacts into items linked to their marker through fuid. That link relies on
 * uidByPoiId, which only addMarkers fills, so addMarkers must run on the same instance before any
 * build method. Each item made here gets a fresh random uid, ch 1 and userid -1.
 */
package com.eldarex.batchgeocode;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.eldarex.client.model.BaseItem;
import com.eldarex.client.model.ContactItem;
import com.eldarex.client.model.EventItem;
import com.eldarex.client.model.FigureItem;
import com.eldarex.client.model.GroupItem;
import com.eldarex.client.model.TaskItem;
import com.eldarex.geo.MapShape;
import com.eldarex.marker.DateMarker;
import com.eldarex.marker.Marker2;
import com.eldarex.marker.TextMarker;
import com.eldarex.marker.TimedMarker;
import com.eldarex.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class ProjectExporter {
    /**
     * Kept for the caller, which opens DatabaseHelper with it.
     */
    final Context context;
    
    public ProjectExporter(Context context) {
        this.context = context;
    }
    
    /**
     * Makes one GroupItem per row in batch order, copying id, name, icon, value, description and
     * flag. An empty group list gives an empty result.
     */
    static ArrayList<GroupItem> buildGroups(GeocodeBatch map) {
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        for(GeocodeRow row : map.groups) {
            groups.add(new GroupItem(row.id, row.name, row.iconId, row.value, row.description, row.flag));
        }
        return groups;
    }
    
    /**
     * Each figure becomes a polyline item with one [lat, lon] pair per point. For example, 3 points
     * give a 3x2 array. Every call creates new random uids.
     */
    static void addFigures(GeocodeBatch map, ArrayList<FigureItem> figures) {
        // Walks the figure map in that map's own iteration order and ignores the keys.
        Iterator<Map.Entry<Integer, GeocodeGroup>> it = map.figures.entrySet().iterator();
        while(it.hasNext()) {
            GeocodeGroup it2 = it.next().getValue();
            FigureItem fig = new FigureItem();
            fig.ch = 1;
            fig.coordinates = new double [it2.points.size()][2];
            int index = 0;
            for(LatLng p : it2.points) {
                fig.coordinates[index][0] = p.latitude;
                fig.coordinates[index][1] = p.longitude;
                index ++;
            }
            fig.created_at = DateUtils.formatDateTime(new Date());
            fig.updated_at = DateUtils.formatDateTime(new Date());
            fig.title = it2.title;
            fig.desc = it2.description;
            fig.short_info = it2.shortInfo;
            
            fig.gid = -1;
            // Figures format their own colorId, whereas markers always use black.
            fig.line_color = DateUtils.formatColor(it2.colorId);
            fig.type = MapShape.TYPE_POLYLINE;
            fig.userid = -1;
            fig.uid = UUID.randomUUID().toString();
            figures.add(fig);
            // The size check follows the add and counts everything already in the shared list. If
            // addMarkers left 2000 items, one figure is still appended before the loop stops.
            if(figures.size() >= 2000) {
                break;
            }
        }
    }
    
    // Figure uid assigned to each marker, keyed by poi id
    private Map<Integer, String> uidByPoiId = new HashMap<Integer, String>();
    
    /**
     * One marker item per entry, with a single coordinate and a black line colour. Each entry's
     * uid is recorded for the build methods.
     */
    final void addMarkers(GeocodeBatch map, ArrayList<FigureItem> markers) {
        for(Map.Entry<Integer, GeocodeEntry> g : map.markers.entrySet()) {
            GeocodeEntry it = g.getValue();
            FigureItem fig = new FigureItem();
            fig.ch = 1;
            fig.coordinates = new double [1][2];
                fig.coordinates[0][0] = it.latitude;
                fig.coordinates[0][1] = it.longitude;
            fig.created_at = DateUtils.formatDateTime(new Date());
            fig.updated_at = DateUtils.formatDateTime(new Date());
            fig.title = it.title;
            fig.desc = it.description;
            fig.short_info = it.shortInfo;
            
            fig.address = it.address;

            // Markers keep their entry's group id, whereas figures get gid -1.
            fig.gid = it.groupId;
            fig.line_color = DateUtils.formatColor(Color.BLACK);
            fig.type = MapShape.TYPE_MARKER;
            fig.userid = -1;
            String uid = UUID.randomUUID().toString();
            fig.uid = uid;
            // Keyed by it.id. Entries not reached because of the cap get no uid, so their notes,
            // tasks, events and contacts get a null fuid.
            uidByPoiId.put(it.id, uid);
            
            markers.add(fig);
            // Stops once the shared list holds 2000 items, counting any items that were already in
            // it.
            if(markers.size() >= 2000) {
                break;
            }
        }
        
    }
    
    /**
     * Must follow addMarkers on this instance, because otherwise every fuid lookup returns null.
     */
    final ArrayList<BaseItem> buildNotes(GeocodeBatch map) {
        ArrayList<BaseItem> notes = new ArrayList<BaseItem>();
        for(Map.Entry<Integer, GeocodeEntry> g : map.markers.entrySet()) {
            GeocodeEntry it = g.getValue();
            for (Marker2 m : it.notes) {
                BaseItem li = new BaseItem();
                
                li.ch = 1;
                li.uid = UUID.randomUUID().toString();
                // fuid ties the note to the marker item that addMarkers made for its entry.
                li.fuid = uidByPoiId.get(it.id);
                // Both times come from the marker itself. ProjectLoader fills updatedAt from the
                // row's timestamp column.
                li.created_at = DateUtils.formatDateTime(m.createdAt); 
                li.updated_at = DateUtils.formatDateTime(m.updatedAt); 
                li.userid = -1;
                li.message = m.title;
                
                notes.add(li);
            }
        }
        return notes;
    }
    
    /**
     * Works like buildNotes, and also adds when from the task date plus the loaded status and
     * priority.
     */
    final ArrayList<TaskItem> buildTasks(GeocodeBatch map) {
        ArrayList<TaskItem> tas = new ArrayList<TaskItem>();
        for(Map.Entry<Integer, GeocodeEntry> g : map.markers.entrySet()) {

            GeocodeEntry it = g.getValue();
            for (TimedMarker m : it.tasks) {
                TaskItem li = new TaskItem();
                
                li.ch = 1;
                li.uid = UUID.randomUUID().toString();
                li.fuid = uidByPoiId.get(it.id);
                li.created_at = DateUtils.formatDateTime(m.createdAt); 
                li.updated_at = DateUtils.formatDateTime(m.updatedAt); 
                li.userid = -1;
                li.message = m.title;
                li.when = DateUtils.formatDateTime(m.date);
                li.status = m.status;
                li.priority = m.priority;
                tas.add(li);
            }
        }
        return tas;
    }
    
    /**
     * Works like buildNotes, and also adds when from the event date.
     */
    final ArrayList<EventItem> buildEvents(GeocodeBatch map) {
        ArrayList<EventItem> events = new ArrayList<EventItem>();
        for(Map.Entry<Integer, GeocodeEntry> g : map.markers.entrySet()) {

            GeocodeEntry it = g.getValue();
            for (DateMarker e : it.events) {
                EventItem ei = new EventItem();
                
                ei.ch = 1;
                ei.uid = UUID.randomUUID().toString();
                ei.fuid = uidByPoiId.get(it.id);
                ei.created_at = DateUtils.formatDateTime(e.createdAt); 
                ei.updated_at = DateUtils.formatDateTime(e.updatedAt); 
                ei.userid = -1;
                ei.message = e.title;
                ei.when = DateUtils.formatDateTime(e.date);
                
                events.add(ei);
            }
        }
        return events;
    }
    
    /**
     * Works like buildNotes, and also adds name, phone and email.
     */
    final ArrayList<ContactItem> buildContacts(GeocodeBatch map) {
        ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
        for(Map.Entry<Integer, GeocodeEntry> g : map.markers.entrySet()) {

            GeocodeEntry it = g.getValue();
            for (TextMarker c : it.contacts) {
                ContactItem ei = new ContactItem();
                
                ei.ch = 1;
                ei.uid = UUID.randomUUID().toString();
                ei.fuid = uidByPoiId.get(it.id);
                ei.created_at = DateUtils.formatDateTime(c.createdAt); 
                ei.updated_at = DateUtils.formatDateTime(c.updatedAt); 
                ei.userid = -1;
                ei.message = c.title;
                // phone2 is not exported.
                ei.name = c.name;
                ei.phone = c.phone;
                ei.email = c.email;
                
                contacts.add(ei);
            }
        }
        return contacts;
    }
    
}
