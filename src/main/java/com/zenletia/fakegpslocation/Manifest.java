/*
 * Holds one permission name string as a constant for code that must refer to it.
 */
package com.zenletia.fakegpslocation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenletia.fakegpslocation.permission.C2D_MESSAGE";
    }
}
