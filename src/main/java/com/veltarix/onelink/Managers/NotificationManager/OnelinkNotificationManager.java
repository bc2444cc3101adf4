/*
 * Singleton that turns incoming push payloads and accessory events into per-accessory notification
 * queues, picks the single notification on screen and derives an app-wide status.
 * processPushNotification may post a system notification, and for smoke, CO and firmware events on
 * a known accessory it feeds handle, which de-duplicates that accessory's queue and registers the
 * accessory. prioritizeNotificationsAndUpdateOverallAppState reorders the accessory list
 * critical-first and sets overallStatus. showNotification presents the head of the first eligible
 * queue through display. dismissNotification closes it and re-runs showNotification a second later
 * on the main thread; activeNotification, activeAccessory and activeViewController carry the state
 * between these steps.
 */
package com.veltarix.onelink.Managers.NotificationManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.activities.GeneralModalViewController;
import com.veltarix.onelink.activities.ModalActionHandler;
import com.veltarix.onelink.activities.OneLinkAlarmModalViewController;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OnelinkNotificationManager {
    private static final String LOG_TAG = OnelinkNotificationManager.class.getSimpleName();
    private static OnelinkNotificationManager instance = null;

    /**
     * Gates showNotification; while false, notifications are still queued but none is presented.
     */
    public Boolean enabled;
    /**
     * Accessories that have been handed a notification, kept critical-first by
     * prioritizeNotificationsAndUpdateOverallAppState, which replaces this list rather than
     * editing it.
     */
    public List<OneLinkAccessoryDataModel> notificationAccessories;
    /**
     * When set, test notifications with a detail presentation are routed to it instead of a
     * dialog.
     */
    public NotificationDelegate testPushDelegate = null;

    public boolean pushNotificationEnabled;
    /**
     * Summary status recomputed on every prioritization pass; some branches there leave it
     * unchanged.
     */
    public AccessoryStatus overallStatus;
    /**
     * Number of queued notifications on non-critical accessories in the current home; only the
     * multi-minor branches of prioritization write it, so otherwise it keeps its old value.
     */
    public int multipleMinorIssueCount;

    /**
     * Package-private so callers go through getInstance; the check after the field setup makes any
     * further direct construction throw once the singleton exists.
     */
    OnelinkNotificationManager() {
        enabled = true;
        notificationAccessories = new ArrayList<>();
        pushNotificationEnabled = false;
        overallStatus = AccessoryStatus.everythingOk;
        multipleMinorIssueCount = 0;

        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
    }

    public static OnelinkNotificationManager getInstance() {
        if (instance == null) {
            instance = new OnelinkNotificationManager();
        }
        return instance;
    }

    /**
     * Re-enabling immediately tries to present the next queued notification; disabling does not
     * close one already showing. newValue must not be null because the comparison unboxes it.
     */
    public void setEnabled(Boolean newValue) {
        enabled = newValue;
        if (enabled == true) {
            showNotification();
        }
    };

    // notifications
    public String token() {
        // Reads the token saved under "apns_token" whenever Firebase refreshes it.
        return Keychain.getInstance().loadString("apns_token");
    }
    public String domain() {
        return "com.veltarix.onelink";
    }

    /**
     * The notification currently presented, its accessory and its dialog; set by showNotification
     * and display, cleared by dismissNotification and, for test notifications, by display and
     * done.
     */
    OneLinkNotification activeNotification;
    OneLinkAccessoryDataModel activeAccessory;
    Dialog activeViewController;

    void processPushNotification(Map<String, String> push) {
        processPushNotification(push, false);
    }

    /**
     * The message field doubles as the event name and is matched case-insensitively. The system
     * notification and the in-app notification are independent: a payload with serialNumber X and
     * message "smoke" but no home posts nothing to the system tray, yet still queues a smoke
     * notification if accessory X is known.
     */
    public void processPushNotification(Map<String, String> push, Boolean appIsActive) {
        // get event info from push notification
        String homeName = push.get("home");
        String roomName = push.get("room");
        String serialNumber = push.get("serialNumber");

        String message = push.get("message");
        String name = message;


        EventType eventType = EventType.getByName(name);

        // no system notification if we can't identify the home or room or event
        if (homeName != null && roomName != null && eventType != null) {
            Context context = AppManager.getInstance().getApplicationContext();
            // The event's string resource is formatted with the room first and the home second.
            message = context.getString(eventType.getMessageStringId(), roomName, homeName);

            Intent notificationIntent = new Intent(context, SlideOutMenuActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current time truncated to int gives each push its own request code, so an
            // earlier PendingIntent is not reused for this one.
            int requestID = (int) System.currentTimeMillis();

            // Android 12 and later require the mutability to be stated; nothing fills this intent in.
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Returning here also skips the in-app handling further down.
            if(nMgr == null) return;

            // setup notification channels for Android O (api 26)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final CharSequence name2 = context.getString(eventType.getChannelTitleId());
                // Smoke and carbon monoxide share one channel id; creating a channel that already
                // exists does not reset the settings the user chose for it.
                NotificationChannel alarmChannel = new NotificationChannel(eventType.getChannel(), name2, eventType.getImportance());
                alarmChannel.enableVibration(true);
                nMgr.createNotificationChannel(alarmChannel);
            }

            // create the notification
            Notification push_notification = new NotificationCompat.Builder(context, eventType.getChannel())
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("OneLink Home")
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            // Send the notification.
            int NOTIFICATION_ID = 0;
            // A fixed id means each push replaces the previous system notification instead of
            // stacking.
            nMgr.notify(NOTIFICATION_ID, push_notification);

            Log.d(LOG_TAG, "Notification Pushed: " + homeName + ", " + roomName + ", " + eventType.getName());
        }

        // Runs even when the system notification was skipped; when no accessory is found, nothing
        // is queued.
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().accessoryWithSerialNumber(serialNumber);
        OneLinkNotificationType notificationType = null;
        // Only firmware, smoke and carbon monoxide events become in-app notifications; low
        // battery, test and disconnect end with the system notification.
        if (eventType != null) {
            switch (eventType) {
                case FIRMWARE:
                    notificationType = OneLinkNotificationType.firmwareUpdate;
                    break;
                case SMOKE:
                    notificationType = OneLinkNotificationType.smoke;
                    break;
                case CARBON_MONOXIDE:
                    notificationType = OneLinkNotificationType.carbonMonoxide;
                    break;
                default:
                    break;
            }
        }
        if (accessory != null && notificationType != null) {
            this.handle(new OneLinkNotification(notificationType, OneLinkNotification.OneLinkNotificationSource.pushNotification), accessory);
        }
    }

    /**
     * If a notification with the same type and source is already in the accessory's queue, the
     * whole call does nothing, so repeated pushes neither re-sort nor re-show. Otherwise the queue
     * is rebuilt and written back before the accessory is registered and showNotification runs,
     * because prioritization reads the head of each queue to find critical accessories.
     */
    public void handle(OneLinkNotification notification, OneLinkAccessoryDataModel accessory) {
        List< OneLinkNotification > notificationsQueue = accessory.notificationsQueue;
        List< OneLinkNotification > alreadyExists = new ArrayList<>();
        for (OneLinkNotification n : notificationsQueue){
            if(n.notificationType == notification.notificationType && n.notificationSource == notification.notificationSource){
                alreadyExists.add(n);
            }
        }

        if(alreadyExists.size()==0){
            notificationsQueue.add(notification);
            // After filtering, at most one notification per type remains. The queue is then
            // ordered by presentationType, most urgent (criticalAlarmView) first.
            notificationsQueue = filterLowerPriorityNotifications(notificationsQueue);
            Collections.sort(notificationsQueue, new Comparator<OneLinkNotification>() {
                @Override
                public int compare(OneLinkNotification n1, OneLinkNotification n0)
                {
                    return n1.presentationType.ordinal() - n0.presentationType.ordinal();
                }
            });
            // The filtered list is a new object, so the accessory must be given it back; the list
            // added to above is dropped.
            accessory.notificationsQueue = notificationsQueue;
            accessory.updateCloudData(null);

            addAccessoryToNotificationQueue(accessory);
            showNotification();

            accessory.viewModel.determineDeviceState();

        }
    }

    /**
     * Keeps one notification per type, preferring the source declared first in
     * OneLinkNotificationSource (a notifiable characteristic over a push notification).
     */
    private List<OneLinkNotification> filterLowerPriorityNotifications(List<OneLinkNotification> notificationsQueue) {
        // Notifications are kept in order of first appearance. Example with source ordinals: the
        // queue [smoke/1, battery/0, smoke/0] keeps smoke/1 and battery/0. Then smoke/0 removes
        // smoke/1 and is appended, giving [battery/0, smoke/0] before sorting. A further smoke
        // with an equal ordinal would be dropped.
        List<OneLinkNotification> notifications = new ArrayList<>();
        for (OneLinkNotification notification : notificationsQueue){
            Boolean canAdd = true;
            for (OneLinkNotification sNotification : notifications){
                int index = notifications.indexOf(sNotification);
                if(notification.notificationType == sNotification.notificationType) {
                    if (notification.notificationSource.ordinal() < sNotification.notificationSource.ordinal()) {
                        // replace the queued notification of the same type
                        notifications.remove(index);
                        // Leaving the loop right after the removal keeps the for-each from
                        // continuing over a list it has just modified.
                        break;
                    } else {
                        // the same notification type is already in the queue
                        canAdd = false;
                    }
                }
            }
            if (canAdd){
                notifications.add(notification);
            }

        }

        // Ties keep their relative order because Collections.sort is stable.
        Collections.sort(notifications, new Comparator<OneLinkNotification>() {
            @Override
            public int compare(OneLinkNotification n1, OneLinkNotification n0)
            {
                return n1.presentationType.ordinal() - n0.presentationType.ordinal();
            }
        });
        return notifications;
    }

    /**
     * Membership is by reference, so one accessory object is listed once however often it is
     * handled; the delegate update and reprioritization still run on every call.
     */
    void addAccessoryToNotificationQueue(OneLinkAccessoryDataModel accessory) {
        List< OneLinkAccessoryDataModel > accessories = notificationAccessories;
        List< OneLinkAccessoryDataModel > alreadyExists = new ArrayList<>();
        for (OneLinkAccessoryDataModel a : accessories){
            if( a == accessory ){
                alreadyExists.add(a);
            }
        }

        if(alreadyExists.size()==0){
            notificationAccessories.add(accessory);
        }

        accessory.updateDelegate();
        prioritizeNotificationsAndUpdateOverallAppState();
    }

    /**
     * Splits notificationAccessories into accessories whose queue head is critical and all others,
     * including ones with empty queues, keeping the original order within each group. It stores
     * the critical ones first as the new list. overallStatus then follows the first matching case:
     * several critical accessories, exactly one critical, several others, or a single other
     * accessory in the current home; everything else reports everythingOk.
     */
    public void prioritizeNotificationsAndUpdateOverallAppState() {
        List< OneLinkAccessoryDataModel> accessories = notificationAccessories;

        List< OneLinkAccessoryDataModel > finalAccessories = new LinkedList<>();
        List< OneLinkAccessoryDataModel > criticalAccessoryNotifications = new ArrayList<>();
        for (OneLinkAccessoryDataModel a : accessories){
            if(a.notificationsQueue.size() > 0 && a.notificationsQueue.get(0).isCritical()){
                criticalAccessoryNotifications.add(a);
            }
        }



        List< OneLinkAccessoryDataModel > otherAccessories = new LinkedList<>();
        for (OneLinkAccessoryDataModel accessory : accessories){
            List< OneLinkAccessoryDataModel > thisAccessoryCriticalNotifications = new ArrayList<>();
            for (OneLinkAccessoryDataModel a : criticalAccessoryNotifications){
                if(a.equals(accessory)){
                    thisAccessoryCriticalNotifications.add(a);
                }
            }
            if(thisAccessoryCriticalNotifications.size()==0){
                otherAccessories.add(accessory);
            }
        }

        finalAccessories.addAll(criticalAccessoryNotifications);
        finalAccessories.addAll(otherAccessories);

        // Assigned through getInstance, which returns this same object; the list is replaced, not
        // edited in place.
        OnelinkNotificationManager.getInstance().notificationAccessories = finalAccessories;

        // Only critical accessories in the selected home count, compared by reference. Example:
        // two critical accessories, one in the current home with status S, give S. If both are in
        // other homes, count is 0 and overallStatus keeps its previous value.
        if(criticalAccessoryNotifications.size() > 1) {
//          check how many of the accesories are in the current home

        OneLinkAccessoryDataModel criticalAccessory = null;

        int count = 0;
        for (OneLinkAccessoryDataModel accessory : criticalAccessoryNotifications){
            if (accessory.getHome() == OneLinkDataManager.getInstance().getCurrentHome()) {
                count++;
                criticalAccessory = accessory;
            }
        }

        if(count > 1) {           // we have multi alarms..
            overallStatus = AccessoryStatus.multiCritical;
        } else if (count == 1) { // we have one alarm!
            // A missing status on the single local alarm falls back to multiCritical.
            overallStatus = (criticalAccessory != null && criticalAccessory.viewModel.status != null)? criticalAccessory.viewModel.status : AccessoryStatus.multiCritical;
        }
    } else if (criticalAccessoryNotifications.size() == 1) {
        // one and only one alarm...
        overallStatus = criticalAccessoryNotifications.get(0).viewModel.status;
    } else if (otherAccessories.size() > 1 ) {
        // multiple non-critical issues.
        overallStatus = AccessoryStatus.multiMinor;

        // Counts notifications, not accessories: two accessories in the current home with 1 and 2
        // queued notifications give 3. If none are in the current home the count is 0 and the
        // status drops back to everythingOk.
        multipleMinorIssueCount = 0;
        for (OneLinkAccessoryDataModel accessory : otherAccessories){
            if (accessory.getHome() == OneLinkDataManager.getInstance().getCurrentHome()) {
                multipleMinorIssueCount += accessory.notificationsQueue.size();
            }
        }

        if(multipleMinorIssueCount == 0) {
            overallStatus = AccessoryStatus.everythingOk;
        }

    } else if (otherAccessories.size() == 1 && otherAccessories.get(0).getHome() == OneLinkDataManager.getInstance().getCurrentHome()) {
        // A single non-critical accessory reports its own status; the count is refreshed to that
        // accessory's queue size only when that status is multiMinor.
        overallStatus = otherAccessories.get(0).viewModel.status;
        if(overallStatus == AccessoryStatus.multiMinor) {
            multipleMinorIssueCount = 0;
            multipleMinorIssueCount += otherAccessories.get(0).notificationsQueue.size();
        }
        // one and only one non-critical issue in the current home
    } else if (otherAccessories.size() == 1 && otherAccessories.get(0).getHome() == OneLinkDataManager.getInstance().getCurrentHome()) {
        overallStatus = otherAccessories.get(0).viewModel.status;
        if(overallStatus == AccessoryStatus.multiMinor) {
            multipleMinorIssueCount = 0;
            multipleMinorIssueCount += otherAccessories.get(0).notificationsQueue.size();
        }
    }
        else {
        // Reached when no accessories are queued and when the only non-critical accessory belongs
        // to another home.
        overallStatus = AccessoryStatus.everythingOk;
    }

    // Home lists are re-sorted and the data manager's delegate is notified after every pass, so
    // listeners see the new order and status.
    OneLinkDataManager.getInstance().sortHomeAccessoriesByNotificationType();
        if(OneLinkDataManager.getInstance().managerDelegate != null) {
            OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
        }
}

    /**
     * Closes the dialog only when this accessory object is the active one and the notification
     * types match. The notification is then neither marked viewed nor reset, and the next one is
     * shown a second later. Any other call just reprioritizes.
     */
    public void dismissActiveNotification(OneLinkAccessoryDataModel accessory, OneLinkNotification notification) {
        if (activeAccessory == accessory && activeNotification != null && activeNotification.notificationType == notification.notificationType) {
            dismissNotification(false, true);
        } else {
            prioritizeNotificationsAndUpdateOverallAppState();
        }
    }

    /**
     * Drops every reference-equal entry; an active notification for this accessory stays on
     * screen.
     */
    public void removeAccessoryFromNotificationQueue(OneLinkAccessoryDataModel accessory) {
        List<OneLinkAccessoryDataModel> cleanedUpNotificationAccessories = new ArrayList<>();
        for (OneLinkAccessoryDataModel nAccessory : notificationAccessories ){
            if(accessory == nAccessory ){

            }else{
                cleanedUpNotificationAccessories.add(nAccessory);
            }
        }
        notificationAccessories = cleanedUpNotificationAccessories;
        prioritizeNotificationsAndUpdateOverallAppState();
    }

    /**
     * Nothing new is presented while an active criticalAlarmView is up. Accessories are scanned in
     * priority order, and the first queue head in the toBePresented state becomes active and is
     * displayed. If something is already active, the scan only looks for a critical head that
     * outranks it. That case dismisses the active notification, which returns it to toBePresented,
     * and the delayed re-run then presents the critical one. Heads in any other state are skipped.
     */
    public void showNotification()
    {

        if (enabled && (activeNotification == null || (activeNotification != null && activeNotification.presentationType != OneLinkNotification.OneLinkPresentationType.criticalAlarmView))) {
            List<OneLinkAccessoryDataModel> accessories = OnelinkNotificationManager.getInstance().notificationAccessories;
            for (OneLinkAccessoryDataModel accessory : accessories) {
                if (accessory.notificationsQueue.size() > 0) {
                    OneLinkNotification notification = accessory.notificationsQueue.get(0);

                    if (activeNotification != null) {
                        if (activeNotification.presentationType != null) {
                            if (activeNotification.presentationType != OneLinkNotification.OneLinkPresentationType.criticalAlarmView && activeNotification.presentationType != OneLinkNotification.OneLinkPresentationType.criticalDetail && (notification.presentationType == OneLinkNotification.OneLinkPresentationType.criticalAlarmView || notification.presentationType == OneLinkNotification.OneLinkPresentationType.criticalDetail)) {
                                dismissNotification(false);

                                break;
                            } else if (activeNotification.presentationType == OneLinkNotification.OneLinkPresentationType.modal && activeNotification.notificationType == OneLinkNotificationType.firmwareUpdate) {
                                // same notification as active, so do nothing
                            } else {
                                // we already have an active notification, so do nothing
                            }
                        }
                    } else if (notification.notificationState == OneLinkNotification.OneLinkNotificationState.toBePresented) {

                        activeNotification = notification;
                        // Marking it presentedButValid keeps later scans from presenting it twice
                        // while it is on screen.
                        activeNotification.notificationState = OneLinkNotification.OneLinkNotificationState.presentedButValid;
                        activeAccessory = accessory;

                        // set the current homeId if necessary
                        OneLinkHomeDataModel home = accessory.getHome();
                        if (home != null) {
                            OneLinkDataManager.getInstance().setSelectedHome(home.uniqueIdentifier);
                        }
                        display(notification, accessory);
                        break;
                    }
                }
            }
        }
        // Runs even when nothing is presented, so overallStatus stays current.
        prioritizeNotificationsAndUpdateOverallAppState();
    }

    /**
     * Treats the close as the user's: an alarm view is marked viewed, and any other notification
     * is removed from its accessory.
     */
    public void dismissNotification() {
        dismissNotification(true, false);
    }

    /**
     * With false, the notification goes back to toBePresented and will be shown again.
     */
    public void dismissNotification(Boolean userDismissed) {
        dismissNotification(userDismissed, false);
    }


    /**
     * userDismissed takes precedence over noLongerValid. With both false the notification is
     * re-queued as toBePresented, and with only noLongerValid it keeps its state. The re-run of
     * showNotification is posted to the main looper one second later, which is how the next
     * notification, or this one again, appears. Both arguments are unboxed, so null throws.
     */
    public void dismissNotification(Boolean userDismissed, Boolean noLongerValid)
    {
        if (activeViewController != null) {

            activeViewController.dismiss();
            activeViewController = null;
        }

        if (activeAccessory != null && activeNotification != null) {
            if (userDismissed) {
                // A critical alarm view closed by the user is marked viewed rather than removed
                // from the queue.
                if (activeNotification.presentationType == OneLinkNotification.OneLinkPresentationType.criticalAlarmView) {
                    activeAccessory.markNotificationAsViewed(activeNotification);
                } else {
                    activeAccessory.removeNotificationFor(activeNotification.notificationType);
                }
            } else if (!noLongerValid) {
                activeNotification.notificationState = OneLinkNotification.OneLinkNotificationState.toBePresented;
            }

            activeAccessory = null;
            activeNotification = null;
        }

        new Handler(Looper.getMainLooper()).postDelayed(this::showNotification, 1000);
    }

    /**
     * The dialog is built and shown on the top activity's UI thread; with no top activity nothing
     * is displayed. The accessory's home is selected only when no home is, and then the accessory
     * is made current. Alarm views get an alarm dialog. Detail kinds call testPushDelegate for
     * test notifications, show a text dialog when pushText is set, or go straight to done.
     * Presentation types without a case create no dialog.
     */
    private void display(OneLinkNotification notification, OneLinkAccessoryDataModel accessory){
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if(topActivity != null) {
            topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (OneLinkDataManager.getInstance().getCurrentHome() == null && accessory.getHome() != null) {
                        OneLinkDataManager.getInstance().setSelectedHome(accessory.getHome().uniqueIdentifier);
                    }
                    if (OneLinkDataManager.getInstance().getCurrentHome() != null) {
                        OneLinkDataManager.getInstance().getCurrentHome().setCurrentAccessory(accessory.mIdentifier);
                    }

                    if (notification != null) {

                        switch (notification.presentationType) {
                            case criticalAlarmView:
                            case alarmView:

                                activeViewController = new OneLinkAlarmModalViewController(topActivity, notification, accessory);
                                break;
                            case detail:
                            case criticalDetail:
                                // With a delegate set, a test notification is consumed here: it is
                                // removed from the accessory and no dialog appears.
                                if (notification.notificationType == OneLinkNotificationType.test && testPushDelegate != null) {
                                    testPushDelegate.pushReceived();
                                    if (activeAccessory != null) {
                                        activeAccessory.removeNotificationFor(OneLinkNotificationType.test);
                                        activeAccessory.updateViewModel();
                                    }
                                    activeNotification = null;
                                    return;
                                }

                                if (notification.pushText != null) {
                                    GeneralModalViewController.GeneralModalViewType viewCancel = GeneralModalViewController.GeneralModalViewType.viewCancel;

                                    if (notification.notificationType == OneLinkNotificationType.test) {
                                        activeViewController = new GeneralModalViewController(topActivity);
                                        ((GeneralModalViewController) activeViewController).addViewsToModalStack(new ArrayList<>(Arrays.asList(GeneralModalViewController.GeneralModalViewType.testConfirmation)));
                                    } else {
                                        GeneralModalViewController.GeneralModalViewType modalType = GeneralModalViewController.GeneralModalViewType.textOnly;

                                        // For ordinary detail notifications, done runs from the
                                        // dialog's action, not when the dialog is shown.
                                        activeViewController = new GeneralModalViewController(topActivity, notification.pushText, new ModalActionHandler() {
                                            @Override
                                            public void callback() {
                                                done(topActivity, notification);
                                            }
                                        }, modalType);
                                    }
                                } else {
                                    // With no text to show, navigation happens at once and no
                                    // dialog is created.
                                    done(topActivity, notification);
                                    return;
                                }
                            // criticalDetail falls through to here, which only ends the switch.
                            default:
                                break;
                        }
                    }

                    if (activeViewController != null) {
                        activeViewController.show();
                        // Alarm views without text and battery notifications navigate immediately
                        // rather than waiting for a user action.
                        if ((notification.pushText == null) || (notification.notificationType == OneLinkNotificationType.batteryLevel)) {
                            done(topActivity, notification);
                        }
                    }
                }
            });
        }
    }

/**
 * Test notifications are cleared from the active accessory and from the active state. Firmware,
 * humidity, temperature and respiration types leave navigation alone, and every other type moves
 * to the accessory's detail.
 */
void done(Activity topActivity, OneLinkNotification notification)
{
    if (notification.notificationType == OneLinkNotificationType.test) {
        if (activeAccessory != null) {
            activeAccessory.removeNotificationFor(OneLinkNotificationType.test);
            activeAccessory.updateViewModel();
        }
        activeNotification = null;
    } else {
        switch (notification.notificationType) {
            case firmwareUpdate:
            case humidityOutOfRange:
            case tempOutOfRange:
            case highRespiration:
            case lowRespiration:
                break;
            default:
                moveNavigationStackToDetail(topActivity);
                break;
        }
    }
}

    /**
     * Needs activeAccessory. When no home is selected and the accessory has none, the notification
     * is dismissed as not user-closed, so it returns to toBePresented and is tried again a second
     * later.
     */
    void moveNavigationStackToDetail(Activity topActivity) {
        if (activeAccessory != null) {
            if (OneLinkDataManager.getInstance().getCurrentHome() == null && activeAccessory.getHome() != null) {
                // Selects the accessory's home when no home is selected and the accessory has one.
                OneLinkDataManager.getInstance().setSelectedHome(activeAccessory.getHome().uniqueIdentifier);
            }

            if (OneLinkDataManager.getInstance().getCurrentHome() != null) {
                OneLinkDataManager.getInstance().getCurrentHome().setCurrentAccessory(activeAccessory.mIdentifier);
            } else {
                dismissNotification(false);
            }
        }
    }

    /**
     * The type of push event.
     */
    private static enum EventType {

        /**
         * Smoke Alarm event indicating a threat of smoke.
         */
        SMOKE("smoke", "com.veltarix.onelink.alarm", R.string.push_notification_smoke, R.string.push_channel_alarm_title, NotificationManager.IMPORTANCE_HIGH),

        /**
         * Carbon Monoxide Alarm event indicating a threat of CO.
         */
        CARBON_MONOXIDE("co", "com.veltarix.onelink.alarm", R.string.push_notification_co, R.string.push_channel_alarm_title, NotificationManager.IMPORTANCE_HIGH),

        /**
         * Battery event indicating low battery.
         */
        LOW_BATTERY("lowbattery", "com.veltarix.onelink.battery", R.string.push_notification_battery, R.string.push_channel_battery_title, NotificationManager.IMPORTANCE_DEFAULT),

        /**
         * Firmware Update event.
         */
        FIRMWARE("firmware", "com.veltarix.onelink.firmware", R.string.push_notification_firmware, R.string.push_channel_firmware_title, NotificationManager.IMPORTANCE_DEFAULT),

        /**
         * Test event indicating cloud push notifications are working.
         */
        TEST("test", "com.veltarix.onelink.test", R.string.push_notification_test, R.string.push_channel_test_title, NotificationManager.IMPORTANCE_DEFAULT),

        /**
         * Disconnect event.
         */
        DISCONNECT("disconnect", "com.veltarix.onelink.disconnect", R.string.push_notification_disconnect, R.string.push_channel_disconnect_title, NotificationManager.IMPORTANCE_DEFAULT);

        /**
         * The name of the event type in the push message
         */
        String name;
        /**
         * Notification channel id; smoke and carbon monoxide both use the alarm channel.
         */
        String channel;

        /**
         * The localized string id of event.
         */
        int messageStringId, channelTitleId;
        /**
         * Applied only when the channel is created on Android O and later; the builder sets no
         * priority for older versions.
         */
        int importance;

        /**
         * @param name         event name as found in the push message.
         * @param channel      the notification channel id.
         * @param stringId     the string id of the event message.
         * @param channelTitle the string id of the channel title.
         * @param importance   the notification channel importance.
         */
        EventType(String name, String channel, int stringId, int channelTitle, int importance) {
            this.name = name;
            this.channel = channel;
            this.messageStringId = stringId;
            this.channelTitleId = channelTitle;
            this.importance = importance;
        }

        /**
         * Returns an EventType by matching the supplied name.
         *
         * @param name the type name as found in the push message payload
         *             Ex: "smoke" for smoke type event.
         * @return the EventType that matches the name, or null
         * if no match found.
         */
        public static EventType getByName(String name) {
            // Null or empty names match nothing; otherwise the first value whose name matches
            // ignoring case wins, so "SMOKE" gives SMOKE and "co" gives CARBON_MONOXIDE.
            if (name == null || name.isEmpty()) return null;
            for (EventType type : EventType.values()) {
                if (name.equalsIgnoreCase(type.getName())) {
                    return type;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getChannel() {
            return channel;
        }

        public int getMessageStringId() {
            return messageStringId;
        }

        public int getChannelTitleId() {
            return channelTitleId;
        }

        public int getImportance() {
            return importance;
        }
    }
}
