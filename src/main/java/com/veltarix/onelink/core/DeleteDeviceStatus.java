/*
 * Holds one deletion status for a device, defaulting to IDLE, settable by enum or by a numeric id.
 */
package com.veltarix.onelink.core;

public class DeleteDeviceStatus {

    public enum Status {
        UNKNOWN(0),
        IDLE(1),
        DELETING(2),
        DELETE_FAILED(3),
        DELETE_SUCCEEDED(4);

        private int id;
        Status(int id) { this.id = id; }

        /**
         * The int id widens to double for the match, so 2.0 gives DELETING while 2.5 or 9 gives
         * UNKNOWN.
         */
        static Status getById(double id) {
            for(Status s: values()) {
                if (s.id == id) {
                    return s;
                }
            }

            return UNKNOWN;
        }

        public int getId () {
            return this.id;
        }
    }

    private Status status = Status.IDLE;

    public DeleteDeviceStatus() { }

    /**
     * Ids with no match become UNKNOWN, not IDLE.
     */
    public DeleteDeviceStatus(double statusId) {
        this.status = Status.getById(statusId);
    }

    public DeleteDeviceStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }


}
