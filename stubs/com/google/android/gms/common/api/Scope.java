// Stand-in for Google Play services' Scope (stubs/): the stand-in's sign-in grants every scope.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
