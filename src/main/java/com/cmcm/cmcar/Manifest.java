/*
 * Holds one permission name string, MIPUSH_RECEIVE, as a constant.
 */
package com.cmcm.cmcar;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.cmcm.cmcar.permission.MIPUSH_RECEIVE";
    }
}
