/*
 * Gives a pMesh-capable accessory a node ID from its home's counter. An accessory that already has
 * a stored ID succeeds at once. Otherwise the home's counter is read, or a random two-byte ID is
 * generated when the home has none, and the counter is advanced. The new home value is then read
 * back. For Prime-family accessories that value is written as hex to the nodeIdWrite
 * characteristic; on success the counter is advanced again and the ID is saved on the accessory.
 * The home is the accessory's own, or else the data manager's current home.
 */
package com.veltarix.onelink.Products.operations.pMesh;

import android.util.Log;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkData;
import com.veltarix.onelink.core.models.AccessoryNodeID;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;

import java.util.Random;

public class NodeIDOperation extends MeshBaseOperation {

    public NodeIDOperation(OneLinkAccessoryDataModel accessory, MeshBaseOperationHandler completionHandler) {
        super(accessory, completionHandler);
    }

    @Override
    public Object main() {
        // The forced-failure path runs only when forceMeshFailureForDASwitch returns true for the
        // node-ID key.
        if(this.forceMeshFailureForDASwitch(preventNodeIDWrite)) {
            notifyFailedMeshOperation(new Error("GeneralOnelinkError.pmeshNodeID"));
        }else if(accessory.supportsPMesh()){
            // An accessory that already has a NodeID needs nothing written.
            // Otherwise the home's NodeID counter (generated if missing) is incremented and
            // the home's current value is written to the accessory.
            if (getAccessoryNodeID(accessory) != null) {
                notifySuccessfulMeshOperation();
            } else {
                // Worked example: the home holds 5, the increment stores 6, and the read-back
                // gives 6. The accessory then receives 6, and the home ends at 7 after a
                // successful write.
                AccessoryNodeID nodeID = getHomeNodeId(accessory);
                if(nodeID!= null){
                    incrementHomeNodeId(accessory, nodeID);
                }else{
                    nodeID = this.generateNodeId();
                    Log.d("NodeIDOperation", "generateNodeId: "+ OneLinkData.byteArrayToHex(nodeID.bytes()));
                    incrementHomeNodeId(accessory, nodeID);
                }

                // The value is re-read after the increment; it stays null when no home was found,
                // because the increment then saved nothing, and that leads to the failure branch.
                nodeID = getHomeNodeId(accessory);
                if(nodeID != null) {
                    if(accessory.mAccessoryType.isPrimeFamily()) {
                        applyNodeIDToPrime(nodeID);
                    }
                    else {

                        // For accessories outside the Prime family, only this warning is logged at
                        // this point.
                        Log.w("NodeIDOperation", "android not support old devices");

                    }
                }else{
                    notifyFailedMeshOperation(new Error("GeneralOnelinkError.pmeshNodeID"));

                }
            }
        }
        return null;
    }
    /**
     * Same flow as applyNodeIDToPrime, but it sends the raw bytes through setEncryptedValue
     * instead of a hex string.
     */
    void applyNodeIDToLegacyDevice(AccessoryNodeID nodeID) {
        accessory.setEncryptedValue(OneLinkCharacteristicMapping.nodeIdWrite, nodeID.bytes(), new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object val, Error error) {
                if(error != null){
                    notifyFailedMeshOperation(error);
                }else {
                    incrementHomeNodeId(accessory, nodeID);
                    accessory.saveDataValue(KeychainStringSuffixMapping.nodeId, nodeID.bytes(), null);
                    notifySuccessfulMeshOperation();
                }
            }
        });
    }

    void applyNodeIDToPrime(AccessoryNodeID nodeID) {
        Log.d("NodeIDOperation", "applyNodeIDToPrime "+OneLinkData.byteArrayToHex(nodeID.bytes()));
        // The ID bytes are converted to a hex string before the characteristic write.
        accessory.setCharacteristicValue(OneLinkCharacteristicMapping.nodeIdWrite, OneLinkData.byteArrayToHex(nodeID.bytes()), true, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object val, Error error) {
                if(error != null){
                    notifyFailedMeshOperation(error);
                }else {
                    // The counter is advanced past the ID just written, and the written ID is
                    // saved under the accessory's nodeId key before success is reported.
                    incrementHomeNodeId(accessory, nodeID);
                    accessory.saveDataValue(KeychainStringSuffixMapping.nodeId, nodeID.bytes(), null);
                    notifySuccessfulMeshOperation();
                }
            }
        });
    }

    /**
     * Fills two bytes from java.util.Random and builds the candidate ID from them.
     */
    AccessoryNodeID generateNodeId(){
        byte[] randomNumber = new byte[2];
        new Random().nextBytes(randomNumber);
        return  new AccessoryNodeID(randomNumber);
    }

    void incrementHomeNodeId( OneLinkAccessoryDataModel accessory, AccessoryNodeID nodeId){

        OneLinkHomeDataModel pMeshHome = accessory.getHome();
        if (pMeshHome == null)
            pMeshHome = OneLinkDataManager.getInstance().getCurrentHome();
        if(pMeshHome!= null){
            // The sum is cast to short, so it wraps at the 16-bit limit; for example, 32767 + 1
            // becomes -32768.
            AccessoryNodeID newNodeId = new AccessoryNodeID((short) (nodeId.number()+1));
            Log.d("NodeIDOperation", "incrementHomeNodeId: "+ OneLinkData.byteArrayToHex(newNodeId.bytes()));
            pMeshHome.saveDataValue(KeychainStringSuffixMapping.nodeId, newNodeId.bytes(), null);
        }
    }

    AccessoryNodeID getAccessoryNodeID(OneLinkAccessoryDataModel accessory){
        // A null result means the accessory has no stored node ID, and the method then returns
        // null.
        byte[] data = accessory.loadDataValue(KeychainStringSuffixMapping.nodeId);
        AccessoryNodeID id = null;
        if(data != null){
            // have NodeID
            Log.d("NodeIDOperation", "Accessory have NodeID: "+ OneLinkData.byteArrayToHex(data));
            id = new AccessoryNodeID(data);
        }else {
            Log.d("NodeIDOperation", "Accessory doen't have NodeID");
        }

        return id;
    }

    AccessoryNodeID getHomeNodeId(OneLinkAccessoryDataModel accessory){

        OneLinkHomeDataModel pMeshHome = accessory.getHome();
        if (pMeshHome == null)
            pMeshHome = OneLinkDataManager.getInstance().getCurrentHome();
        if (pMeshHome!= null){
            byte[] nodeId = pMeshHome.loadDataValue(KeychainStringSuffixMapping.nodeId);
            // An empty array counts as no ID here, whereas getAccessoryNodeID accepts any non-null
            // array.
            if(nodeId != null && nodeId.length > 0){
                Log.d("NodeIDOperation", "Accessory have NodeID: "+ OneLinkData.byteArrayToHex(nodeId));
                return new AccessoryNodeID(nodeId);
            }
        }

        // Also reached when neither the accessory's home nor the current home exists.
        Log.d("NodeIDOperation", "Accessory doen't have NodeID ");
        return null;
    }
}
