package com.rentavex.yw.django.nearme.gamecenter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
