package org.norberel.wow.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
