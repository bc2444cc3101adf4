/*
 * Writes one characteristic value to an accessory, either plainly or encrypted. The constructor
 * that was used decides the path: an Object value goes through setCharacteristicValue, and a
 * byte[] goes through setEncryptedValue. Either way main() returns null immediately. The write's
 * callback later stores the error on the operation and forwards it to the optional completion
 * handler.
 */
package com.veltarix.onelink.Products.operations;

import android.app.Activity;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;

public class WriteCharacteristicOperation extends OnboardingBaseOperation {

    public interface WriteCharacteristicOperationCallback{
        void callback(Error error);
    }
    OneLinkAccessoryDataModel model;
    WriteCharacteristicOperationCallback completionHandler;
    OneLinkCharacteristicMapping characteristic;
    Object value;
    /**
     * Set only by the constructors; main() reads it to choose between the plain and encrypted
     * write.
     */
    boolean encrypted = false;
    byte[] byteValue;
    public WriteCharacteristicOperation(OneLinkAccessoryDataModel accessory, OneLinkCharacteristicMapping characteristic, Object value, WriteCharacteristicOperationCallback completionHandler) {
        super(Application.getInstance().getApplicationContext().getResources().getString(R.string.RETRY_ANNOUNCEMENT));
        this.model = accessory;
        this.characteristic = characteristic;
        this.value = value;
        this.encrypted = false;
        this.completionHandler = completionHandler;
    }

    /**
     * Inside the package, a byte[] argument selects this constructor because byte[] is more
     * specific than Object. Outside the package only the public Object constructor is accessible,
     * so the same bytes would be written plainly.
     */
    WriteCharacteristicOperation(OneLinkAccessoryDataModel model, OneLinkCharacteristicMapping characteristic, byte[] value, WriteCharacteristicOperationCallback completionHandler){
        super(Application.getInstance().getApplicationContext().getResources().getString(R.string.RETRY_ANNOUNCEMENT));
        this.model = model;
        this.characteristic = characteristic;
        this.byteValue = value;
        this.encrypted = true;
        this.completionHandler = completionHandler;
        // value also holds the bytes, but the encrypted branch of main() reads only byteValue.
        this.value = value;
    }

    @Override
    public Object main() {
        if(encrypted) {
            model.setEncryptedValue(characteristic, byteValue, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
                @Override
                public void callback(Object val, Error error) {
                    // The qualified this is needed because, inside the anonymous callback class,
                    // plain this refers to the callback object.
                    WriteCharacteristicOperation.this.error = error;
                    if(completionHandler != null) completionHandler.callback(error);
                }
            });
        } else {
            model.setCharacteristicValue(characteristic, value, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
                @Override
                public void callback(Object val, Error error) {
                    WriteCharacteristicOperation.this.error = error;
                    if(completionHandler != null) completionHandler.callback(error);
                }
            });
        }
        return null;
    }

    @Override
    Activity getRetryViewController(){
        return null;
    }
}
