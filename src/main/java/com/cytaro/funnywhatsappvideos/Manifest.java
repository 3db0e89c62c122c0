/*
 * Holds the app's custom messaging permission name as a constant string.
 */
package com.cytaro.funnywhatsappvideos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cytaro.funnywhatsappvideos.C2D_MESSAGE";
    }
}
