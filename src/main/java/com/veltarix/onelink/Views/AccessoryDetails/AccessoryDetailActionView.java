/*
 * Builds an overlay card that dims the screen behind a rounded white footer and switches the
 * footer between four modes: a press-and-hold alarm test prompt, a slider, a test-in-progress
 * notice and a success notice. The owner sets the public callbacks and calls setActionType, and
 * updateView then rebuilds visibility, texts and listeners for the chosen mode. In text mode,
 * holding the right button grows a red bar across the footer over 1.8 seconds. If the hold lasts
 * to the end, the bar flashes, the view moves to testInProgress and executeDetailAction fires.
 * Releasing early resets the bar, and cancelDetailAction is reached through the left button or,
 * when allowed, a tap on the center image.
 */
package com.veltarix.onelink.Views.AccessoryDetails;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryDetails.PrimeAccessoryDetailActivity;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

public class AccessoryDetailActionView extends RelativeLayout {
    String LOG_TAG = PrimeAccessoryDetailActivity.class.getSimpleName();
    /**
     * Only the center-image tap checks this flag. updateView resets it to true, testInProgress
     * clears it, and the end of a hold animation sets it to whether that hold was cancelled.
     */
    boolean enableTapToCancel = true;

    /**
     * One shape serves both the execute and the cancel callbacks below.
     */
    public interface DetailActionCallback {
        void callback();
    }

    /**
     * Receives the slider progress as a float, and only while the view is in slider mode.
     */
    public interface SliderValueUpdatedCallback {
        void callback(float value);
    }

    public enum AccessoryDetailActionType {
        text,
        slider,
        success,
        testInProgress
    }

    /**
     * Seconds the right button must be held; it is multiplied by 1000 for the fill duration, so
     * 1.8 gives 1800 ms.
     */
    double pushToTestAnimationTime = 1.8;
    /**
     * Set true only when a fill ends uncancelled. While it is true, lifting the finger does not
     * reset the bar, and resetTestAnimationView clears it.
     */
    boolean testAnimationCompleted = false;

    /**
     * Called after the post-hold flash, once the view has switched to testInProgress. If it is
     * null, the flash ends with no mode change.
     */
    public DetailActionCallback executeDetailAction;
    /**
     * Fired by the left button in text and success modes, and by the center-image tap in success
     * mode when tap-to-cancel is enabled.
     */
    public DetailActionCallback cancelDetailAction;
    public SliderValueUpdatedCallback sliderValueUpdated;

    // Member variables
    Context mContext;
    /**
     * Defaults to text, so the constructor's updateView shows the alarm test prompt.
     */
    private AccessoryDetailActionType actionType = AccessoryDetailActionType.text;


    // GUI Elements
    OLHTextView viewHeaderTitle;
    OLHTextView viewHeaderBody;



    RelativeLayout barrierView;
    RelativeLayout footerView;
    SeekBar sliderBar;
    ImageView leftSliderImage;
    ImageView rightSliderImage;
    OLHTextView tipLabel;
    ImageView centerImageView;
    OLHButton rightButton;
    OLHButton leftButton;
    /**
     * Created in code rather than inflated. setupView adds it to footerView, and its right margin
     * is shrunk to show hold progress.
     */
    RelativeLayout pushToTestProgressBarView;

    public AccessoryDetailActionView(Context context) {
        super(context);

        mContext = context;

        // Get helpers
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this layout, so the lookups below search the
        // inflated children.
        View view = inflater.inflate(R.layout.accessory_detail_action_view, this, true);

        viewHeaderTitle = view.findViewById(R.id.viewHeaderTitle);
        viewHeaderBody = view.findViewById(R.id.viewHeaderBody);

        barrierView = view.findViewById(R.id.barrierView);
        footerView = view.findViewById(R.id.footerView);
        sliderBar = view.findViewById(R.id.sliderBar);
        leftSliderImage = view.findViewById(R.id.leftSliderImage);
        rightSliderImage = view.findViewById(R.id.rightSliderImage);
        tipLabel = view.findViewById(R.id.tipLabel);
        centerImageView = view.findViewById(R.id.centerImageView);
        rightButton = view.findViewById(R.id.rightButton);
        leftButton = view.findViewById(R.id.leftButton);

        // The bar must exist before setupView styles it and adds it to the footer. setupView must
        // also run before updateView, because updateView attaches the touch listeners that
        // setupView creates.
        pushToTestProgressBarView = new RelativeLayout(mContext);
        setupView();
        updateView();

    }


    public AccessoryDetailActionType getActionType(){
        return actionType;
    }
    /**
     * Stores the mode at once, but redraws on the UI thread of the top activity from
     * LifeCycleManager. With no top activity, the mode changes without a redraw until updateView
     * runs again.
     */
    public void setActionType(AccessoryDetailActionType actionType){
        this.actionType = actionType;
        final Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    SeekBar.OnSeekBarChangeListener sliderValueChanged = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            // fromUser is ignored, so programmatic changes are reported too. For example,
            // setSliderBarValue setting 40 in slider mode sends 40.0.
            if ( sliderValueUpdated != null && actionType == AccessoryDetailActionType.slider){
                sliderValueUpdated.callback((float)i);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };
    /**
     * Unlike performCancelAction, this honours enableTapToCancel. Success mode attaches it to the
     * center image.
     */
    View.OnClickListener cancelTapGestureRecognizer = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enableTapToCancel && cancelDetailAction != null) {
                cancelDetailAction.callback();
            }
        }
    };
    /**
     * Cancels unconditionally; text and success modes attach it to the left button.
     */
    View.OnClickListener performCancelAction = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( cancelDetailAction != null ){
                    cancelDetailAction.callback();
                }
            }
        };

    /**
     * Runs once from the constructor. It styles the labels, builds the backdrop and footer
     * drawables, prepares the slider, and creates the hold listeners and the progress bar.
     */
    void setupView(){
        viewHeaderTitle.setTextColor(OneLinkColor.oneLinkBlack);
        viewHeaderTitle.setCustomFont(OLHFont.oneLinkLargeMainText());
        viewHeaderBody.setTextColor(OneLinkColor.oneLinkLightGrey);
        viewHeaderBody.setCustomFont(OLHFont.oneLinkMainText());

        tipLabel.setCustomFont(OLHFont.oneLinkFinePrintText());
        tipLabel.setTextColor(OneLinkColor.oneLinkLightGrey);


        setBackgroundColor(Color.TRANSPARENT);
        final GradientDrawable barBackgroundDrawable = new GradientDrawable();
        // Alpha 128 of 255 gives roughly half-opaque grey behind the card.
        barBackgroundDrawable.setAlpha(128);
        barBackgroundDrawable.setColor(OneLinkColor.oneLinkDarkGrey);
        barrierView.setBackground(barBackgroundDrawable);

        final GradientDrawable footerViewBackgroundDrawable = new GradientDrawable();
        footerViewBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        footerViewBackgroundDrawable.setColor(Color.WHITE);
        footerViewBackgroundDrawable.setCornerRadius(MeasureUtils.getPixelsFromDp(10));
        footerView.setBackground(footerViewBackgroundDrawable);
        // Keeps the progress bar from drawing outside the footer's bounds.
        footerView.setClipChildren(true);

        // Slider View Stuff
        leftSliderImage.setImageResource(R.drawable.sunshine);
        rightSliderImage.setImageResource(R.drawable.sunshine);
        leftSliderImage.setAlpha(0.8f);
        rightSliderImage.setAlpha(0.8f);
        sliderBar.setOnSeekBarChangeListener(sliderValueChanged);

        // Both buttons start hidden; text and success modes show the ones they use.
        leftButton.setVisibility(INVISIBLE);
        leftButton.setTextColor(OneLinkColor.oneLinkLightGrey);
        rightButton.setVisibility(INVISIBLE);
        rightButton.setTextColor(OneLinkColor.oneLinkRed);


        // FOR PUSH TO TEST GESTURE
        pushToTestProgressBarView.setBackgroundColor(OneLinkColor.oneLinkRed);
        // On the first pre-draw the footer has been measured, so resetTestAnimationView can size
        // the bar from the footer's width and height. The listener removes itself so this runs
        // once, and returning false skips that frame so the resized layout is drawn next.
        pushToTestProgressBarView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        pushToTestProgressBarView.getViewTreeObserver().removeOnPreDrawListener(this);
                        resetTestAnimationView();
                        return false;
                    }
                });

        // Returns true to consume each event on the right button. ACTION_DOWN starts the fill,
        // while ACTION_UP, ACTION_OUTSIDE and ACTION_CANCEL reset it.
        pushToTestGRTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                longPressGestureRecognizer(view, motionEvent.getAction());
                return true;
            }
        };
        // Treats a long click as a fresh press, restarting the fill.
        pushToTestGRLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressGestureRecognizer(view, MotionEvent.ACTION_DOWN);
                return false;
            }
        };

        footerView.addView(pushToTestProgressBarView);
        // Brings the bar in front of the footer's inflated children so the fill overlays them.
        footerView.bringChildToFront(pushToTestProgressBarView);


    }
    /**
     * Every call starts from a common baseline: tap-to-cancel on, center image enabled-off and
     * unfiltered, hold bar reset, and the right button's hold listeners removed. The switch then
     * sets per-mode visibility and texts. Click listeners on the left button and center image are
     * only replaced, never removed, when the mode changes.
     */
    void updateView(){
        enableTapToCancel = true;

        centerImageView.setEnabled(false);
        centerImageView.setColorFilter(Color.TRANSPARENT);
        centerImageView.setVisibility(VISIBLE);
        // resetView
        resetTestAnimationView();
        // Only text mode re-adds these, so holds do nothing in the other modes.
        rightButton.setOnTouchListener(null);
        rightButton.setOnLongClickListener(null);

        switch (actionType) {
            case text:
                // update view
                // show views
                sliderBar.setVisibility(INVISIBLE);
                tipLabel.setVisibility(INVISIBLE);
                centerImageView.setVisibility(VISIBLE);
                centerImageView.setImageResource(getAccessoryImage());
                leftSliderImage.setVisibility(INVISIBLE);
                rightSliderImage.setVisibility(INVISIBLE);
                leftButton.setVisibility(VISIBLE);
                leftButton.setText(R.string.CANCEL);
                leftButton.setOnClickListener(performCancelAction);
                rightButton.setVisibility(VISIBLE);
                rightButton.setText(R.string.BEGIN_TEST);
                rightButton.setOnTouchListener(pushToTestGRTouchListener);
                rightButton.setOnLongClickListener(pushToTestGRLongClickListener);

                // Overrides the VISIBLE set above, so text mode ends with no center image.
                centerImageView.setVisibility(GONE);
                // Starts at unknown, so a missing accessory or missing type takes the default
                // branch.
                OneLinkAccessoryType accessoryType = OneLinkAccessoryType.unknown;
                OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();

                if ( accessory != null && accessory.mAccessoryType != null ){
                    accessoryType = accessory.mAccessoryType;
                }
                switch (accessoryType) {
                    // Prime accessories get their own body text; the title is the same in both
                    // branches.
                    case prime:
                        viewHeaderTitle.setText(R.string.TEST_ALARM);
                        viewHeaderBody.setText(R.string.PRESS_HOLD_TEST_ALARM_PRIME);
                        break;
                    default:
                        viewHeaderTitle.setText(R.string.TEST_ALARM);
                        viewHeaderBody.setText(R.string.PRESS_HOLD_TEST_ALARM);
                }
                break;
            case slider:
                leftSliderImage.setVisibility(VISIBLE);
                rightSliderImage.setVisibility(VISIBLE);
                sliderBar.setVisibility(VISIBLE);
                tipLabel.setVisibility(INVISIBLE);
                centerImageView.setVisibility(VISIBLE);
                centerImageView.setImageResource(getAccessoryImage());
                leftSliderImage.setImageResource(R.drawable.sunshine);
                rightSliderImage.setImageResource(R.drawable.sunshine);
                leftButton.setVisibility(INVISIBLE);
                rightButton.setVisibility(INVISIBLE);
                accessory = OneLinkDataManager.getInstance().currentAccessory();
                break;
            case success:
                centerImageView.setVisibility(VISIBLE);
                centerImageView.setImageResource(R.drawable.onboarding_success);
                centerImageView.setEnabled(true);
                centerImageView.setOnClickListener(cancelTapGestureRecognizer);

                leftSliderImage.setVisibility(INVISIBLE);
                rightSliderImage.setVisibility(INVISIBLE);
                sliderBar.setVisibility(INVISIBLE);
                tipLabel.setVisibility(INVISIBLE);
                leftButton.setVisibility(VISIBLE);
                leftButton.setText(R.string.OtherAla6Close);
                leftButton.setOnClickListener(performCancelAction);
                rightButton.setVisibility(INVISIBLE);
                viewHeaderTitle.setText(R.string.TEST_COMPLETE);
                viewHeaderBody.setText(R.string.TEST_COMPLETE_ALARM_DESCRIPTION);
                break;
            case testInProgress:
                // The alarm image is tinted red and both buttons are hidden below, so this mode
                // offers no way to cancel.
                enableTapToCancel = false;
                centerImageView.setVisibility(VISIBLE);
                centerImageView.setImageResource(R.drawable.alarm_test);
                centerImageView.setColorFilter(OneLinkColor.oneLinkRed);
                centerImageView.setEnabled(false);

                viewHeaderTitle.setText(R.string.ALARM_TEST);
                viewHeaderBody.setText(R.string.ALARM_TEST_DESCRIPTION);
                // Every branch below sets the tip to this empty text and hides the label.
                String tipString = "";

                accessory = OneLinkDataManager.getInstance().currentAccessory();

                if (accessory != null && accessory.mAccessoryType != null){
                    // As in the text case, a missing type falls through to the generic branch
                    // below.
                    switch (accessory.mAccessoryType) {
                        case prime:
                            tipLabel.setText(tipString);
                            tipLabel.setVisibility(INVISIBLE);
                        break;
                        default:
                            tipLabel.setText(tipString);
                            tipLabel.setVisibility(INVISIBLE);
                    }
                } else {
                    tipLabel.setText(tipString);
                    tipLabel.setVisibility(INVISIBLE);
                }

                leftSliderImage.setVisibility(INVISIBLE);
                rightSliderImage.setVisibility(INVISIBLE);
                sliderBar.setVisibility(INVISIBLE);
                leftButton.setVisibility(INVISIBLE);
                rightButton.setVisibility(INVISIBLE);
                break;
        }
    }
    /**
     * Resets the bar to 0 and then uses the cached brightness if there is one. Otherwise it
     * requests the value asynchronously and applies it when the callback delivers it. In slider
     * mode each setProgress is also reported through sliderValueChanged, so the reset first sends
     * 0.0.
     */
    void setSliderBarValue(OneLinkAccessoryDataModel accessory){
        sliderBar.setProgress(0);
        Object value = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.brightness);
        if (value != null){
            sliderBar.setProgress(Integer.valueOf(value.toString()));
        } else {
            // Try to get the value
            accessory.getCharacteristicValue(OneLinkCharacteristicMapping.brightness, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
                @Override
                public void callback(Object val, Error e) {

                    // A null or non-integer value in the async path is caught and printed, leaving
                    // the bar at 0.
                    try {
                        int value = Integer.valueOf(val.toString());
                        sliderBar.setProgress(value);
                    } catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Switches to testInProgress before running the callback. If no execute callback is set,
     * nothing happens and the view keeps its current mode.
     */
    void performExecutionDetailAction(){
        if ( executeDetailAction != null ){
            setActionType(AccessoryDetailActionType.testInProgress);
            executeDetailAction.callback();
        }
    }

    /**
     * Marks an early-stopped fill. clearAnimation and resetTestAnimationView set it first, so the
     * fill's onAnimationEnd skips the flash and shows the buttons again.
     */
    boolean animationCancelled = false;

    View.OnTouchListener pushToTestGRTouchListener;
    View.OnLongClickListener pushToTestGRLongClickListener;
    /**
     * Other actions, such as ACTION_MOVE, fall through the switch, so moving a finger leaves a
     * running fill alone.
     */
    void longPressGestureRecognizer(View sender, int action){
        Log.d(LOG_TAG, "action = " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams)pushToTestProgressBarView.getLayoutParams();
                        // The right margin shrinks from the footer width to zero, so the bar grows
                        // left to right. For a 400 px footer at interpolatedTime 0.25, the margin
                        // is (1 - 0.25) * 400 = 300 px and the bar covers the left 100 px.
                        layoutParams.setMargins(0,0,(int)((1 - interpolatedTime) * footerView.getMeasuredWidth()),0);
                        pushToTestProgressBarView.setLayoutParams(layoutParams);
                        // Fades the bar in from 0 to 0.8 as it grows.
                        pushToTestProgressBarView.setAlpha((float) (interpolatedTime * 0.8));
                    }
                };
                a.setDuration((long) (pushToTestAnimationTime * 1000)); // in ms
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationStart(Animation animation) {
                        // RESET ANIMATION CANCELLED
                        animationCancelled = false;
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        testAnimationCompleted = !animationCancelled;

                        // After a full hold both buttons hide, so the flash cannot be interrupted
                        // by another press. After a cancelled fill they show again.
                        rightButton.setVisibility(animationCancelled ?  VISIBLE : INVISIBLE);
                        leftButton.setVisibility(animationCancelled ? VISIBLE : INVISIBLE);

                        enableTapToCancel = animationCancelled;

                        if ( testAnimationCompleted ){
                            // The execute callback runs through performExecutionDetailAction once
                            // the flash ends.
                            Log.w(LOG_TAG, "RUN TEST!!!!!!");
                        }
                        if (!animationCancelled) {
                            final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                            final ValueAnimator valueAnimator = new ValueAnimator();
                            // The cast holds because setBackgroundColor installs a ColorDrawable.
                            // The animator runs red to transparent and back for 700 ms per leg,
                            // and two REVERSE repeats make three legs of about 2.1 s that end
                            // transparent.
                            valueAnimator.setIntValues(((ColorDrawable)pushToTestProgressBarView.getBackground()).getColor(), Color.TRANSPARENT);
                            valueAnimator.setEvaluator(argbEvaluator);
                            valueAnimator.setDuration(700);
                            valueAnimator.setRepeatCount(2);
                            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    int color = (int)valueAnimator.getAnimatedValue();
                                    pushToTestProgressBarView.setBackgroundColor(color);
                                }
                            });
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animator) {
                                }

                                @Override public void onAnimationEnd(Animator animator) {
                                    performExecutionDetailAction();
                                }

                                @Override public void onAnimationCancel(Animator animator) {
                                }

                                @Override public void onAnimationRepeat(Animator animator) {
                                }
                            });
                            valueAnimator.start();

                        }
                    }
                });
                // REMOVE ANIMATION FIRST
                animationCancelled = true;
                // Clearing an earlier fill can end it and run its listener. The flag set just
                // above makes that end count as cancelled, and it is lowered again before the new
                // fill starts.
                pushToTestProgressBarView.clearAnimation();
                // THEN START IT
                animationCancelled = false;
                pushToTestProgressBarView.startAnimation(a);

                // start
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // After a completed fill, lifting the finger keeps the full bar in place for the
                // flash.
                if (!testAnimationCompleted) {
                    resetTestAnimationView();
                }

                break;
        }
    }




    /**
     * Returns the clover drawable whatever the accessory is.
     */
    private int getAccessoryImage(){
        OneLinkDataManager.getInstance().currentAccessory();
        return R.drawable.clover;
    }

    /**
     * Empties the bar by making it invisible, footer-sized and pushed right by the full footer
     * width, giving zero visible width. Any running fill is cancelled with animationCancelled set
     * so its end handler restores the buttons instead of flashing. Before measurement the footer
     * sizes are 0, so the first pre-draw calls this again.
     */
    void resetTestAnimationView(){
        rightButton.setEnabled(true);
        testAnimationCompleted = false;
        pushToTestProgressBarView.setAlpha(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(footerView.getMeasuredWidth(), footerView.getMeasuredHeight());
        params.setMargins(0, 0, footerView.getMeasuredWidth(), 0);
        pushToTestProgressBarView.setLayoutParams(params);

        Animation a = pushToTestProgressBarView.getAnimation();
        animationCancelled = true;
        if ( a != null ){
            a.cancel();
        }
        pushToTestProgressBarView.clearAnimation();
        // Restores red because a finished flash leaves the background transparent.
        pushToTestProgressBarView.setBackgroundColor(OneLinkColor.oneLinkRed);
    }




}
