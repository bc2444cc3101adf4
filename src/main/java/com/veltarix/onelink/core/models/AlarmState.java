/*
 * Maps numeric alarm codes, given as int or string, to states, falling back to UNKNOWN.
 */
package com.veltarix.onelink.core.models;

/**
 * Enum: AlarmState
 */

public enum AlarmState {
    UNKNOWN(-1),
    IDLE(0),
    TESTING(1),
    SMOKE_DETECTED(2),
    CO_DETECTED(3),
    TEST_START(4),
    TEST_CANCELLED(5);

    private int id;

    AlarmState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static AlarmState getById(int id) {
        for (AlarmState state : AlarmState.values()) {
            if (state.getId() == id) {
                return state;
            }
        }

        return UNKNOWN;
    }

    public static AlarmState getById(String id) {
        if (id == null || id.isEmpty()) return UNKNOWN;

        // Non-numeric text such as "abc" makes Integer.valueOf throw NumberFormatException instead
        // of returning UNKNOWN.
        return getById(Integer.valueOf(id));
    }
}
