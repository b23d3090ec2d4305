package com.landano.tfc;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
