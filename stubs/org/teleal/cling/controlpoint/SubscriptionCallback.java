// Stand-in for the Cling UPnP library: subscribes to the events of a service and reports the subscription's life.
package org.teleal.cling.controlpoint;

import java.io.IOException;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.StandInNetwork;

public abstract class SubscriptionCallback implements Runnable {

    protected final Service service;
    private ControlPoint controlPoint;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    public synchronized void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public synchronized GENASubscription getSubscription() {
        return subscription;
    }

    /**
     * The subscription starts without a control point here, unlike Cling, whose run throws
     * IllegalStateException when none is set.
     */
    public void run() {
        GENASubscription s = new GENASubscription(service) {
            public void established() {
                SubscriptionCallback.this.established(this);
            }

            public void eventReceived() {
                SubscriptionCallback.this.eventReceived(this);
            }

            public void ended(CancelReason reason, UpnpResponse responseStatus) {
                SubscriptionCallback.this.ended(this, reason, responseStatus);
            }

            public void failed(UpnpResponse responseStatus, Exception exception) {
                SubscriptionCallback.this.failed(this, responseStatus, exception,
                        "Subscription failed: " + (exception != null ? exception.getMessage() : "")
                                + (responseStatus != null ? " (HTTP response was: " + responseStatus.getResponseDetails() + ")" : ""));
            }
        };
        synchronized (this) {
            subscription = s;
        }
        if (!StandInNetwork.subscribe(s)) {
            s.failed(null, new IOException("The device of " + service + " does not answer"));
        }
    }

    /** Cancels the subscription; ended() follows without a reason. */
    public void end() {
        GENASubscription s = getSubscription();
        if (s != null) StandInNetwork.unsubscribe(s);
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    /**
     * Nothing in this stub calls eventsMissed, whereas Cling calls it when the sequence numbers of
     * incoming events skip.
     */
    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    @Override
    public String toString() {
        return "(SubscriptionCallback) " + service;
    }
}
