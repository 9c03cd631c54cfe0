package com.veldedor.playas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
