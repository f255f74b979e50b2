/*
 * Constants for the two custom permission names, each prefixed with the app's package name.
 */
package com.welmelio.wazypark;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welmelio.wazypark.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.welmelio.wazypark.permission.RECEIVE_ADM_MESSAGE";
    }
}
