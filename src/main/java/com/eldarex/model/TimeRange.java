/*
 * Serializable pair of longs; MapListActivity reads one from an Intent extra.
 */
package com.eldarex.model;

import java.io.Serializable;

/**
 * BEANS
 */
public final class TimeRange implements Serializable {
	public long mapId;
	public long loggedIn;
}
