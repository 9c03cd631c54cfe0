package com.veldedor.playas;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * String constants for the app's custom permission names.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="com.veldedor.playas.permission.MAPS_RECEIVE";
    }
}
