package com.veltarix.onelink.core.helpers;

import java.util.concurrent.Callable;

/**
 * Subclasses override main(); call() is the entry point for an executor.
 */
public class BaseOperation implements Callable<Object> {
    // Override main function to implement your task here
    public Object main() {
        return null;
    }

    @Override
    public Object call() throws Exception {
        // This is a thread check on the current thread to make sure our thread has not been interrupted in the middle of processing
        if (Thread.currentThread().isInterrupted()) {
            // An interrupted thread skips main() entirely and yields null.
            return null;
        }

        return main();
    }
}
