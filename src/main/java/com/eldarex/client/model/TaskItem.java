/*
 * Task on a map with a due date, status and priority; equal to another task only when all three
 * match along with the base fields.
 */
package com.eldarex.client.model;

import com.eldarex.util.DateUtils;

/**
 * Class that represents task and is part of map data.
 */
@SuppressWarnings("unused")
public final class TaskItem extends BaseItem {
    public String when;
    public int status;
    public int priority;

    @Override
    public final boolean equals(Object object) {
        boolean ret = false;
        if (super.equals(object)) {
            TaskItem item = (TaskItem) object;
            // Dates are normalised with DateUtils before comparing, so the check does not rest on
            // the raw when text.
            if (DateUtils.normalizeDate(when).equals(DateUtils.normalizeDate(item.when))) {
                ret = this.status == item.status && this.priority == item.priority;
            }
        }
        return ret;
    }

    @Override
    public final String toString() {
        return String.format("Task: %s,%d,%d", message, status, priority);
    }

    public TaskItem() {}
}
