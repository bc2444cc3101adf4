// Stand-in for the Cling UPnP library: an event subscription to a service, with the current values of its evented
// state variables and the sequence number of the last event. The network calls the hooks.
package org.teleal.cling.model.gena;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.state.StateVariableValue;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GENASubscription {

    private final Service service;
    private final String subscriptionId = "uuid:" + UUID.randomUUID();
    private final Map<String, StateVariableValue> currentValues = new LinkedHashMap<String, StateVariableValue>();
    private long sequence = -1;

    protected GENASubscription(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** The sequence of the last event: 0 for the initial event, then one more for each. */
    public synchronized UnsignedIntegerFourBytes getCurrentSequence() {
        return sequence < 0 ? null : new UnsignedIntegerFourBytes(sequence);
    }

    public synchronized Map<String, StateVariableValue> getCurrentValues() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, StateVariableValue>(currentValues));
    }

    /** Takes in the values of one event. */
    public synchronized void receive(Map<String, String> values) {
        // The sequence just counts calls here; Cling's remote subscription is handed the sender's
        // sequence number and reports any gap as missed events.
        for (Map.Entry<String, String> v : values.entrySet()) {
            currentValues.put(v.getKey(), new StateVariableValue(v.getKey(), v.getValue()));
        }
        sequence++;
    }

    public abstract void established();

    public abstract void eventReceived();

    public abstract void ended(CancelReason reason, UpnpResponse responseStatus);

    public abstract void failed(UpnpResponse responseStatus, Exception exception);

    @Override
    public String toString() {
        return "(GENASubscription) " + subscriptionId + " to " + service;
    }
}
