/*
 * Exposes the C2D_MESSAGE permission name as a constant in a nested class.
 */
package com.cytelio.vegasnights;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cytelio.vegasnights.permission.C2D_MESSAGE";
    }
}
