package com.miletra.battlefield3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
