/*
 * Base for requests that report a typed result or an Error through two callbacks. Their RxJava
 * subscriptions are kept in one shared CompositeDisposable, so destroy can cancel them all
 * together.
 */
package com.veltarix.onelink.api;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public abstract class BaseDataRequest<O> {
    private Consumer<O> onSuccess;
    private Consumer<Error> onError;
    private boolean isDestroyed = false;


    /**
     * A reusable CompositeDisposable to handle disposing any number of individual disposables
     * describing subscriptions with subscribers.
     */
    protected CompositeDisposable disposer = new CompositeDisposable();

    public BaseDataRequest(Consumer<O> onSuccess, Consumer<Error> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    public abstract void call();

    /**
     * After this, both dispatch methods return false without calling anything. Any disposable
     * added later to the disposed disposer is disposed at once.
     */
    public void destroy() {
        onSuccess = null;
        onError = null;
        isDestroyed = true;
        disposer.dispose();
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Returns true only when a callback is set and ran without throwing; a thrown exception is
     * printed and swallowed.
     */
    protected boolean dispatchSuccess(O output) {
        if(onSuccess != null) {
            try {
                onSuccess.accept(output);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    protected boolean dispatchError(Error error) {
        if(onError != null) {
            try {
                onError.accept(error);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    protected boolean dispatchError() {
        return dispatchError(new Error());
    }

}
