/*
 * Exposes this app package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.raltatec.android.c3k;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltatec.android.c3k.permission.C2D_MESSAGE";
    }
}
