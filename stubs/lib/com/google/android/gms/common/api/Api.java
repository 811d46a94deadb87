/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (the handle of an API
 * that a GoogleApiClient is built with).
 */
package com.google.android.gms.common.api;

/**
 * Names one API. O is the type of the options it is added with (Void when it takes none).
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
