package com.eldarex.database;

import java.util.Date;

/**
 * A plain holder with public fields and no checks; any field may be null or zero.
 */
public final class ItemRecord{
	public int version;
	public String uid;
	public String fuid;
	public String title;
	public long whenTime;
	public Date createdAt;
	public Date updatedAt;
	public int status;
	public String message;
}
