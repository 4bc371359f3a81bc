package com.misalix.stickboy;

public final class BuildConfig {

    public static final boolean DEBUG = false;

}
