package com.prilerex.weekend_entertainmentHDzz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
