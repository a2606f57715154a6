/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.teldarel.soya;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.teldarel.soya.permission.JPUSH_MESSAGE";
    }
}
