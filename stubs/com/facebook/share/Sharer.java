// Stand-in for the Facebook SDK's Sharer and its Result (the answer of a successful share).
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
