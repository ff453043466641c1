/*
 * Counter shared by one retry chain's listeners, decremented on each attempt.
 */
package com.ixnovik.oddmarbilling;

public class RetryCountHolder {
    public int Count;

    public RetryCountHolder(int count) {
        Count = count;
    }
}
