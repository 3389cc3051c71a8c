/*
 * Plain holder filled by ChangeLog.logDeletion without checks, so any field may be null.
 */
package com.eldarex.changes;

/**
 * One removal: the item's uid, the uid of the shape it belonged to (fuid; unset for figures) and
 * its kind.
 */
public final class ChangeRecord {
    public String uid;
    public String fuid;
    public ChangeType type;
}
