package com.draberen.doreen;

/**
 * Android-generated class that provides constants useful for setting up user permissions.
 * Application-specific permissions must be declared manually.
 *
 */
public final class Manifest {

    /**
     * Auto-generated inner class containing constant values for declaring user permissions.
     */
    public static final class permission {

        /**
         * Application-specific permission for C2DM messaging
         */
        public static final String C2D_MESSAGE = "com.draberen.doreen.permission.C2D_MESSAGE";

    }
}
