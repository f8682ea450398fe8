package com.calranor.rabbidsappisodes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
