/*
 * Holds an accessory's firmware state as a Status plus an optional target version. It is built
 * either from a Status or from the numeric code that a prime accessory reports.
 */
package com.veltarix.onelink.api.domain.firmware;

public class FirmwareStatus {

    public enum Status {
        UNKNOWN(0),
        IDLE(1),
        UPDATE_AVAILABLE(2),
        DOWNLOADING(3),
        DOWNLOAD_FAILED(4),
        READY_TO_UPDATE(5),
        UPDATING_FIRMWARE(6),
        FIRMWARE_UPDATE_SUCCESS(7),
        FIRMWARE_UPDATE_FAILED(8),
        WAITING_TO_REBOOT(9);

        private int id;

        Status(int id) {
            this.id = id;
        }

        /**
         * Compares the double with each int id, so 3.0 gives DOWNLOADING while 3.5 or 12 give
         * UNKNOWN.
         */
        static Status getById(double id) {
            for (Status status : Status.values()) {
                if (status.id == id) {
                    return status;
                }
            }

            return UNKNOWN;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Defaults to IDLE, so the no-argument constructor describes an accessory with nothing to do.
     */
    private Status status = Status.IDLE;
    private String targetVersion;

    public FirmwareStatus() {
    }

    public FirmwareStatus(double statusId) {
        this.status = Status.getById(statusId);
    }

    public FirmwareStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    /**
     * An empty string counts as having no target version.
     */
    public boolean hasTargetVersion() {
        return targetVersion != null && !targetVersion.isEmpty();
    }
}
