package com.ixnovik.oddmarbilling;

public final class R {
    private R() {
    }
}
