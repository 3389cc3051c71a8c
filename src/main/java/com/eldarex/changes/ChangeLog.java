/*
 * Keeps one shared, growing list of removal records in the order they were logged. logDeletion
 * appends to it, and ShowMapActivity.openProject clears it together with ShapeStore whenever
 * another project is loaded.
 */
package com.eldarex.changes;

import java.util.ArrayList;
import java.util.List;

/**
 * Logged removals of shapes and their items; ProjectStore writes them to RemovedItems when saving.
 */
public enum ChangeLog {
    INSTANCE;

    public final List<ChangeRecord> records = new ArrayList<>();

    /** Logs the removal of item uid of the given kind from the shape fuid. */
    public final void logDeletion(String fuid, String uid, ChangeType type) {
        ChangeRecord rec = new ChangeRecord();
        rec.uid = uid;
        rec.fuid = fuid;
        rec.type = type;
        records.add(rec);
    }
}
