/*
 * Builds request descriptions for the device endpoints. Each factory sets a path from
 * ServiceConstants and a JSON body made from the shared base coder plus device fields, and leaves
 * requestType at POST. deviceAccessUsing sends the identity values collected during onboarding.
 * The two data builders send the device key and RID, taken from a map of earlier responses or from
 * the accessory's keychain, together with the OneLink and mobile tokens.
 */
package com.veltarix.onelink.core.services;

import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLinkAccessoryRouter  {
    public String requestType = "POST";
    public String url;
    public JSONObject parameters;

    /**
     * Package-private, so other code gets instances from the static factories.
     */
    OneLinkAccessoryRouter() {
    }

    public static OneLinkAccessoryRouter deviceAccessUsing(Map<String, Object> dict) {
        OneLinkAccessoryRouter request = new OneLinkAccessoryRouter();
        request.url = ServiceConstants.Paths.Devices.access();
        request.parameters = request.deviceAccessParametersUsing(dict);
        return request;
    }

    public static OneLinkAccessoryRouter deviceData(OneLinkAccessoryDataModel model) {
        OneLinkAccessoryRouter request = new OneLinkAccessoryRouter();
        request.url = ServiceConstants.Paths.Devices.getData();
        request.parameters = request.deviceDataParameterFrom(model);
        return request;
    }

    public static OneLinkAccessoryRouter deviceDataUsing(Map<String, Object> dict) {
        OneLinkAccessoryRouter request = new OneLinkAccessoryRouter();
        request.url = ServiceConstants.Paths.Devices.getData();
        request.parameters = request.deviceDataParameterUsing(dict);
        return request;
    }

    /**
     * Reads the map by OneLinkCharacteristicMapping names, the same keys checkDeviceDataExists
     * collects. org.json's put removes a key whose value is null, so a missing entry leaves that
     * field out of the body instead of sending null.
     */
    private JSONObject deviceAccessParametersUsing(Map<String, Object> dict) {
        JSONObject coder = OneLinkNetworkServices.createOneLinkBaseCoder();

        try {
            coder.put("device_secret", dict.get(OneLinkCharacteristicMapping.deviceSecret.toString()));
            coder.put("vendor", dict.get(OneLinkCharacteristicMapping.vendor.toString()));
            coder.put("model", dict.get(OneLinkCharacteristicMapping.model.toString()));
            coder.put("serial_number", dict.get(OneLinkCharacteristicMapping.serialNumber.toString()));
            dict.get(OneLinkCharacteristicMapping.deviceSecret.toString());
            dict.get(OneLinkCharacteristicMapping.deviceSecret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coder;
    }

    /**
     * Builds the same body as deviceDataParameterUsing, but key and rid come from the accessory's
     * stored keychain values.
     */
    private JSONObject deviceDataParameterFrom(OneLinkAccessoryDataModel model) {
        JSONObject coder = OneLinkNetworkServices.createOneLinkBaseCoder();
        try {
            coder.put("device_key", model.loadStringValue(KeychainStringSuffixMapping.key));
            coder.put("device_rid", model.loadStringValue(KeychainStringSuffixMapping.rid));
            coder.put("onelink-token", OneLinkAPIServices.onelinkToken());
            coder.put("mobile_token", Keychain.getInstance().loadString("MobileToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coder;
    }

    /**
     * Expects the key and rid entries merged from the access response; either one that is absent
     * is left out of the body.
     */
    private JSONObject deviceDataParameterUsing(Map<String, Object> dict) {
        JSONObject coder = OneLinkNetworkServices.createOneLinkBaseCoder();

        try {
            coder.put("device_key", dict.get("key"));
            coder.put("device_rid", dict.get("rid"));
            coder.put("onelink-token", OneLinkAPIServices.onelinkToken());
            coder.put("mobile_token", Keychain.getInstance().loadString("MobileToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return coder;
    }
}
