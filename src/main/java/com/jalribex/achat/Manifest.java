/*
 * Holds the app's custom permission names as string constants, for cloud messaging and map
 * receipt.
 */
package com.jalribex.achat;

@SuppressWarnings("unused")

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalribex.achat.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.jalribex.achat.googlemap.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
