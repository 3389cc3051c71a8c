package com.eldarex.client.model;

import java.util.ArrayList;

// Represents list of all maps
@SuppressWarnings("unused")
public final class MapList {
    // Class that represents map information
    @SuppressWarnings("unused")
    public final class MapSummary {
        /**
         * mid is the server map id. MapSync keys its change-id maps by it.
         */
        public int mid;
        public boolean is_owner;
        // Change id of the map
        public int chid;
        public String desc;
        public String title;
        public String author;
        public String created_at;
        public String updated_at;
    }

    public ArrayList<MapSummary> maps;
    /**
     * err defaults to -1, and syncMaps aborts unless it is 0.
     */
    public int err = -1;
}
