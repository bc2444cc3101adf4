/*
 * Runs the mesh setup for an accessory: a PMeshOperation followed, on success, by a
 * NodeIDOperation, with the outcome reported to one completion handler.
 */
package com.veltarix.onelink.Managers;

import com.veltarix.onelink.Products.operations.pMesh.MeshBaseOperation;
import com.veltarix.onelink.Products.operations.pMesh.NodeIDOperation;
import com.veltarix.onelink.Products.operations.pMesh.PMeshOperation;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

public class MeshManager {
    private static MeshManager instance = null;

    public static MeshManager getInstance()
    {
        if(instance == null)
            instance = new MeshManager();
        return instance;
    }

    MeshManager()
    {
        if(instance != null)
            throw new RuntimeException("need to use 'getInstance' method to get instance");
    }

    public void performMesh(OneLinkAccessoryDataModel accessory, boolean showModal, MeshBaseOperation.MeshBaseOperationHandler completionHandler)
    {
        // Accessories without pMesh support count as done: the handler gets null at once and no
        // operation runs.
        if(!accessory.supportsPMesh())
        {
            completionHandler.callback(null);
            return;
        }

        PMeshOperation pMeshOp = new PMeshOperation(accessory, new MeshBaseOperation.MeshBaseOperationHandler() {
            @Override
            public void callback(Error error) {
                if(error != null)
                {
                    // A pMesh error is passed straight through and the node ID step is skipped.
                    completionHandler.callback(error);
                }
                else
                {
                    // pmesh succeeded now, we call the nodeId call
                    NodeIDOperation nodeIDOpp = new NodeIDOperation(accessory, new MeshBaseOperation.MeshBaseOperationHandler() {
                        @Override
                        public void callback(Error error) {
                            // The handler gets null only after both steps succeed; otherwise it
                            // gets the node ID step's error.
                            if(error != null)
                                completionHandler.callback(error);
                            else
                                completionHandler.callback(null);
                        }
                    });
                    nodeIDOpp.main();
                }
            }
        } );
        pMeshOp.main();
    }
}
