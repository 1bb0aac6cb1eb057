package com.syvalin.kod;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
