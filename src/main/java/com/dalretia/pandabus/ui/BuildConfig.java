package com.dalretia.pandabus.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
