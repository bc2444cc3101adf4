/*
 * Full-screen overlay with a spinning circle image and a text label, inflated from a layout into
 * this RelativeLayout. fadeIn raises alpha over 500 ms and starts a chain of half-turn rotations
 * that keeps restarting itself while loopAnimation is true. fadeOutWithCompletion lowers alpha
 * over 500 ms and clears loopAnimation, so the chain stops after its current half turn. It then
 * runs the given callback once the fade ends.
 */
package com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarix.onelink.R;

public class SpinnerUtilityView extends RelativeLayout {
    /**
     * Time scale in seconds for the rotations; startAnimating uses three times this value, so each
     * half turn lasts 1.5 s.
     */
    private static final double ANIMATION_SPEED = .5;

    public TextView spinnerTextLabel;
    private ImageView circleImageView;

    /**
     * Angle where the next half turn starts; it steps 0, 180, 0, so each rotation begins where the
     * last one ended.
     */
    private float startDegree = 0;
    private boolean loopAnimation = false;

    Context mContext;

    public SpinnerUtilityView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.spinner_utility_view, this, true);

            circleImageView = view.findViewById(R.id.circleImageView);
            spinnerTextLabel = view.findViewById(R.id.spinnerTextLabel);
        }
    }

    void loadSpinnerView() {
        setAlpha(0.f);
    }

    public void fadeIn() {
        loopAnimation = true;

        // Alpha never drops below its starting value: from 0 it ramps to 0.97, and from 0.5 it
        // holds at 0.5 until 0.97 times the progress passes it.
        final float currentAlpha = getAlpha();
        Animation fadeInAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setAlpha(Math.max((float) (.97 * interpolatedTime), currentAlpha));
            }
        };
        fadeInAnimation.setDuration(500);

        startAnimation(fadeInAnimation);

        startAnimating();
    }

    public void fadeOutWithCompletion(final SpinnerAfterAction action) {
        loopAnimation = false;

        final float currentAlpha = getAlpha();
        Animation fadeOutAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Alpha never rises above its starting value and falls to 0 by the end; from 0.3
                // it holds until 0.97 times the remaining progress drops below 0.3.
                setAlpha(Math.min((float) (.97 * (1 - interpolatedTime)), currentAlpha));
            }
        };
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null action is allowed and is simply skipped.
                if (action != null) {
                    action.execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(fadeOutAnimation);
    }

    private void startAnimating() {
        rotateView(circleImageView, ANIMATION_SPEED * 3);
    }

    private void rotateView(ImageView targetView) {
        rotateView(targetView, ANIMATION_SPEED * 2);
    }

    private void rotateView(final ImageView targetView, final double duration) {
        // The pivot is the view's centre, and each call turns the view 180 degrees on from
        // startDegree.
        final RotateAnimation animation = new RotateAnimation(startDegree, startDegree + 180.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // startDegree wraps to 0 when it reaches 360, so it is only ever 0 or 180.
        startDegree += 180.f;
        if (startDegree >= 360.f) {
            startDegree = 0;
        }

        // The duration is given in seconds, so 1.5 becomes 1500 ms.
        animation.setDuration((long) (1000 * duration));
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each half turn starts the next one from its end listener; once
                // fadeOutWithCompletion clears loopAnimation, the chain ends after the turn that
                // is running.
                if (loopAnimation) {
                    rotateView(targetView, duration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);

        targetView.startAnimation(animation);
    }
}
