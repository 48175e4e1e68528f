package com.velderix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
