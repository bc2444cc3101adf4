/*
 * Asks an accessory to download and apply a firmware update, then follows the update by polling.
 * For a prime accessory it posts an applyUpdate command over the local network. Once that succeeds
 * it reports DOWNLOADING, waits one minute, and then runs a fresh CheckFirmwareRequest every ten
 * seconds, forwarding each status. When a final status arrives, destroy cancels the timer and the
 * polling through the shared disposer. Other accessory types just receive IDLE.
 */
package com.veltarix.onelink.api.domain.firmware;

import android.util.Pair;

import com.veltarix.onelink.api.BaseDataRequest;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFirmwareRequest extends BaseDataRequest<FirmwareStatus> {

    private static final Pair<Integer, TimeUnit> initialDelay = new Pair<>(1, TimeUnit.MINUTES);
    private static final Pair<Integer, TimeUnit> pollingDelay = new Pair<>(10, TimeUnit.SECONDS);

    private OneLinkAccessoryDataModel accessory;
    /**
     * Holds the polling subscription; while it is non-null, a second polling loop cannot start.
     */
    private Disposable requestDisposable;

    public DownloadFirmwareRequest(OneLinkAccessoryDataModel accessory, Consumer<FirmwareStatus> onSuccess, Consumer<Error> onError) {
        super(onSuccess, onError);
        this.accessory = accessory;
    }

    @Override
    public void call() {
        if (accessory.getAccessoryType().equals(OneLinkAccessoryType.prime)) {
            executeLocalRequest();
        } else {
            executeShadowRequest();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy has already disposed this subscription through the disposer, so clearing
        // it only drops the reference.
        requestDisposable = null;
    }

    private void executeLocalRequest() {
        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("applyUpdate", true);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is reported as a generic Error, and nothing is sent.
            dispatchError();
            return;
        }

        disposer.add(OneLinkNetworkServices.fireRequest(requestObject, accessory.loadStringValue(KeychainStringSuffixMapping.ip) + ":8888", OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, accessory.cryptyKey())
                .subscribe(response -> {
                    dispatchSuccess(new FirmwareStatus(FirmwareStatus.Status.DOWNLOADING));
                    startPolling();
                }, e -> {
                    dispatchError(e instanceof Error ? (Error) e : new Error(e));
                }));
    }

    private void executeShadowRequest() {
        dispatchSuccess(new FirmwareStatus(FirmwareStatus.Status.IDLE));
    }

    /**
     * Continue performing checkFirmware requests, and parse the responses to dispatch relevant
     * firmware statuses.
     */
    private void startPolling() {
        disposer.add(Completable.timer(initialDelay.first, initialDelay.second)
                .subscribe(() -> {
                    if (requestDisposable == null) {
                        // interval waits one period before its first tick, so the first check runs
                        // about 70 seconds after the download started.
                        requestDisposable = Observable.interval(pollingDelay.first, pollingDelay.second)
                                .subscribe(aLong -> new CheckFirmwareRequest(accessory, firmwareStatus -> {

                                    // Each check is built with a null error callback, so a failed
                                    // check reports nothing and polling goes on with the next
                                    // tick.
                                    dispatchSuccess(firmwareStatus);

                                    // If firmware status has reached an endpoint, unsubscribe from polling
                                    if (firmwareStatus.getStatus().equals(FirmwareStatus.Status.IDLE) ||
                                            firmwareStatus.getStatus().equals(FirmwareStatus.Status.FIRMWARE_UPDATE_SUCCESS) ||
                                            firmwareStatus.getStatus().equals(FirmwareStatus.Status.FIRMWARE_UPDATE_FAILED) ||
                                            firmwareStatus.getStatus().equals(FirmwareStatus.Status.DOWNLOAD_FAILED)) {
                                        // Disposing the disposer stops the interval, so no further
                                        // checks start. A check already in flight can still
                                        // finish, but its dispatch then does nothing.
                                        destroy();
                                    }
                                }, null).call());
                        disposer.add(requestDisposable);
                    }
                }));
    }
}
