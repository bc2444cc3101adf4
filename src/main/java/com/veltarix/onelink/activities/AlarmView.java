/*
 * Shows a full-screen alarm modal for one notification and accessory, and lets the user press and
 * hold to silence the alarm. The constructor inflates the layout, wires the close and action
 * buttons and sets the silence hint. On the first measure pass, setAlarmViews picks texts, colors
 * and overlays by notification type: smoke and CO alarms get a red screen, a fading triangle
 * overlay and a dial button, and other types get a yellow screen with a filling circle overlay.
 * Pressing the triangle image starts a 1.8 second animation and a Timer, and releasing early
 * resets both. When the timer fires it calls silenceAlarm, which sends the silence operation and,
 * on success, updates the view on the main thread. The press, release, timer and callback steps
 * coordinate through the timer field and the two animation flags.
 */
package com.veltarix.onelink.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.operations.secureAPI.AlarmSilenceOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.TriangleView;
import com.veltarix.onelink.core.helpers.AlarmShapeLayer;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmView extends OneLinkAlarmModalView {

    private TriangleView triangleView;
    private AlarmShapeLayer alarmCircle;
    /**
     * Makes setAlarmViews run only once, even though onMeasure can be called many times.
     */
    private boolean didLoadTriangle = false;
    /**
     * The pending hold-to-silence timer; it is replaced on each press and cancelled on reset or
     * after a successful silence.
     */
    private Timer alarmCircleSilenceTimer;

    /**
     * In seconds; the animation duration and the timer delay are both 1.8 * 1000 = 1800 ms, so the
     * overlay finishes filling just as silenceAlarm fires.
     */
    private double pushToSilenceAnimationTime = 1.8;
    /**
     * Set once the timer has fired without a release, so a later release does not reset the
     * overlay.
     */
    private boolean silenceAnimationComplete = false;
    /**
     * Set on release and cleared on press; silenceAlarm checks it so a timer that fires after
     * release does nothing.
     */
    private boolean cancelledAnimation = false;

    private RelativeLayout alarmHeaderView;
    private OLHTextView alarmHeaderLabel;
    private OLHTextView alarmMainMessage;
    private Button alarmCallButton;
    private OLHTextView alarmSilenceLabel;
    private ImageView alarmTriangleImage;
    private RelativeLayout alarmTriangleImageContainer;
    private FrameLayout alarmFooterView;
    private ImageView statusCircle;
    private OLHTextView alarmSubText;
    private ImageView alarmCloseModal;
    private OneLinkNotification notification;
    private OneLinkAccessoryDataModel accessory;

    private Context context;

    public AlarmView(Context context) {
        super(context);
        this.context = context;
    }

    public AlarmView(Context context,
                     OneLinkNotification notification,
                     OneLinkAccessoryDataModel accessory) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then attached as a child by the addView call at the end of
        // this constructor.
        View view = inflater.inflate(R.layout.activity_alert, null, false);

        // get references to the views
        alarmHeaderView = view.findViewById(R.id.alarmHeaderView);
        alarmHeaderLabel = view.findViewById(R.id.alarmHeaderLabel);
        alarmMainMessage = view.findViewById(R.id.alarmMainMessage);
        alarmCallButton = view.findViewById(R.id.alarmCallButton);
        // Default action listener; setAlarmViews replaces it with a dial action for smoke and CO
        // alarms.
        alarmCallButton.setOnClickListener(actionButtonTapped);
        alarmSilenceLabel = view.findViewById(R.id.alarmSilenceLabel);
        alarmTriangleImage = view.findViewById(R.id.alarmTriangleImage);
        alarmTriangleImageContainer = view.findViewById(R.id.alarmTriangleImageContainer);
        alarmFooterView = view.findViewById(R.id.alarmFooterView);
        statusCircle = view.findViewById(R.id.statusCircle);
        alarmSubText = view.findViewById(R.id.alarmSubText);
        alarmCloseModal = view.findViewById(R.id.alarmCloseModal);
        alarmCloseModal.setOnClickListener(closeModalTapped);

        this.notification = notification;
        this.accessory = accessory;

        // The accessory is dereferenced here, so it must not be null. The hold hint appears only
        // when the accessory is reachable; otherwise the label is emptied.
        if (accessory.mIsReachable) {
            alarmSilenceLabel.setText(getResources().getString(R.string.TOUCH_AND_HOLD_TO_SILENCE).toUpperCase());
        }
        else {
            alarmSilenceLabel.setText("");
        }

        addView(view);
    }

    /**
     * The first call configures the views for the notification type, and later measure passes skip
     * that setup.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!didLoadTriangle) {
            didLoadTriangle = true;
            setAlarmViews();
        }
    }

    /**
     * Applies one color to the background, header text, status circle tint and call button.
     */
    void updateColors(int primaryColor) {
        // Primary Color
        setBackgroundColor(primaryColor);
        alarmHeaderLabel.setTextColor(primaryColor);
        statusCircle.setColorFilter(primaryColor);

        alarmCallButton.setBackgroundColor(primaryColor);
    }

    /**
     * Chooses the texts, overlay, layout margins and colors for the notification type, then
     * attaches the hold-to-silence touch handler.
     */
    void setAlarmViews() {

        OneLinkNotificationType nType = notification.notificationType;

        // Home and room names fall back to empty strings, so the format calls below never receive
        // null.
        String homeName = "";
        if (OneLinkDataManager.getInstance().getCurrentHome() != null &&
                OneLinkDataManager.getInstance().getCurrentHome().name != null) {
            homeName = OneLinkDataManager.getInstance().getCurrentHome().name;
        }
        String roomName = (accessory.mRoomName != null) ? accessory.mRoomName : "";

        // Smoke, CO and low-level CO share one setup; every other type falls to default.
        switch(nType) {
            case smoke:
            case carbonMonoxide:
            case lowLevelCO:
                // Smoke shows an extra subtext line, while CO hides it.
                if (nType == OneLinkNotificationType.smoke) {
                    alarmHeaderLabel.setText(getResources().getString(R.string.SMOKE_DETECTED).toUpperCase());
                    alarmMainMessage.setText(String.format(getResources().getString(R.string.SMOKE_PUSH_ALERT_TEXT), roomName, homeName));
                    alarmSubText.setText(String.format("%s %s",
                            getResources().getString(R.string.SmokeCOA1Investencing),
                            getResources().getString(R.string.CANNOT_SILENCE_SMOKE)));
                    alarmSubText.setAlpha(1f);

                    // The triangle overlay starts fully transparent and fills the container (-1 is
                    // MATCH_PARENT). Bringing the image to the front keeps it above the overlay so
                    // it still receives touches.
                    triangleView = new TriangleView(getContext());
                    triangleView.setAlpha(0);
                    alarmTriangleImageContainer.addView(triangleView, -1, -1);
                    alarmTriangleImage.bringToFront();
                }
                else {
                    alarmSubText.setVisibility(View.INVISIBLE);
                    alarmSubText.setAlpha(0f);
                    alarmHeaderLabel.setText(getResources().getString(R.string.CO_DETECTED_TEXT).toUpperCase());
                    alarmMainMessage.setText(String.format(getResources().getString(R.string.CO_PUSH_ALERT_TEXT), roomName, homeName));
                    triangleView = new TriangleView(getContext());
                    triangleView.setAlpha(0);
                    alarmTriangleImageContainer.addView(triangleView, -1, -1);
                    alarmTriangleImage.bringToFront();
                }

                RelativeLayout.LayoutParams alarmSilenceLabelLayoutParams = (RelativeLayout.LayoutParams) alarmSilenceLabel.getLayoutParams();
                // Places the silence hint 116 dp below the top of its parent.
                alarmSilenceLabelLayoutParams.setMargins(0, MeasureUtils.getPixelsFromDp(116), 0, 0);
                alarmSilenceLabel.setLayoutParams(alarmSilenceLabelLayoutParams);
                // Dial emergency services
                alarmCallButton.setText(R.string.CALL_911_MODAL_TEXT);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                alarmCallButton.setOnClickListener(v -> {
                    String phone = "911";
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", phone, null));
                    getContext().startActivity(intent);
                });

                alarmFooterView.setVisibility(View.VISIBLE);

                updateColors(OneLinkColor.oneLinkRed);
                break;

            default:
                // Non-alarm types hide the footer that holds the call button.
                alarmFooterView.setVisibility(View.INVISIBLE);
                // A battery level notice shows the push text as is and hides the silence hint.
                // End-of-life and low battery share the service-life message. Any other type keeps
                // the layout's default texts.
                if (nType == OneLinkNotificationType.batteryLevel) {
                    alarmHeaderLabel.setText(R.string.FOR_YOUR_INFO);
                    alarmMainMessage.setText(notification.pushText);
                    alarmSilenceLabel.setVisibility(View.INVISIBLE);
                }
                else if (nType == OneLinkNotificationType.endOfLife || nType == OneLinkNotificationType.lowBattery) {
                    alarmHeaderLabel.setText(R.string.PASSED_SERVICE_LIFE);
                    alarmMainMessage.setText(String.format(getResources().getString(R.string.EOL_PUSH_ALERT_TEXT), roomName, homeName));
                }

                // Removes the triangle picture; the circle layer below takes its place as the
                // press target's visual.
                alarmTriangleImage.setImageDrawable(null);

                // The circle layer fills the container (-1 is MATCH_PARENT); its fill animation
                // shows the hold progress.
                alarmCircle = new AlarmShapeLayer(getContext(), 0, -1, MeasureUtils.getPixelsFromDp(10));
                alarmTriangleImageContainer.addView(alarmCircle, -1, -1);

                LinearLayout.LayoutParams alarmSilenceButtonLayoutParams = (LinearLayout.LayoutParams) ((ViewGroup)alarmTriangleImage.getParent()).getLayoutParams();
                alarmSilenceLabelLayoutParams = (RelativeLayout.LayoutParams) alarmSilenceLabel.getLayoutParams();
                // Centres the hint by hand: half the container height minus 18 dp. For example, a
                // 300 px container at density 3 gives 150 - 54 = 96 px of top margin.
                alarmSilenceLabelLayoutParams.setMargins(0, alarmSilenceButtonLayoutParams.height / 2 - MeasureUtils.getPixelsFromDp(18), 0, 0);
                alarmSilenceLabel.setLayoutParams(alarmSilenceLabelLayoutParams);

                alarmSubText.setVisibility(View.INVISIBLE);

                updateColors(OneLinkColor.oneLinkYellow);
                break;
        }

        // Attached for every type; what a press does depends on the type, checked again in the
        // handler.
        alarmTriangleImage.setOnTouchListener(this::onAlarmTriangleTouchEvent);
    }

    View.OnClickListener closeModalTapped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal is handled by the notification manager, not by this view.
            OnelinkNotificationManager.getInstance().dismissNotification();
        }
    };

    /**
     * Only the battery types open a web page in the browser; all other types do nothing. For smoke
     * and CO this listener is replaced by the dial action anyway.
     */
    View.OnClickListener actionButtonTapped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (notification.notificationType) {

                case batteryLevel:
                case lowBattery:
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
                    context.startActivity(i);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns true for press, release, cancel and outside events so the view keeps receiving the
     * gesture. Other actions, such as move, return false.
     */
    private boolean onAlarmTriangleTouchEvent(View view, MotionEvent motionEvent) {
        boolean handled = true;

        switch(motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A missing type is treated as smoke, so the triangle path runs.
                OneLinkNotificationType nType = notification.notificationType == null ?
                        OneLinkNotificationType.smoke : notification.notificationType;

                // Clears the cancel flag so the timer started below can silence.
                cancelledAnimation = false;

                // Stops any earlier timer so that at most one silence is pending.
                if (alarmCircleSilenceTimer != null) {
                    alarmCircleSilenceTimer.cancel();
                    alarmCircleSilenceTimer.purge();
                }

                switch(nType) {
                    case smoke:
                    case carbonMonoxide:
                    case lowLevelCO:
                        // Maps animation progress from 0 to 1 directly onto the overlay's alpha,
                        // so the triangle fades in over 1800 ms.
                        Animation animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // interpolatedTime is the fade of the triangle...
                                triangleView.setAlpha(interpolatedTime);
                            }
                        };
                        animation.setDuration((long) (pushToSilenceAnimationTime * 1000));
                        triangleView.startAnimation(animation);

                        // Fires silenceAlarm on the Timer's background thread when the fade ends,
                        // unless a release resets it first.
                        alarmCircleSilenceTimer = new Timer();
                        alarmCircleSilenceTimer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        silenceAlarm();
                                    }
                                }, (long) (pushToSilenceAnimationTime * 1000));
                        break;

                    default:
                        // The circle exists only for types set up in the default branch. If it is
                        // null, no timer starts and holding does nothing.
                        if (alarmCircle != null) {
                            alarmCircle.startfillAnimation(OneLinkColor.oneLinkWhite, pushToSilenceAnimationTime);
                            alarmCircleSilenceTimer = new Timer();
                            alarmCircleSilenceTimer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            silenceAlarm();
                                         }
                                    }, (long) (pushToSilenceAnimationTime * 1000));
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // An early release cancels the timer and clears the overlay. After a completed
                // silence, the overlay is left as it is.
                if (!silenceAnimationComplete) resetSilenceAnimationView();
                cancelledAnimation = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Returns the hold state to idle: no pending timer, completion cleared, circle fill removed
     * and triangle hidden.
     */
    void resetSilenceAnimationView() {
        if (alarmCircleSilenceTimer != null) {
            alarmCircleSilenceTimer.cancel();
            alarmCircleSilenceTimer.purge();
            alarmCircleSilenceTimer = null;
        }
        silenceAnimationComplete = false;
        if (alarmCircle != null) {
            alarmCircle.clearAnimation();
            alarmCircle.clearFill();
        }
        if (triangleView != null) {
            triangleView.setAlpha(0);
        }
    }

    /**
     * Called from the timer thread. A release that happened before the timer fired makes this a
     * no-op.
     */
    void silenceAlarm() {
        if (!cancelledAnimation) {
            // Marked before the request is sent, so a release during the request does not reset
            // the overlay.
            silenceAnimationComplete = true;
            if (triangleView != null) {
                triangleView.setAlpha(0);
            }
            if (accessory != null) {
                Log.d(AlarmView.class.getName(), "Silencing Alarm...");
                // A null error means success. The UI changes are posted to the current top
                // activity's main thread, and nothing updates if there is no top activity.
                AlarmSilenceOperation operation = new AlarmSilenceOperation(accessory, new AlarmSilenceOperation.AlarmSilenceOperationCallback() {
                    @Override
                    public void callback(Error error) {
                        if (error == null) {
                            Activity topActivity = LifeCycleManager.getInstance().topActivity;
                            if (topActivity != null) {
                                topActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alarmSilenceLabel != null) {
                                            alarmSilenceLabel.setText(R.string.SILENCE_SENT_TEXT);
                                            // Disables the press target so the alarm cannot be
                                            // silenced twice from this modal.
                                            alarmTriangleImage.setEnabled(false);
                                            if (triangleView != null) {
                                                triangleView.setAlpha(0);
                                            }
                                        }
                                        if (accessory != null) {
                                            // Records the silence on the accessory model for this
                                            // notification type.
                                            accessory.silenceAlarm(notification.notificationType);
                                        }
                                        // Drops the finished timer so a later reset has nothing to
                                        // cancel.
                                        if (alarmCircleSilenceTimer != null) {
                                            alarmCircleSilenceTimer.cancel();
                                            alarmCircleSilenceTimer.purge();
                                            alarmCircleSilenceTimer = null;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                // Starts the silence request built above; its result arrives through the callback.
                operation.main();
            }
        }
    }
}
