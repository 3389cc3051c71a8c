/*
 * Public mutable fields for one record: an id, texts, author details and two dates; it has no
 * methods.
 */
package com.eldarex.database;

import java.util.Date;

public final class ItemRecord{
	public int id;
	public String title;
	public String description;
	public String author;
	public long authorId;
	public Date createdAt;
	public Date updatedAt;
	public int isOwner;
	public String lastModifier;
}
