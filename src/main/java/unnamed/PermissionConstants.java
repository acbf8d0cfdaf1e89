/*
 * Holds the names of the custom permissions used for push messaging, gathered in one nested class.
 */
package unnamed;

/**
 * Useful constants for working with the permissions system.
 *
 */
public final class PermissionConstants {

    /**
     * Permissions.
     */
    public final static class Permissions {

        public static final String C2D_MESSAGE_PERMISSION = "com.belvilor.android.general_child.permission.C2D_MESSAGE";
        public static final String PUSH_MESSAGE_PERMISSION = "com.belvilor.android.general_child.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.belvilor.android.general_child.permission.MIPUSH_RECEIVE";

        /**
         * Its package part differs from the three names above, and permission names match only as
         * exact strings.
         */
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.waqu.android.general_child";
    }
}
