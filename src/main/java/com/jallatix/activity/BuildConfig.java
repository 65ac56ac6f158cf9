package com.jallatix.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
