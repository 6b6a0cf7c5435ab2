/*
 * Holds a custom permission name as a constant string, so other code can refer to it by field.
 */
package com.ixvirio.offloader;

public final class Manifest
{
    public static final class permission
    {
        public static final String SERVICE = ".permission.SERVICE";
    }
}
