/*
 * Declares one completion callback that carries a result object and an exception.
 */
package com.veltarix.onelink.core.interfaces;

/**
 * Interface: CommonCallback
 */
public interface CommonCallback {
    public abstract void completionHandler(Object result, Exception error);
}
