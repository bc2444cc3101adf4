// Stand-in for the Cling UPnP library: the network, in this process. Devices join and
// leave it; the UPnP stacks attached to it (their routers) hear the announcements, find the
// devices by search, read their descriptions, send them actions and subscribe to their events.
// Values cross it as text, as in SOAP and GENA.
package org.teleal.cling.transport;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UDN;

public final class StandInNetwork {

    public static final int DEFAULT_MAX_AGE_SECONDS = 1800;

    private static final Map<UDN, Member> online = new LinkedHashMap<UDN, Member>();
    private static final List<Router> routers = new CopyOnWriteArrayList<Router>();
    private static final Map<GENASubscription, LocalService> subscriptions = new LinkedHashMap<GENASubscription, LocalService>();
    private static final Map<LocalService, Map<String, String>> eventedState = new HashMap<LocalService, Map<String, String>>();
    /** One thread delivers all events, so each subscriber gets them in the order they were sent. */
    private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "upnp-events");
            t.setDaemon(true);
            return t;
        }
    });

    private StandInNetwork() {
    }

    private static final class Member {
        final LocalDevice device;
        final URL descriptorURL;
        final boolean multicast;

        Member(LocalDevice device, URL descriptorURL, boolean multicast) {
            this.device = device;
            this.descriptorURL = descriptorURL;
            this.multicast = multicast;
        }
    }

    // ---- the device side

    /**
     * Puts a device online, its description served at descriptorURL (whose host is the device's
     * address), and announces it to every attached stack.
     */
    public static void join(LocalDevice device, URL descriptorURL) {
        join(device, descriptorURL, true);
    }

    /**
     * As join; a device whose multicast does not reach the stacks (multicast=false) is not
     * announced and does not answer searches, but its description and services still answer.
     */
    public static void join(LocalDevice device, URL descriptorURL, boolean multicast) {
        Member member = new Member(device, descriptorURL, multicast);
        synchronized (StandInNetwork.class) {
            online.put(device.getIdentity().getUdn(), member);
        }
        if (!multicast) return;
        IncomingDatagramMessage alive = message(member, "NOTIFY * HTTP/1.1", "ssdp:alive");
        for (Router router : routers) router.received(alive);
    }

    /** Takes a device off the network: the stacks hear its byebye and its subscriptions end. */
    public static void leave(LocalDevice device) {
        Member member;
        List<GENASubscription> ended = new ArrayList<GENASubscription>();
        synchronized (StandInNetwork.class) {
            member = online.remove(device.getIdentity().getUdn());
            if (member == null) return;
            for (Map.Entry<GENASubscription, LocalService> s : new ArrayList<Map.Entry<GENASubscription, LocalService>>(subscriptions.entrySet())) {
                if (s.getValue().getDevice() == member.device) {
                    ended.add(s.getKey());
                    subscriptions.remove(s.getKey());
                }
            }
        }
        IncomingDatagramMessage byebye = message(member, "NOTIFY * HTTP/1.1", "ssdp:byebye");
        for (Router router : routers) router.received(byebye);
        for (final GENASubscription s : ended) {
            events.execute(new Runnable() {
                public void run() {
                    s.ended(CancelReason.DEVICE_WAS_REMOVED, null);
                }
            });
        }
    }

    public static synchronized boolean isOnline(UDN udn) {
        return online.containsKey(udn);
    }

    /**
     * Sends a change of evented state variables of a service to its subscribers; new subscribers
     * get all values sent so far in their initial event.
     */
    public static void event(LocalService service, Map<String, String> values) {
        final Map<String, String> change = new LinkedHashMap<String, String>(values);
        List<GENASubscription> targets = new ArrayList<GENASubscription>();
        synchronized (StandInNetwork.class) {
            state(service).putAll(change);
            for (Map.Entry<GENASubscription, LocalService> s : subscriptions.entrySet()) {
                if (s.getValue() == service) targets.add(s.getKey());
            }
        }
        for (GENASubscription s : targets) deliver(s, change);
    }

    // ---- the control point side

    public static void attach(Router router) {
        routers.add(router);
    }

    public static void detach(Router router) {
        routers.remove(router);
    }

    /** The answers of all online devices to a search. */
    public static List<IncomingDatagramMessage> search() {
        List<IncomingDatagramMessage> answers = new ArrayList<IncomingDatagramMessage>();
        for (Member m : members()) {
            if (m.multicast) answers.add(message(m, "HTTP/1.1 200 OK", null));
        }
        return answers;
    }

    /** The device whose description is at that URL, as a stack sees it; null if none is online there. */
    public static RemoteDevice describe(URL location, int maxAgeSeconds) {
        for (Member m : members()) {
            if (String.valueOf(m.descriptorURL).equals(String.valueOf(location))) {
                LocalService[] local = m.device.getServices();
                RemoteService[] remote = new RemoteService[local.length];
                for (int i = 0; i < local.length; i++) {
                    Action[] actions = local[i].getActions();
                    Action[] copies = new Action[actions.length];
                    for (int j = 0; j < actions.length; j++) copies[j] = new Action(actions[j].getName(), actions[j].getArguments());
                    remote[i] = new RemoteService(local[i].getServiceType(), local[i].getServiceId(), copies);
                }
                // The remote device is built straight from the online local device, with each
                // service's actions copied, and no descriptor XML is read. In Cling, a remote
                // device is built by fetching its descriptors over HTTP and parsing them.
                return new RemoteDevice(new RemoteDeviceIdentity(m.device.getIdentity().getUdn(), maxAgeSeconds, m.descriptorURL),
                        m.device.getType(), m.device.getDetails(), remote);
            }
        }
        return null;
    }

    /**
     * Carries out an invocation on the device of its service. Sets the outputs, or the failure;
     * returns the response, or null when none came (device gone, or a service of this process).
     */
    public static UpnpResponse invoke(ActionInvocation invocation) {
        Action action = invocation.getAction();
        Service service = action.getService();
        if (service instanceof LocalService) {
            execute((LocalService) service, invocation);
            return null;
        }
        LocalService target = target(service);
        if (target == null) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Connection error or no response received"));
            return null;
        }
        Action targetAction = target.getAction(action.getName());
        if (targetAction == null) {
            invocation.setFailure(new ActionException(ErrorCode.INVALID_ACTION, action.getName()));
            return new UpnpResponse(500, "Internal Server Error");
        }
        ActionInvocation call = new ActionInvocation(targetAction);
        try {
            for (ActionArgumentValue v : invocation.getInputMap().values()) call.setInput(v.getArgument().getName(), v.toString());
            for (ActionArgument a : targetAction.getInputArguments()) {
                if (call.getInput(a.getName()) == null) throw new IllegalArgumentException("Missing input " + a.getName());
            }
        } catch (IllegalArgumentException e) {
            invocation.setFailure(new ActionException(ErrorCode.INVALID_ARGS, e.getMessage()));
            return new UpnpResponse(500, "Internal Server Error");
        }
        // The target's executor runs in the caller's thread, and its failure is copied back to the
        // invocation. In Cling, a remote action is a SOAP request over HTTP, carried out by the
        // device in its own process.
        execute(target, call);
        if (call.getFailure() != null) {
            invocation.setFailure(call.getFailure());
            return new UpnpResponse(500, "Internal Server Error");
        }
        for (ActionArgumentValue v : call.getOutputMap().values()) {
            if (action.getOutputArgument(v.getArgument().getName()) != null) {
                invocation.setOutput(v.getArgument().getName(), v.toString());
            }
        }
        return new UpnpResponse(200, "OK");
    }

    /** Subscribes to the service of the subscription: established, then the initial event. False if the device does not answer. */
    public static boolean subscribe(final GENASubscription subscription) {
        final Map<String, String> initial;
        synchronized (StandInNetwork.class) {
            LocalService target = target(subscription.getService());
            if (target == null) return false;
            subscriptions.put(subscription, target);
            initial = new LinkedHashMap<String, String>(state(target));
        }
        events.execute(new Runnable() {
            public void run() {
                subscription.established();
            }
        });
        deliver(subscription, initial);
        return true;
    }

    public static void unsubscribe(final GENASubscription subscription) {
        synchronized (StandInNetwork.class) {
            if (subscriptions.remove(subscription) == null) return;
        }
        events.execute(new Runnable() {
            public void run() {
                subscription.ended(null, new UpnpResponse(200, "OK"));
            }
        });
    }

    // ---- inside

    private static synchronized List<Member> members() {
        return new ArrayList<Member>(online.values());
    }

    private static Map<String, String> state(LocalService service) {
        Map<String, String> s = eventedState.get(service);
        if (s == null) eventedState.put(service, s = new LinkedHashMap<String, String>());
        return s;
    }

    /** The local service behind a service: itself, or the one of the online device it was described from. */
    private static synchronized LocalService target(Service service) {
        if (service instanceof LocalService) return (LocalService) service;
        if (service == null || service.getDevice() == null) return null;
        Member m = online.get(service.getDevice().getIdentity().getUdn());
        return m == null ? null : (LocalService) m.device.findService(service.getServiceId());
    }

    private static void deliver(final GENASubscription subscription, final Map<String, String> values) {
        // Events reach a subscription through direct calls to receive and eventReceived on the
        // single event thread. In Cling, GENA events arrive as HTTP NOTIFY requests sent to a
        // callback URL.
        events.execute(new Runnable() {
            public void run() {
                synchronized (StandInNetwork.class) {
                    if (!subscriptions.containsKey(subscription)) return;
                }
                subscription.receive(values);
                subscription.eventReceived();
            }
        });
    }

    private static void execute(LocalService service, ActionInvocation call) {
        ActionExecutor executor = service.getExecutor();
        try {
            if (executor == null) throw new ActionException(ErrorCode.ACTION_FAILED, "No executor for " + service);
            executor.execute(call);
        } catch (ActionException e) {
            call.setFailure(e);
        } catch (RuntimeException e) {
            call.setFailure(new ActionException(ErrorCode.ACTION_FAILED, e.toString(), e));
        }
    }

    private static IncomingDatagramMessage message(Member m, String startLine, String nts) {
        Map<String, String> h = new LinkedHashMap<String, String>();
        String type = String.valueOf(m.device.getType());
        h.put(nts == null ? "ST" : "NT", type);
        if (nts != null) h.put("NTS", nts);
        h.put("USN", m.device.getIdentity().getUdn() + "::" + type);
        if (!"ssdp:byebye".equals(nts)) {
            h.put("LOCATION", String.valueOf(m.descriptorURL));
            h.put("CACHE-CONTROL", "max-age=" + DEFAULT_MAX_AGE_SECONDS);
        }
        InetAddress source = InetAddress.getLoopbackAddress();
        try {
            if (m.descriptorURL != null) source = InetAddress.getByName(m.descriptorURL.getHost());
        } catch (Exception e) {
            // the loopback address stands
        }
        return new IncomingDatagramMessage(startLine, Collections.unmodifiableMap(h), source);
    }
}
