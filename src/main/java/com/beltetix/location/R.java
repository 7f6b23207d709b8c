package com.beltetix.location;

public final class R {

    private R() {
    }
}
