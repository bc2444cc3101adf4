// Stand-in for the Cling UPnP library: the details of a device, in the vendor's form with the network name and uuid.
package org.teleal.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;
    private final String ssid;
    private final String uuid;
    private final ManufacturerDetails manufacturerDetails;
    private final ModelDetails modelDetails;

    public DeviceDetails(String friendlyName, String ssid, String uuid,
            ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
        this.friendlyName = friendlyName;
        this.ssid = ssid;
        this.uuid = uuid;
        this.manufacturerDetails = manufacturerDetails;
        this.modelDetails = modelDetails;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUuid() {
        return uuid;
    }

    public ManufacturerDetails getManufacturerDetails() {
        return manufacturerDetails;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }
}
