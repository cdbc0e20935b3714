package com.km.animaleyes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
