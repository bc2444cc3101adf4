/*
 * Holds one characteristic of an accessory: which mapping it is, its latest value and whether
 * changes are passed to a listener. setValue always stores the value and, while notifications are
 * on, calls the listener. setEncryptedValue encrypts the bytes with the accessory key and then
 * goes through setValue. All state is guarded by the object's own lock.
 */
package com.veltarix.onelink.core.models;

import android.util.Log;

import com.veltarix.onelink.core.helpers.EncryptionBoss;

import java.nio.charset.Charset;

/**
 * One characteristic an accessory exposes locally: its mapping, its current value and whether the
 * accessory notifies changes of it. Values written while notifications are off are kept but not
 * reported to the listener.
 */
public class OneLinkCharacteristicDataModel {
    private static final String LOG_TAG = OneLinkCharacteristicDataModel.class.getSimpleName();

    public final OneLinkCharacteristicMapping mUniqueIdentifier;
    /**
     * The mapping's name(), which is how the accessory model looks characteristics up.
     */
    public final String mCharacteristicType;

    private Object mValue;
    private boolean mNotifying = true;
    private ValueChangedListener mListener;

    public interface ValueChangedListener {
        void valueChanged(OneLinkCharacteristicDataModel characteristic, Object value);
    }

    public OneLinkCharacteristicDataModel(OneLinkCharacteristicMapping mapping, ValueChangedListener listener) {
        mUniqueIdentifier = mapping;
        mCharacteristicType = mapping.name();
        mListener = listener;
    }

    public synchronized Object getValue() {
        return mValue;
    }

    /**
     * The listener is picked under the lock but called outside it, so a listener may call back
     * into this model without holding its lock. A null listener, or notifications being off, means
     * the value is only stored.
     */
    public void setValue(Object value) {
        ValueChangedListener listener;
        synchronized (this) {
            mValue = value;
            listener = mNotifying ? mListener : null;
        }
        if (listener != null) {
            listener.valueChanged(this, value);
        }
    }

    /**
     * Stores the value encrypted with the accessory's key: the key bytes are the key string of
     * EncryptionBoss.keys and the stored value is the cipher text's wire form. A key that does not
     * parse or a failed encryption leaves the value unchanged.
     */
    public void setEncryptedValue(byte[] value, byte[] encryptionKey) {
        try {
            EncryptionBoss.SecretKeys keys = EncryptionBoss.keys(new String(encryptionKey, Charset.forName("US-ASCII")));
            // Because setValue runs inside the try, an exception thrown by the listener is also
            // caught and logged here.
            setValue(EncryptionBoss.encrypt(value, keys).toString());
        } catch (Exception e) {
            Log.w(LOG_TAG, "setEncryptedValue " + mCharacteristicType + ": " + e);
        }
    }

    public synchronized void disableNotification() {
        mNotifying = false;
    }

    public synchronized void enableNotification() {
        mNotifying = true;
    }
}
