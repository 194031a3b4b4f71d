package com.lanlenor.pabs;

/** Made by the build from the Maven properties flavor and api.url (-Dflavor=..., -Dapi.url=...). */
public final class BuildConfig {
    public static final String FLAVOR = "${flavor}";
    public static final String API_URL = "${api.url}";
}
