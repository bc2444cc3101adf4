/*
 * Finds the firmware state of one accessory and reports it as a FirmwareStatus. A prime accessory
 * is asked directly over the local network for its update status, and the numeric code it returns
 * is mapped to a Status. For any other type, the reported firmware version is read and compared
 * with a stored target version, giving UPDATE_AVAILABLE when the target is newer and IDLE
 * otherwise. Results and errors go out through the base class dispatch methods, and the local
 * call's subscription is kept in the shared disposer.
 */
package com.veltarix.onelink.api.domain.firmware;

import com.veltarix.onelink.api.BaseDataRequest;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CheckFirmwareRequest extends BaseDataRequest<FirmwareStatus> {

    private OneLinkAccessoryDataModel accessory;

    public CheckFirmwareRequest(OneLinkAccessoryDataModel accessory, Consumer<FirmwareStatus> onSuccess, Consumer<Error> onError) {
        super(onSuccess, onError);
        this.accessory = accessory;
    }

    @Override
    public void call() {
        OneLinkAccessoryType accessoryType = accessory.getAccessoryType();
        if (accessoryType == OneLinkAccessoryType.prime) {
            executeLocalRequest();
        } else {
            executeShadowRequest();
        }
    }

    private void executeLocalRequest() {

        // Port 8888 is appended to the accessory's stored ip, and the value from cryptyKey() is
        // passed along with the request.
        disposer.add(OneLinkNetworkServices.fireRequest(null, accessory.loadStringValue(KeychainStringSuffixMapping.ip) + ":8888", OneLinkNetworkServices.OnelinkAPIMapping.otaStatus ,accessory.cryptyKey())
                .subscribe(response -> {
                    // The status field must be a Double. For example, 2.0 becomes
                    // UPDATE_AVAILABLE, and a value with no matching id becomes UNKNOWN.
                    dispatchSuccess(new FirmwareStatus((Double) response.get("status")));
                }, e -> {
                    // Throwables that are not Errors are wrapped, so the error callback always
                    // receives an Error.
                    dispatchError(e instanceof Error ? (Error) e : new Error(e));
                }));
    }

    private void executeShadowRequest() {
        accessory.getCharacteristicValue(OneLinkCharacteristicMapping.firmwareVersion, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object data, Error error) {
                if (error != null) {
                    dispatchError(error);
                } else {
                    // Starts as IDLE and is changed only when the stored target is strictly newer.
                    FirmwareStatus firmwareStatus = new FirmwareStatus(FirmwareStatus.Status.IDLE);
                    if (data != null) {
                        String currentFWVersion = (String)data;
                        String targetVersion = accessory.loadStringValue(KeychainStringSuffixMapping.firmwareVersion);
                        if (targetVersion != null) {
                            // An empty target counts as no update. With target 1.10 and current
                            // 1.6 the comparison gives 1, so an update is reported.
                            if (!targetVersion.isEmpty() && compareVersion(targetVersion, currentFWVersion) > 0) {
                                firmwareStatus.setTargetVersion(targetVersion);
                                firmwareStatus.setStatus(FirmwareStatus.Status.UPDATE_AVAILABLE);
                                dispatchSuccess(firmwareStatus);
                            } else {
                                dispatchSuccess(firmwareStatus);
                            }
                        } else {
                            // A missing stored target version is reported as an error, not as
                            // IDLE.
                            dispatchError(new Error("Error"));
                        }
                    } else {
                        dispatchError(new Error("Error"));
                    }
                }
            }
        });
    }

    /**
     * Compares two version number.
     *
     * @return 1, if v1 > v2; -1, if v1 < v2; 0, if v1 == v2
     */
    private int compareVersionNumbers(int[] v1, int[] v2) {
        int maxSize = Math.max(v1.length, v2.length);
        for (int i = 0; i < maxSize; i++) {
            // A shorter version is padded with zeros, so 1.2 and 1.2.0 compare equal.
            int n1 = (i < v1.length) ? v1[i] : 0;
            int n2 = (i < v2.length) ? v2[i] : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Compares two version strings.
     *
     * <p>
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     *
     * @param v1
     *     a string of version number
     * @param v2
     *     a string of version number
     * @return 1, if v1&gt;v2; -1, if v1&lt;v2; 0, if v1=v2
     * @throws NullPointerException
     *     if either {@code v1} or {@code v2} is null
     */
    private int compareVersion(String v1, String v2) {
        return compareVersionNumbers(parseVersionNumbers(v1), parseVersionNumbers(v2));
    }

    private int[] parseVersionNumbers(String versionString) {
        // split takes a regex, so the dot is escaped.
        String[] components = versionString.split("\\.");
        List<Integer> versionNums = new ArrayList<>();
        for (String c : components) {
            try {
                int num = Integer.parseInt(c);
                versionNums.add(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        int[] versionNumsArr = new int[versionNums.size()];
        for (int i = 0; i < versionNums.size(); i++) {
            versionNumsArr[i] = versionNums.get(i);
        }
        return versionNumsArr;
    }
}
