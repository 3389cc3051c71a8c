package com.eldarex.marker;

public final class PermissionHelper {
}
