/*
 * Holds the custom READ permission name as a constant.
 */
package com.valrodor.mobile.android.brainup;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String READ="com.brainup.permission.READ";
    }
}
