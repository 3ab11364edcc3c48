package com.vallavik.notebook.android2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
