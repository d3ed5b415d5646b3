package com.alrolio.android.turboludo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
