/*
 * Holds the current map's marker groups in one shared, insertion-ordered map from id to GroupItem,
 * and answers lookups by id, by position and by old hue value. clear and replaceAll fill it,
 * keeping idCounter at or above every stored id. groupFor is the common lookup and falls back to
 * the first group; getIconResource and getColor build on it, turning a group's iconId into an icon
 * resource or a hue colour.
 */
package com.eldarex.groups;

import android.content.Context;

import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.marker.MarkerRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The groups of the current map, keyed by group id in the order they were added. A marker's
 * groupId is the id of its group; an id with no group falls back to the first (default) group.
 */
public enum GroupRegistry {
    INSTANCE;

    /** Group icons, indexed by GroupItem.iconId; the same order as MarkerRegistry.HUES. */
    public static final int[] ICON_RESOURCES = {
            R.drawable.group_icon_0,
            R.drawable.group_icon_1,
            R.drawable.group_icon_2,
            R.drawable.group_icon_3,
            R.drawable.group_icon_4,
            R.drawable.group_icon_5,
            R.drawable.group_icon_6,
            R.drawable.group_icon_7,
            R.drawable.group_icon_8,
            R.drawable.group_icon_9
    };

    /** Used for the default group's name. */
    public Context context;
    /**
     * Positions used by getByPosition and indexOfGroup follow the order in which ids were first
     * put; replacing an existing id keeps its old position.
     */
    public Map<Integer, GroupItem> groupsById;
    /** Last id given out; clear() resets it, so the default group gets id 1 (MapShape.DEFAULT_GROUP_ID). */
    public AtomicInteger idCounter;

    GroupRegistry() {
        // Set when INSTANCE is first used, from App's application context.
        context = App.getAppContext();
        groupsById = new LinkedHashMap<>();
        idCounter = new AtomicInteger(0);
    }

    /**
     * Icon index for an old numeric group value, which is a marker hue: 240 gives 2. A value that
     * is no hue gives 0.
     */
    public static int iconIdFor(float value) {
        // Exact float comparison; the first matching index wins.
        for (int i = 0; i < MarkerRegistry.HUES.length; i++) {
            if (MarkerRegistry.HUES[i] == value) {
                return i;
            }
        }
        return 0;
    }

    public final void clear() {
        groupsById.clear();
        // Resetting to 0 together with the map is what makes the next default group get id 1.
        idCounter.set(0);
    }

    /**
     * Puts each group under its id, replacing a group with the same id; other groups stay. The
     * counter is moved past the highest id, so later ids do not collide.
     */
    public final void replaceAll(List<GroupItem> groups) {
        for (GroupItem g : groups) {
            groupsById.put(g.id, g);
            // The counter only rises: ids 3 and 7 arriving while it holds 5 leave it at 7.
            if (idCounter.get() < g.id) {
                idCounter.set(g.id);
            }
        }
    }

    /** The group whose icon hue equals the old numeric group value, or null. */
    public final GroupItem findByValue(float value) {
        for (GroupItem g : groupsById.values()) {
            // iconIds outside HUES are skipped rather than used as an index; the first match in
            // insertion order wins.
            if (g.iconId >= 0 && g.iconId < MarkerRegistry.HUES.length
                    && MarkerRegistry.HUES[g.iconId] == value) {
                return g;
            }
        }
        return null;
    }

    public final ArrayList<GroupItem> getItems() {
        // A new list on each call, so changing the list leaves the registry as it was, though the
        // GroupItems themselves are shared.
        return new ArrayList<>(groupsById.values());
    }

    /** The group at this position, or null past the last (ColorSpinnerAdapter asks up to 9). */
    public final GroupItem getByPosition(int position) {
        // With groups a then b, position 0 gives a and position 2 gives null.
        return position < groupsById.size() ? getItems().get(position) : null;
    }

    /** The group with this id, or the first group when there is none. */
    public final GroupItem groupFor(int id) {
        GroupItem g = groupsById.get(id);
        // The result is null only when the registry is empty.
        if (g == null && !groupsById.isEmpty()) {
            g = groupsById.values().iterator().next();
        }
        return g;
    }

    /** Position of the group with this id, 0 (the first group) when there is none. */
    public final int indexOfGroup(int id) {
        int index = 0;
        for (Integer key : groupsById.keySet()) {
            // key is unboxed, so ids are compared by value.
            if (key == id) {
                return index;
            }
            index++;
        }
        // An unknown id gives 0, the same first group that groupFor falls back to.
        return 0;
    }

    public final int getIconResource(int id) {
        GroupItem g = groupFor(id);
        int iconId = g == null ? 0 : g.iconId;
        // An iconId outside ICON_RESOURCES falls back to icon 0, as does an empty registry.
        if (iconId < 0 || iconId >= ICON_RESOURCES.length) {
            iconId = 0;
        }
        return ICON_RESOURCES[iconId];
    }

    /** The colour of the group's icon. */
    public final int getColor(int id) {
        GroupItem g = groupFor(id);
        // With no group at all, hue index 0 is used.
        return MarkerRegistry.hueColor(g == null ? 0 : g.iconId);
    }
}
