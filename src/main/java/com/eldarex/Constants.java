/*
 * Holds one shared limit, 10000, as a public static field that code may reassign.
 */
package com.eldarex;

public final class Constants {
	public static int LIMIT = 10000;
}
