/*
 * Base for onboarding steps run as Callables. call() returns null without running main() when the
 * current thread is already interrupted; otherwise it returns main()'s result. Subclasses keep a
 * retry label and record the last error here.
 */
package com.veltarix.onelink.Products.operations;

import android.app.Activity;

import com.veltarix.onelink.core.helpers.BaseOperation;

public class OnboardingBaseOperation  extends BaseOperation{
    String retryLabel;
    Error error;
    OnboardingBaseOperation(String labelforRetryButton){
        super();
        retryLabel = labelforRetryButton;
    }

    Activity getRetryViewController(){
        return null;
    }

    @Override
    public Object call() throws Exception {
        if(Thread.currentThread().isInterrupted()) return null;
        else return main();
    }
}
