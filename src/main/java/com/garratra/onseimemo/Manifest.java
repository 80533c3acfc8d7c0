/*
 * Holds the app-defined C2D_MESSAGE permission name as a constant.
 */
package com.garratra.onseimemo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.garratra.onseimemo.permission.C2D_MESSAGE";
    }
}
