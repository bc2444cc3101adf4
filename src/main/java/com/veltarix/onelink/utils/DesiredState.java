/*
 * Tracks one requested value until a reported actual value matches it, with a lock guarding value
 * and timestamp. For example, desireValue("on") returns true; desireValue("off") five seconds
 * later returns false and replaces it; verifyState("on") then returns false, and
 * verifyState("off") returns true and clears it.
 */
package com.veltarix.onelink.utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DesiredState<T> {
    /**
     * Fifteen seconds in milliseconds, after which a pending request counts as stale.
     */
    private static final long DEFAULT_TIMEOUT = 15 * 1000l;
    private Lock lock = new ReentrantLock();
    private T value;
    private long timestamp;

    public T getValue() {
        return value;
    }

    /**
     * Records the new value and time; returns true when no older request is pending (or it is
     * more than 15 seconds old), false while one is.
     */
    public boolean desireValue(T value) {
        boolean newRequest = false;
        lock.lock();
        try {
            if (null == this.value) {
                newRequest = true;
            } else if (System.currentTimeMillis() - this.timestamp >= DEFAULT_TIMEOUT) {
                newRequest = true;

                this.value = null;
                this.timestamp = 0l;
            }

            this.value = value;
            this.timestamp = System.currentTimeMillis();
        } finally {
            lock.unlock();
        }

        return newRequest;
    }

    /**
     * Returns true when nothing is pending or the actual state equals the pending one, clearing it
     * in that case; a mismatch returns false and leaves the request pending.
     */
    public boolean verifyState(T actualState) {
        boolean verified = false;

        lock.lock();
        try {
            if (null != value) {
                if (value.equals(actualState)) {
                    verified = true;

                    this.value = null;
                    this.timestamp = 0l;
                }
            } else {
                verified = true;
            }
        } finally {
            lock.unlock();
        }

        return verified;
    }

    public void clear() {
        lock.lock();
        try {
            this.value = null;
            this.timestamp = 0l;
        } finally {
            lock.unlock();
        }
    }
}
