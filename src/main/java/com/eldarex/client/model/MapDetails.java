/*
 * Server's map reply: all MapData content plus author, ownership and edit permission.
 */
package com.eldarex.client.model;

// Represents one map details
@SuppressWarnings("unused")
public final class MapDetails extends MapData {
    public String author;
    public long author_id;
    public String last_modifier_author;
    public boolean is_owner;
    public boolean can_edit;
}
