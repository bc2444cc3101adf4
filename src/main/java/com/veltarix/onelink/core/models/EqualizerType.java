/*
 * Each preset keeps its accessory index and its key in final fields set by the constructor.
 * intValue returns the index boxed as an Integer, and toString returns the key, so toString
 * differs from name(): Pop.name() is "Pop", while its toString() is "EQUALIZER_POP".
 */
package com.veltarix.onelink.core.models;

/**
 * The speaker's equalizer presets. Each carries the index the accessory uses ("eqSetting" read,
 * "setEQ" write) and a key that is both its toString() and the name of its string resource.
 * Indexes start at 0 and follow the order of the constants.
 */
public enum EqualizerType {
    Normal(0, "EQUALIZER_NORMAL"),
    Classical(1, "EQUALIZER_CLASSICAL"),
    Pop(2, "EQUALIZER_POP"),
    Jazz(3, "EQUALIZER_JAZZ"),
    Rock(4, "EQUALIZER_ROCK"),
    Vocal(5, "EQUALIZER_VOCAL");

    private final int mIndex;
    private final String mValue;

    EqualizerType(int index, String value) {
        mIndex = index;
        mValue = value;
    }

    public Integer intValue() {
        return mIndex;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
