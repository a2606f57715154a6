package com.teldarel.soya;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
