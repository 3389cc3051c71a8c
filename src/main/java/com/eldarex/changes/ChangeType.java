/*
 * Codes run from 1 to 6 in declaration order; stored rows depend on code, not on the constant's
 * position.
 */
package com.eldarex.changes;

/**
 * Kind of a removed item. The code is what RemovedItems.item_type stores.
 */
public enum ChangeType {
    FIGURE(1),
    CONTACT(2),
    EVENT(3),
    TASK(4),
    NOTE(5),
    PHOTO(6);

    public final int code;

    ChangeType(int code) {
        this.code = code;
    }
}
