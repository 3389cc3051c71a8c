/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.eldarex.common;

public interface Tagged {
}
