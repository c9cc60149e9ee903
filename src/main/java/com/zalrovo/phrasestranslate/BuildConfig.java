package com.zalrovo.phrasestranslate;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
