/*
 * Holds permission names as constants: an app-specific C2D_MESSAGE permission and the platform
 * MEDIA_CONTENT_CONTROL permission.
 */
package com.selvonor.maria_qahdan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvonor.maria_qahdan.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
