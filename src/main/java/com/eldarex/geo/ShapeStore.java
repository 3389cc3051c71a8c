package com.eldarex.geo;

import com.eldarex.changes.ChangeLog;
import com.eldarex.changes.ChangeRecord;
import com.eldarex.changes.ChangeType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An enum with a single constant, so exactly one store exists.
 */
public enum ShapeStore {
    INSTANCE; //und nur 1 Exemplar dieser Klasse!
    public Map<String, MapShape> shapes;
    public AtomicInteger idCounter;

    ShapeStore() {
        idCounter = new AtomicInteger(1);
        // Insertion order is kept, so toArray returns shapes in the order first added; re-adding
        // a uid replaces the value in place.
        shapes = new LinkedHashMap<>(); //order is kept
    }

    public final MapShape get(String key) { return shapes.get(key); }

    public final void add(MapShape c) {
        // A null uid is rejected, so the map never holds a null key.
        if(c.uid ==null) throw new NullPointerException("uid is null!");
        shapes.put(c.uid, c);
    }

    public final MapShape[] toArray() {
        MapShape[] figArray = new MapShape[shapes.size()];
        figArray=shapes.values().toArray(figArray);
        return figArray;
    }

    public final void remove(String uid) {
        MapShape old=shapes.get(uid);
        if(old!=null) {
            // Set to 2, not STATE_NONE, so modified is not rolled back.
            old.setChangeState(2);

            shapes.remove(uid);

            // A change is logged only when a shape was actually removed.
            ChangeRecord changeRecord=new ChangeRecord();
            changeRecord.uid=uid;
            changeRecord.type=ChangeType.FIGURE;
            ChangeLog.INSTANCE.records.add(changeRecord);
        }
    }

    public final int size() {
        return shapes.size();
    }
}
