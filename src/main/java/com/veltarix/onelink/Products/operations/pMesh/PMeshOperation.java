/*
 * Makes sure an accessory holds a 16-byte mesh key and records that key under the mesh keychain
 * suffix. main first checks a debug switch and pmesh support, then applyMeshToAccessory chooses a
 * key. It uses the accessory's stored key if there is one, otherwise the home's key, otherwise a
 * newly generated key that is saved to the home. For Prime-family accessories, the key is written
 * as hex to the mesh key characteristic. The write callback saves the key on the accessory and
 * reports through the base class's notify methods.
 */
package com.veltarix.onelink.Products.operations.pMesh;

import android.util.Log;

import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkData;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;

import java.security.SecureRandom;

public class PMeshOperation extends MeshBaseOperation {

    public PMeshOperation(OneLinkAccessoryDataModel accessory, MeshBaseOperationHandler completionHandler) {
        super(accessory, completionHandler);
    }

    @Override
    public Object main() {
        // When forceMeshFailureForDASwitch returns true for this key, the operation fails with a
        // pmesh error before reading or writing any key.
        if (forceMeshFailureForDASwitch("da.debug.prevent.nodeID.write.key"))
            notifyFailedMeshOperation(new Error("GeneralOnelinkError.pmesh"));
        else if (!accessory.supportsPMesh()) {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: device does NOT support pmesh.");
        } else {
            applyMeshToAccessory();
        }
        return null;
    }

    void applyMeshToAccessory() {

        /* Accessory already holds a key: nothing to do */
        byte[] meshKey = getAccessoryPMeshKey(accessory);
        // Any non-null key stored on the accessory counts as already applied, so success is
        // reported with no device write.
        if (meshKey != null) {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: device already has pmesh key: " + meshKey + ". Returning.");
            notifySuccessfulMeshOperation();
            return;
        }

        /* Reuse the home's key, or generate and store a new one */
        meshKey = getHomePMeshKey(accessory);
        // getHomePMeshKey never returns null; an empty array is its signal for "no home or no
        // stored key", and only then is a key generated.
        if (meshKey.length == 0) {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: Home pmesh key is empty.");
            meshKey = generateMeshKey();
            OnboardingManager.getInstance().genericMessage("PMeshOperation: generated mesh key: " + meshKey);
            Log.d("PMeshOperation", "PMeshKey generated");
            OneLinkHomeDataModel home = accessory.getHome();
            // The new key is saved only on the accessory's own home. When the accessory has none,
            // the key is still applied to the device, but it is not written to the current home
            // that getHomePMeshKey may have read from.
            if (home != null) {
                OnboardingManager.getInstance().genericMessage("PMeshOperation: saving mesh key to keychain: " + meshKey);
                home.saveDataValue(KeychainStringSuffixMapping.mesh, meshKey, null );
            }
        } else {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: Home already has pmesh key: " + meshKey);
        }

        // Only Prime-family accessories get the key written; other types only produce log messages
        // here.
        if (accessory.getAccessoryType().isPrimeFamily()) {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: Applying mesh key to Prime: " + meshKey);
            applyMeshToPrime(meshKey);
        } else {
            OnboardingManager.getInstance().genericMessage("PMeshOperation: Pmesh not supported on this device");
            Log.w("PMeshOperation", "android not supported old devices");
        }
    }

    void applyPMeshToLegacyDevices(byte[] meshKey) {
         // Unlike applyMeshToPrime, this sends the raw key bytes through setEncryptedValue rather
         // than a hex string; the success and error handling is the same.
         accessory.setEncryptedValue( OneLinkCharacteristicMapping.meshKeyWrite, meshKey, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object value, Error error) {
                if( error != null ) {
                    notifyFailedMeshOperation(error);
                }
                else {
                    accessory.saveDataValue(KeychainStringSuffixMapping.mesh, meshKey, null );
                    notifySuccessfulMeshOperation();
                }
            }
        });
    }

    void applyMeshToPrime(byte[] meshKey) {
        Log.d("PMeshOperation", "applyMeshToPrime");
        // byteArrayToHex turns the 16 key bytes into a hex string, so a generated key goes out as
        // 32 hex characters.
        accessory.setCharacteristicValue(OneLinkCharacteristicMapping.meshKeyWrite, OneLinkData.byteArrayToHex(meshKey), true, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object value, Error error) {
                if(error != null) {
                    OnboardingManager.getInstance().genericMessage("Failed mesh operation");
                    notifyFailedMeshOperation(error);
                }
                else {
                    // The key is saved on the accessory only after a successful write, so a later
                    // run finds it through getAccessoryPMeshKey and returns early. A failed write
                    // saves nothing, so the next run tries again.
                    accessory.saveDataValue( KeychainStringSuffixMapping.mesh, meshKey, null );
                    OnboardingManager.getInstance().genericMessage("Successful mesh operation");
                    notifySuccessfulMeshOperation();
                }
            }
        });
    }
    byte[] generateMeshKey(){
        byte[] randomNumber = new byte[16];
        new SecureRandom().nextBytes(randomNumber);
        return randomNumber;
    }

    byte[] getAccessoryPMeshKey(OneLinkAccessoryDataModel accessory) {
        return accessory.loadDataValue(KeychainStringSuffixMapping.mesh);
    }

    /**
     * Falls back to OneLinkDataManager's current home when the accessory has no home; a home
     * without a stored value behaves like no home.
     */
    byte[] getHomePMeshKey(OneLinkAccessoryDataModel accessory) {
        OneLinkHomeDataModel pMeshHome = accessory.getHome();
        if( pMeshHome == null ) pMeshHome = OneLinkDataManager.getInstance().getCurrentHome();
        if( pMeshHome != null ) {
            byte[] buffer =  pMeshHome.loadDataValue(KeychainStringSuffixMapping.mesh);
            if( buffer != null ) return buffer;
        }
        return new byte[]{};
    }

}
