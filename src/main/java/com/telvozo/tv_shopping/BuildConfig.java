package com.telvozo.tv_shopping;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
