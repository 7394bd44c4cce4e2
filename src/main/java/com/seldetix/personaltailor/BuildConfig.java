package com.seldetix.personaltailor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
