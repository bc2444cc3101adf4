/*
 * Waits for an accessory's alarm state to return to idle or for a time limit to pass, whichever
 * comes first, and then reports once through the callback. main() starts two subscriptions in one
 * CompositeDisposable: a poll of the model once per second, and a one-shot timer set to at least
 * 20 seconds. Either one calls complete(), which runs the callback and then disposes both
 * subscriptions, cancelling the other.
 */
package com.veltarix.onelink.ViewControllers.AccessoryDetails.Operations;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.AlarmState;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class CheckAccessoryTestStatusOperation extends BaseOperation {

    // MARK - Dependencies

    private OneLinkAccessoryDataModel model;
    private CheckAccessoryTestStatusOperationCallback callback;

    // Private variables
    private CompositeDisposable disposable;
    private long timeout;

    // MARK - Initialization

    public CheckAccessoryTestStatusOperation(OneLinkAccessoryDataModel model, long timeoutSeconds, CheckAccessoryTestStatusOperationCallback callback) {
        disposable = new CompositeDisposable();
        this.model = model;
        this.callback = callback;
        // The requested value is copied first so the next step can raise it to the floor: 5
        // becomes 20, while 30 stays 30.
        this.timeout = timeoutSeconds;

        // Check if the timeout is no less than 20 seconds
        this.timeout = timeout < 20 ? 20 : timeoutSeconds;

    }

    private void destroy() {
        disposable.dispose();
    }

    private void complete() {
        if (callback != null) {
            callback.callback();
        }
        // Disposal comes after the callback and stops both the poll and the timer, so the callback
        // is not repeated on later ticks.
        destroy();
    }

    @Override
    public Object main() {
        // The alarm state is checked every second from one second after the start.
        disposable.add(Observable.interval(1, TimeUnit.SECONDS)
                .subscribe(timer -> {
                    if (model.getAlarmState() == AlarmState.IDLE) {
                        complete();
                    }
                }));

        disposable.add(Completable.timer(timeout, TimeUnit.SECONDS)
                .subscribe(this::complete));

        // The outcome is delivered through the callback, not the return value.
        return null;
    }


    // MARK - Defines

    public interface CheckAccessoryTestStatusOperationCallback {
        void callback();
    }
}
