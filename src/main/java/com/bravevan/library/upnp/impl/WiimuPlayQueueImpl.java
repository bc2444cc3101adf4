/*
 * Adapts the play-queue operations of a UPnP media renderer to the IWiimuActionCallback interface.
 * Each public method looks up the renderer's play-queue service with WiimuServiceScanner and wraps
 * a cling action in an anonymous subclass that forwards the outcome to the caller's callback. It
 * then hands that action to WiimuUpnpActionCaller to run. On success the caller receives the
 * invocation's output argument map, except for the loop-mode query, which turns the returned
 * number into a WiimuQueueLoopMode. Failures are wrapped by WiimuActionFailureException before
 * they are reported, and two operations have no backing action and throw right after the lookup.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuPlayQueue;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.GetQueueOnline;
import org.teleal.cling.support.playqueue.callback.GetUserInfoTask;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SearchQueueOnline;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.SetQueueRecord;
import org.teleal.cling.support.playqueue.callback.SetSongsRecord;
import org.teleal.cling.support.playqueue.callback.UserRegister;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.GetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetSpotifyPreset;

/**
 * Holds no fields, so every call is independent and nothing is remembered between operations. Each
 * method follows the same order: look up the service, build the action around it, then execute it.
 */
public class WiimuPlayQueueImpl implements IWiimuPlayQueue {
    @Override
    public void appendTracksInQueue(String queueContextStr, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        // The lookup runs on the calling thread before any action exists, so an exception from it
        // leaves this method through its throws clause and never reaches the callback.
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The queue context string is passed to the action unchanged; this class neither parses
        // nor checks it.
        ActionCallback actionCallback = new AppendTracksInQueue(service, queueContextStr) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // This wrapper and its success counterpart call the superclass first, so the
                // library's own handling runs before the caller is told. The other wrappers in
                // this class skip that step.
                super.failure(invocation, operation, defaultMsg);
                // A null callback is allowed. The action still runs for its effect on the device,
                // and its outcome is simply dropped.
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                // The superclass handling runs first, so whatever it does with the invocation
                // happens before the caller sees the output map.
                super.success(invocation);
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };

        // The result arrives only through the overridden success or failure methods, which is why
        // this method returns nothing.
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void appendTracksInQueue(String queueContext, int direction, Device mediaRender, IWiimuActionCallback callback) throws Exception {
        // The returned service is discarded. The lookup still runs, so a device without the
        // service fails there first, and every other call ends at the throw below; the callback is
        // never invoked.
        WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The exception names the action and the parameter that have no supported form, so the
        // caller learns which variant was refused.
        throw WiimuActionFailureException.makeNoActionException("appendTracksInQueue", "direction");
    }

    @Override
    public void backupQueue(String queueContextStr, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // Unlike appendTracksInQueue, neither override here calls the superclass, so only the
        // caller's callback reacts to the outcome.
        ActionCallback actionCallback = new BackUpQueue(service, queueContextStr) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failure turns into a WiimuActionFailureException built from the invocation,
                // the response and the default message, and the raw error is not passed on.
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                // The output map is forwarded as it is, keyed by action argument name, so callers
                // read values through ActionArgumentValue.
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };

        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void browseQueue(String queueName, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // Only the queue name is sent; the device decides what contents come back in the output
        // map.
        ActionCallback actionCallback = new BrowseQueue(service, queueName) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            // Whatever BrowseQueue passes to received is discarded, so the caller gets only the
            // raw output map through success.
            @Override
            public void received(String QueueName, Object BrowseQueueBean) {

            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void createQueue(String queueContextStr, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The call follows the same wrap-and-execute path as appendTracksInQueue, but it has no
        // superclass calls in its overrides.
        ActionCallback actionCallback = new CreateQueue(service, queueContextStr) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };

        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void deleteQueue(String queueName, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The queue is chosen by name alone, and the outcome reaches the caller only through the
        // callback.
        ActionCallback actionCallback = new DeleteQueue(service, queueName) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void getKeyMapping(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The action takes no arguments beyond the service, so the whole mapping comes back in the
        // output map.
        ActionCallback actionCallback = new GetKeyMapping(fooService) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void getQueueLoopMode(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // This is the one method whose success path changes the device's answer before handing it
        // on. The caller receives enum values rather than the raw argument map.
        ActionCallback actionCallback = new GetQueueLoopMode(fooService) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null) {

                    // The code expects an output argument named LoopMode. If that argument is
                    // absent, get returns null and the next line throws inside success, so
                    // callback.failure is not called.
                    Map<String, ActionArgumentValue> datamap = invocation.getOutputMap();
                    // The value is read as text and then parsed, so it works whether the library
                    // stores it as a number or a string, as long as its text form is a plain
                    // decimal integer.
                    String loopModeStr = datamap.get("LoopMode").getValue().toString();
                    // Non-numeric text makes parseInt throw NumberFormatException from within
                    // success.
                    Integer loopmode = Integer.parseInt(loopModeStr);

                    // The result map reuses the key LoopMode but holds a WiimuQueueLoopMode, so a
                    // caller of this method must cast to that type instead of ActionArgumentValue.
                    Map<String, WiimuQueueLoopMode> modeMap = new HashMap<String, WiimuQueueLoopMode>();
                    // The device's number is used as an enum ordinal. For example, a reply of 2
                    // maps to values()[2], the third declared constant, and a number outside the
                    // constant count throws ArrayIndexOutOfBoundsException. setQueueLoopMode sends
                    // ordinal() back, so the enum's declaration order must match the device's
                    // numbering in both directions.
                    modeMap.put("LoopMode", WiimuQueueLoopMode.values()[loopmode]);

                    callback.success(modeMap);
                }

            }
        };

        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void playQueueWithIndex(String queueName, int index, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The int index is wrapped in the unsigned four-byte UPnP type that the action argument
        // requires, so only non-negative positions fit that type.
        ActionCallback actionCallback = new PlayQueueWithIndex(fooService, queueName, new UnsignedIntegerFourBytes(index)) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                // Starting playback gives no decoded result, so the caller gets whatever output
                // arguments the device returned, unchanged.
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };

        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void removeTracksInQueue(String queueName, int rangeStart, int rangeEnd, Device mediaRender, final IWiimuActionCallback
            callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // rangeStart and rangeEnd are passed as given, with no ordering or bounds check, so the
        // device decides how to handle an empty or reversed range.
        ActionCallback actionCallback = new RemoveTracksInQueue(fooService, queueName, rangeStart, rangeEnd) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void replaceQueue(String queueContextStr, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The call has the same shape as createQueue. Only the action class differs, and it is
        // built from the whole context string.
        ActionCallback actionCallback = new ReplaceQueue(service, queueContextStr) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void setKeyMapping(String queueContext, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The key mapping goes up as a single context string, mirroring getKeyMapping, which
        // returns it in the output map.
        ActionCallback actionCallback = new SetKeyMapping(service, queueContext) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void setQueueLoopMode(WiimuQueueLoopMode loopMode, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The enum is sent by its position in declaration order. For example, the third declared
        // constant becomes 2. A null loopMode throws here after the service lookup and before any
        // action is built.
        int loop_mode = loopMode.ordinal();
        // This call pairs with the decoding in getQueueLoopMode, which turns the same number back
        // into a constant with values().
        ActionCallback actionCallback = new SetQueueLoopMode(fooService, loop_mode) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            @Override
            public void success(ActionInvocation invocation) {
                // The success result is the raw output map, not the enum, unlike the matching
                // getter.
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }


    @Override
    public void setQueuePolicy(String queueName, Device mediaRender, IWiimuActionCallback callback) throws Exception {
        // As in the direction variant of appendTracksInQueue, the lookup's result is ignored, and
        // the method always ends in an exception instead of a callback.
        WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The parameter named in the exception is queueName, the only input this method takes
        // besides the device and callback.
        throw WiimuActionFailureException.makeNoActionException("setQueuePolicy", "queueName");
    }

    @Override
    public void searchQueueOnline(String queueName, String searchKey, int queueLimit, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // searchKey and queueLimit go to the action unchanged. This class does not check whether
        // the limit is zero or negative.
        ActionCallback actionCallback = new SearchQueueOnline(fooService, queueName, searchKey, queueLimit) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }

            // Results given to received are dropped here, just as in browseQueue, so callers must
            // read the search result from the output map.
            @Override
            public void received(String QueueName, Object SearchQueueOnlineBean) {

            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void setQueueRecord(String queueName, String queueID, String action, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The action string is passed through as given, so the values the device accepts are set
        // by the device, not by this class.
        ActionCallback actionCallback = new SetQueueRecord(fooService, queueName, queueID, action) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void setSongsRecord(String queueName, String songID, String action, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The call has the same shape as setQueueRecord but is keyed by song ID instead of queue
        // ID.
        ActionCallback actionCallback = new SetSongsRecord(fooService, queueName, songID, action) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void userRegister(String queueName, String userName, String password, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The user name and password are placed into the action arguments as given, with no
        // processing here.
        ActionCallback actionCallback = new UserRegister(fooService, queueName, userName, password) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void setSpotifyPreset(int keyIndex, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // keyIndex is passed as a plain int, unlike the unsigned wrapper used for
        // playQueueWithIndex.
        ActionCallback actionCallback = new SetSpotifyPreset(service, keyIndex) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void getQueueOnline(String queueName, String queueID, String queueType, int queueLimit, String queueAutoInsert, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // All six query inputs are passed in the order the action's constructor declares them.
        // queueLimit and queueAutoInsert are not checked here.
        ActionCallback actionCallback = new GetQueueOnline(fooService, queueName, queueID, queueType, queueLimit, queueAutoInsert) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        WiimuUpnpActionCaller.execute(actionCallback);
    }

    @Override
    public void getUserInfo(String source, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
        Service fooService = WiimuServiceScanner.findPlayQueueService(mediaRender);
        // The source string selects whose user information the device returns, and the answer
        // comes back through the output map.
        ActionCallback actionCallback = new GetUserInfoTask(fooService, source) {
            @Override
            public void success(ActionInvocation invocation) {
                if (callback != null)
                    callback.success(invocation.getOutputMap());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failure is reported in the same way as in the other wrappers, so callers can
                // handle every failure in this class through one exception type.
                if (callback != null)
                    callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
            }
        };
        // Once this call returns, the only further signal to the caller is one of the two callback
        // methods, and none at all if the callback is null.
        WiimuUpnpActionCaller.execute(actionCallback);
    }

}
