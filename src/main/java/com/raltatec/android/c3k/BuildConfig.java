package com.raltatec.android.c3k;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
