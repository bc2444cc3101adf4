/*
 * Shows a dialog that steps through a stack of modal pages, one at a time. Each page is a
 * GeneralModalView built from a GeneralModalViewType and sized 270 by 385 dp. addViewsToModalStack
 * appends pages and shows the first one, moveToNextView fades the current page out and the next
 * one in, and dismissModal empties the stack and closes the dialog. These steps share the views
 * list, currentModalView and the action handler, and each page's continue and cancel callbacks
 * call back into them. Closing a page whose type is not textOnly or viewCancel resets the firmware
 * UI state to none.
 */
package com.veltarix.onelink.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.FirmwareManager;
import com.veltarix.onelink.Views.GeneralModalView;
import com.veltarix.onelink.utils.MeasureUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralModalViewController extends AppCompatDialog {

    /**
     * Sets up a single-page dialog that allows tap-outside dismissal. onCreate builds the page
     * from text and modalType, using textOnly when modalType is null, and continue runs
     * actionHandler when one is given.
     */
    public GeneralModalViewController(@NonNull Context context, String text, ModalActionHandler actionHandler, GeneralModalViewType modalType) {
        super(context);
        mContext = context;
        width = MeasureUtils.getPixelsFromDp(270);
        height = MeasureUtils.getPixelsFromDp(385);

        allowBackgroundTapDismiss = true;
        modalText = text;

        action = actionHandler;
        this.modalType = modalType;
    }

    /**
     * Creates a dialog with no text, so onCreate adds no page and turns background-tap dismissal
     * off whatever allowBackgroundTap says. Pages are then supplied through addViewsToModalStack.
     */
    public GeneralModalViewController(@NonNull Context context, boolean allowBackgroundTap) {
        super(context);
        mContext = context;
        width = MeasureUtils.getPixelsFromDp(270);
        height = MeasureUtils.getPixelsFromDp(385);

        allowBackgroundTapDismiss = allowBackgroundTap;
    }

    public GeneralModalViewController(@NonNull Context context) {
        this(context, false);
    }

    // Controls that appear in a modal dialog style window.
    public enum GeneralModalViewType {
        /**
         * Each type fixes the page's style, and types may share one: firmwareUpToDate,
         * textTitleOnly and textOnly all use OKOnly, and firmwareUpdating, firmwareDownloading and
         * loadingScreen all use noButton.
         */
        firmwareCheck(GeneralModalViewStyle.allUIItemsSingleButton),
        firmwareError(GeneralModalViewStyle.OKCancelWithImage),
        firmwareUpToDate(GeneralModalViewStyle.OKOnly),
        firmwareUpdateSuccess(GeneralModalViewStyle.OKOnlyWithImage),
        firmwareNeeded(GeneralModalViewStyle.OKCancelWithImage),
        firmwareUpdating(GeneralModalViewStyle.noButton),
        firmwareDownloading(GeneralModalViewStyle.noButton),
        testConfirmation(GeneralModalViewStyle.OKOnlyWithImage),
        textTitleOnly(GeneralModalViewStyle.OKOnly),
        textOnly(GeneralModalViewStyle.OKOnly),
        viewCancel(GeneralModalViewStyle.viewCancel),
        errorModalStep(GeneralModalViewStyle.allUIItems),
        loadingScreen(GeneralModalViewStyle.noButton);

        private GeneralModalViewStyle viewStyle = null;
        public GeneralModalViewStyle getStyle() { return viewStyle; }
        GeneralModalViewType(GeneralModalViewStyle style) {
            viewStyle = style;
        }
    }

    public enum GeneralModalViewStyle {
        allUIItems, allUIItemsSingleButton, OKCancelNoImage, OKCancelWithImage, progressBarNoButton, OKOnly, OKOnlyWithImage, viewCancel, noButton
    }

    GeneralModalViewType modalType;
    /**
     * Pixel sizes from 270 and 385 dp, applied to every page's layout params and to the content
     * view each page is added with.
     */
    int width;
    int height;
    RelativeLayout backgroundView;
    Context mContext;
    /**
     * Pages in display order. currentModalView is the one shown, and its position in this list
     * decides which page comes next. dismissModal replaces the list with an empty one.
     */
    private List<GeneralModalView> views = new ArrayList<>();
    GeneralModalView currentModalView;
    boolean hasLayedOutViews = false;
    boolean allowBackgroundTapDismiss = false;

    ModalActionHandler action = null;
    String modalText;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Only a dialog given text builds its own page here. Without text the dialog has no page
        // until addViewsToModalStack is called, and tap-outside dismissal is turned off.
        if (modalText != null) {
            GeneralModalViewType genModalType = GeneralModalViewType.textOnly;

            if (modalType != null) {
                genModalType = modalType;
            }

            List<GeneralModalViewType> views = new ArrayList<>();
            views.add(genModalType);
            addViewsToModalStack(views);

            if (allowBackgroundTapDismiss) {
            }

        } else {
            allowBackgroundTapDismiss = false;
        }
        // A tap outside closes the dialog only where that is allowed; dismissModal is not run then.
        setCanceledOnTouchOutside(allowBackgroundTapDismiss);
    }

    public void addViewsToModalStack(List<GeneralModalViewType> views) {
        addViewsToModalStack(views, false);
    }

    /**
     * Builds one page per type, appends them all to the stack, and shows the first stacked page if
     * none is shown yet. Pages added later wait their turn, and with moveToNext true the dialog
     * fades to the next page at once. If nothing is stacked yet and the list is empty,
     * views.get(0) throws IndexOutOfBoundsException.
     */
    public void addViewsToModalStack(List<GeneralModalViewType> views, boolean moveToNext) {
        // Add views to stack.
        for (GeneralModalViewType viewType : views){
            GeneralModalView view = new GeneralModalView(mContext, viewType, modalText);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(rlp);

            // With an action, continue runs it and then dismisses. Without one, continue only
            // advances to the next page. Cancel always just dismisses.
            if (action != null) {
                view.continueSelected = new ModalActionHandler() {
                    @Override
                    public void callback() {
                        performModalAction();
                    }
                };
            } else {
                view.continueSelected = new ModalActionHandler() {
                    @Override
                    public void callback() {

                        moveToNextView();
                    }
                };
            }

            view.cancel = new ModalActionHandler() {
                @Override
                public void callback() {
                    dismissModal();
                }
            };

            this.views.add(view);
        }

        if (currentModalView == null) {
            // The first entry of the whole stack becomes the shown page, not the first entry of
            // this call's list. setupValues runs before the page is attached.
            currentModalView = this.views.get(0);
            currentModalView.setupValues();
            addContentView(currentModalView, new ViewGroup.LayoutParams(width, height));

            currentModalView.bringToFront();

        }

        if (moveToNext) {
            moveToNextView();
        }
    }


    /**
     * Fades the shown page out over 300 ms, then either swaps in the next page or closes the
     * dialog. For a stack of three pages showing index 1, the check 1 + 1 < 3 holds and index 2 is
     * shown. From index 2 the check 3 < 3 fails and dismissModal runs. The fade starts on the top
     * activity's UI thread, and if LifeCycleManager has no top activity nothing happens.
     */
    public void moveToNextView() {
        // Hide last view.
        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                currentModalView.setAlpha(1 - interpolatedTime);
            }
        };
        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (views.indexOf(currentModalView) + 1 < views.size()) {
                    ((ViewGroup)currentModalView.getParent()).removeView(currentModalView);
                    // Move to next.
                    currentModalView = views.get(views.indexOf(currentModalView) + 1);
                    addContentView(currentModalView, new ViewGroup.LayoutParams(width, height));
                    currentModalView.setupValues();
                    currentModalView.bringToFront();

                    final Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            currentModalView.setAlpha(interpolatedTime);
                        }
                    };

                    a.setDuration(300);
                    // Starts the new page invisible so the fade-in rises from 0 to 1.
                    currentModalView.setAlpha(0);

                    currentModalView.startAnimation(a);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the page is fully shown, its buttons are rewired: continue
                            // advances to the next page and cancel closes the dialog, whatever
                            // handlers the page was given when it was stacked.
                            currentModalView.continueSelected = new ModalActionHandler() {
                                @Override
                                public void callback() {
                                    moveToNextView();
                                }
                            };

                            currentModalView.cancel = new ModalActionHandler() {
                                @Override
                                public void callback() {
                                    dismissModal();
                                }
                            };
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                } else {
                    // Past the last page, the dialog closes.
                    dismissModal();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            topActivity.runOnUiThread(new Runnable() {
                public void run() {
                    currentModalView.startAnimation(a);
                }
            });
        }
    }

    /**
     * Runs the caller's handler first, then closes the dialog whether or not a handler is set.
     */
    void performModalAction(){
        if (action != null) {
            action.callback();
        }

        dismissModal();
    }

    /**
     * Needs a shown page. Its type is read before currentModalView is cleared because the switch
     * below uses it. The stack is emptied, the page is detached from its parent, and the dialog is
     * dismissed last.
     */
    void dismissModal(){
        GeneralModalViewType viewType = currentModalView.type;

        this.views = new ArrayList<>();
        ((ViewGroup)currentModalView.getParent()).removeView(currentModalView);
        currentModalView = null;

        // textOnly and viewCancel pages leave the firmware state alone. Every other type, such as
        // firmwareError, resets it to none.
        switch(viewType) {
            case textOnly:
            case viewCancel:
                break;
            default:
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.none);
                break;
        }

        this.dismiss();
    }
}
