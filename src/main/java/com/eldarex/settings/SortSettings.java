/*
 * Keeps the sort option, filter option and reverse flag in one enum instance, filled from
 * PreferenceStore when first used. load reads the stored numbers as indexes into SortOption's
 * value list. The static save writes whatever ints it is given and leaves the in-memory fields
 * unchanged.
 */
package com.eldarex.settings;

import app.prefs.store.PreferenceStore;

/**
 * Singleton object for managing sort and filter settings.
 */
public enum  SortSettings {

    INSTANCE;

    public int sortBy;
    public int filterBy;
    public boolean sortReversed;

    private SortSettings() {
        this.sortBy = SortOption.FIFTH;
        this.filterBy = SortOption.FIFTH;
        this.sortReversed = false;
        load();
    }

    public static void save(int sortBy, int filterBy, boolean reversed) {
        PreferenceStore prefs =  PreferenceStore.getInstance();
        prefs.editor().putInt("lfcm_sortby", sortBy).apply();
        prefs.editor().putInt("lfcm_filterby", filterBy).apply();
        prefs.editor().putBoolean("lfcm_sortrevrse", reversed).apply();
    }

    public final void load() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        // The defaults are index 4, giving FIFTH for sorting, and index 0, giving FIRST for
        // filtering. A stored number outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        int sortInt = prefs.getInt("lfcm_sortby", SortOption.FIFTH - 1);
        int filterInt = prefs.getInt("lfcm_filterby", SortOption.FIRST - 1);
        boolean reversed = prefs.getBoolean("lfcm_sortrevrse", false);

        // stored values are used as indexes into the option values
        int sortPref = SortOption.copyValues()[sortInt];
        int filterPref = SortOption.copyValues()[filterInt];
        this.sortBy = sortPref;
        this.filterBy = filterPref;
        this.sortReversed = reversed;
    }

    /**
     * Sort and filter option values.
     */
    public static final class SortOption {

        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int FIFTH = 5;
        public static final int SIXTH = 6;

        private static final int[] VALUES = new int[]{FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH};

        public static int[] copyValues() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected SortOption() {
            super();
        }

    }

}
