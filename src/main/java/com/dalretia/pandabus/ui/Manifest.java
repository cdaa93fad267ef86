/*
 * Exposes one permission name as a string constant nested under a permission class.
 */
package com.dalretia.pandabus.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalretia.pandabus.ui.permission.JPUSH_MESSAGE";
    }
}
