package com.ixnovik.assetlocator;

public final class R {
    private R() {
    }
}
