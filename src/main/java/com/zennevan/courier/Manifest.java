/*
 * Exposes the app's JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.zennevan.courier;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zennevan.courier.permission.JPUSH_MESSAGE";
    }
}
