/*
 * Base record for every marker kind, holding identity, author, title, timestamps and a change
 * flag.
 */
package com.eldarex.marker;

import com.eldarex.api.LicenseState;

import java.util.Date;
import java.util.UUID;

public class Marker2 {

	public String uuid;

	public int authorId;
	public String title;

	/**
	 * The no-argument constructor and every setter set this to 1; it stays 0 only for markers
	 * built from an existing id.
	 */
	public int changeState = 0;

	public Date createdAt;
	public Date updatedAt;

    public Marker2() {
        this.changeState = 1;

        this.uuid = UUID.randomUUID().toString();

        this.createdAt = new Date();
		this.updatedAt = new Date();

		this.setAuthorId(LicenseState.INSTANCE.getUserId());
    }

	/**
	 * Unlike the no-argument constructor, this leaves changeState at 0, authorId at 0 and
	 * updatedAt null.
	 */
	public Marker2(String markerLid) {
		this.uuid = markerLid;
		this.createdAt = new Date();
	}

	public final void setAuthorId(int authorId) {
		this.changeState = 1;
		this.authorId = authorId;
	}

	public final void setTitle(final String title) {
		this.changeState = 1;
		this.title = title;
	}
}
