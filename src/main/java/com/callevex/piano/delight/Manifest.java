/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.callevex.piano.delight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callevex.piano.delight.permission.C2D_MESSAGE";
    }
}
