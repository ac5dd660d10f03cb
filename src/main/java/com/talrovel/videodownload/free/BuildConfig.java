package com.talrovel.videodownload.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
