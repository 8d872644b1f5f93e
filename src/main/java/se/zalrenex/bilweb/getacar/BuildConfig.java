package se.zalrenex.bilweb.getacar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
