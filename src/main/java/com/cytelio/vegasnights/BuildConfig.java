package com.cytelio.vegasnights;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
