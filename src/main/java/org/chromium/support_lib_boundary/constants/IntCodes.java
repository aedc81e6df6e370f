/*
 * Declares three fixed integer code constants that other code reads by name.
 */
package org.chromium.support_lib_boundary.constants;

public final class IntCodes {
    public static final int CODE_FIRST = -1725754772;

    public static final int CODE_SECOND = -1478079858;

    public static final int CODE_THIRD = -1111170835;
}
