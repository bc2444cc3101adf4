/*
 * Abstract control-point callback that calls the service's SetSpotifyPreset action for one key
 * slot, passing the slot number as KeyIndex. Subclasses handle the reply.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetSpotifyPreset extends ActionCallback {

    /**
     * The slot sent with the request, kept for subclasses. It stays 0 when the object is built
     * from an existing invocation.
     */
    public int keyIndex = 0;

    public SetSpotifyPreset(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public SetSpotifyPreset(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SetSpotifyPreset(Service service, int keyIndex_in) {
        this(new ActionInvocation(service.getAction("SetSpotifyPreset")));
        // The int is wrapped in the unsigned four-byte type before it is set, so 3 goes out as
        // KeyIndex 3.
        getActionInvocation().setInput("KeyIndex", new UnsignedIntegerFourBytes(keyIndex_in));
        keyIndex = keyIndex_in;
    }



}
