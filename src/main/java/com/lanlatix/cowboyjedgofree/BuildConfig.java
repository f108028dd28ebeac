package com.lanlatix.cowboyjedgofree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
