/*
 * Puts an activity's screen inside a slide-out menu and moves it between full size and a shrunk,
 * shifted position. The constructor builds two hidden item panels, with the logo at the top of the
 * left one, and a ContentHolder drawn above them. attachToActivity then swaps the window content
 * into that holder. openMenu and closeMenu animate the holder and show or hide the panels.
 * dispatchTouchEvent watches every gesture to turn horizontal swipes into those calls, while
 * ContentHolder turns a tap on the shrunk screen into closeMenu. The state opened and
 * openDirection, shared by all of these, changes at once when a call starts, not when its
 * animation ends.
 */
package com.veltarix.onelink.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;


/**
 * Slide-out menu behind an activity's screen. attachToActivity moves the activity's whole window
 * content into this view and puts this view into the window in its place. Opening the menu shrinks
 * the screen to scaleValue and moves it aside, uncovering the menu items of that side; a tap on
 * the shrunk screen, or a swipe back, closes it again. A horizontal swipe on the screen opens the
 * menu of the side it moves towards, unless swiping for that side is disabled.
 */
public class ResideMenu extends FrameLayout {

    /** Menu on the left; the screen moves right to show it. */
    public static final int DIRECTION_LEFT = 0;
    /** Menu on the right; the screen moves left to show it. */
    public static final int DIRECTION_RIGHT = 1;

    /**
     * The same duration is used for the panel fade, the opening move and the closing move.
     */
    private static final long ANIMATION_DURATION_MS = 250;
    /** Share of the width that the shrunk screen's near edge is moved to. */
    private static final float OPEN_OFFSET = 0.6f;

    public interface OnMenuListener {
        /** The menu was opened. */
        void openMenu();

        /** The menu was closed. */
        void closeMenu();

        /** The logo at the top of the menu was tapped. */
        void logoClick();
    }

    private final ScrollView leftPanel;
    private final ScrollView rightPanel;
    private final LinearLayout leftItems;
    private final LinearLayout rightItems;
    private final ContentHolder contentHolder;

    private OnMenuListener menuListener;
    /**
     * Indexed by DIRECTION_LEFT and DIRECTION_RIGHT, which is why those constants must stay 0 and
     * 1.
     */
    private final boolean[] swipeDisabled = new boolean[2];
    /**
     * Defaults to half size until setScaleValue changes it.
     */
    private float scaleValue = 0.5f;

    private boolean opened = false;
    private int openDirection = DIRECTION_LEFT;

    /**
     * The distance in pixels that a finger must move before the movement counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from a touch-down until a move decides whether the gesture is a horizontal swipe; after
     * that the rest of the gesture goes to the children untouched.
     */
    private boolean trackingSwipe = false;

    public ResideMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // This background shows around the screen while the screen is shrunk.
        setBackgroundColor(OneLinkColor.oneLinkDarkHeader);

        leftItems = newItemList(activity, Gravity.START);
        rightItems = newItemList(activity, Gravity.END);

        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.logo_onelink_tintable);
        logo.setColorFilter(Color.WHITE);
        logo.setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.logoClick();
            }
        });
        // The size is 60 density-independent pixels; on a density of 2 that is 120 pixels, with a
        // 60-pixel gap below.
        int logoSize = (int) (60 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        logoParams.bottomMargin = logoSize / 2;
        // The logo is only in the left list and is added first, so left items added later appear
        // below it.
        leftItems.addView(logo, logoParams);

        leftPanel = newPanel(activity, leftItems);
        rightPanel = newPanel(activity, rightItems);
        // The panels are added before the holder, so the screen draws above them and hides them
        // until it moves aside.
        addView(leftPanel);
        addView(rightPanel);

        contentHolder = new ContentHolder(activity);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static LinearLayout newItemList(Context context, int gravity) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(gravity | Gravity.CENTER_VERTICAL);
        // 24 density-independent pixels of padding on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        return list;
    }

    private static ScrollView newPanel(Context context, LinearLayout items) {
        ScrollView panel = new ScrollView(context);
        // fillViewport stretches the items to the panel's height, so CENTER_VERTICAL can centre a
        // short list.
        panel.setFillViewport(true);
        panel.addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel.setVisibility(GONE);
        return panel;
    }

    /**
     * Moves the activity's window content into this menu and this menu into the window. Call once,
     * after the activity's setContentView.
     */
    public void attachToActivity(Activity activity) {
        // The decor view's first child is the window's content root, which exists only after
        // setContentView.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        contentHolder.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This menu takes the content root's former index 0.
        decorView.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Stops a swipe from opening the menu of the given side (DIRECTION_LEFT or DIRECTION_RIGHT);
     * openMenu still opens it.
     */
    public void setSwipeDirectionDisable(int direction) {
        // Any value other than the two directions makes checkDirection throw
        // IllegalArgumentException.
        swipeDisabled[checkDirection(direction)] = true;
    }

    /**
     * Scale of the screen while the menu is open, for example 0.6 for 60 percent.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Items are appended after those already added to that side.
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        (checkDirection(direction) == DIRECTION_LEFT ? leftItems : rightItems).addView(menuItem);
    }

    /** No view is kept out of the swipe, so there is no list to clear. */
    public void clearIgnoredViewList() {
    }

    /**
     * This may be called while the menu is already open: it then switches side and tells the
     * listener again.
     */
    public void openMenu(int direction) {
        openDirection = checkDirection(direction);
        opened = true;

        ScrollView panel = openDirection == DIRECTION_LEFT ? leftPanel : rightPanel;
        (openDirection == DIRECTION_LEFT ? rightPanel : leftPanel).setVisibility(GONE);
        panel.setVisibility(VISIBLE);
        panel.setAlpha(0f);
        panel.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();

        // The width is 0 before layout, so opening that early scales the screen without moving it.
        float width = getWidth();
        // With the pivot on the edge facing away from the menu, the scaled screen shrinks toward
        // that edge before it is shifted. For example, at width 1080 and scale 0.5 the left menu
        // moves the screen to span 648 to 1188 pixels, and the right menu moves it to span -108 to
        // 432.
        contentHolder.setPivotX(openDirection == DIRECTION_LEFT ? 0 : width);
        contentHolder.setPivotY(getHeight() / 2f);
        float translation = (openDirection == DIRECTION_LEFT ? 1 : -1) * width * OPEN_OFFSET;
        contentHolder.animate()
                .scaleX(scaleValue).scaleY(scaleValue)
                .translationX(translation)
                .setDuration(ANIMATION_DURATION_MS)
                .start();

        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    /**
     * Puts the screen back to full size. Does nothing when the menu is not open.
     */
    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        // Starting a new animation on the holder takes over from any opening animation still
        // running.
        contentHolder.animate()
                .scaleX(1f).scaleY(1f)
                .translationX(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(() -> {
                    // The menu may have been opened again while this ran.
                    if (!opened) {
                        leftPanel.setVisibility(GONE);
                        rightPanel.setVisibility(GONE);
                    }
                })
                .start();

        // The listener hears of the close at once, before the animation ends.
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the holder's scale and shift do not distort
                // the distances.
                downX = ev.getRawX();
                downY = ev.getRawY();
                trackingSwipe = true;
                boolean handled = super.dispatchTouchEvent(ev);
                // Claim the gesture even where no view of the screen takes the touch, or the moves
                // of a swipe that starts there would not come here.
                return handled || trackingSwipe;
            case MotionEvent.ACTION_MOVE:
                if (!trackingSwipe) {
                    break;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Whichever axis passes the slop first decides. With a slop of 24, a move of dx 10
                // and dy 30 is left to the screen, while dx 40 and dy 10 counts as a swipe.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // A vertical drag belongs to the screen.
                    trackingSwipe = false;
                } else if (Math.abs(dx) > touchSlop) {
                    trackingSwipe = false;
                    // When the swipe does not change the menu, because that side is disabled or an
                    // open menu is swiped further, the gesture goes on to the children.
                    if (swipeMovesMenu(dx)) {
                        // The child that got the touch-down receives a cancel, so a press on a
                        // button does not end in a click, and this move is consumed.
                        cancelChildTouch(ev);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens or closes the menu for a horizontal swipe of dx pixels, and tells whether it did.
     */
    private boolean swipeMovesMenu(float dx) {
        if (opened) {
            // The left menu closes on a swipe to the left and the right menu on a swipe to the
            // right; a swipe the other way leaves the menu open.
            boolean backwards = openDirection == DIRECTION_LEFT ? dx < 0 : dx > 0;
            if (backwards) {
                closeMenu();
            }
            return backwards;
        }
        // A swipe to the right uncovers the left menu, and the other way round.
        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
        if (swipeDisabled[direction]) {
            return false;
        }
        openMenu(direction);
        return true;
    }

    private void cancelChildTouch(MotionEvent ev) {
        // A copy is cancelled, so the event given to dispatchTouchEvent is not changed. recycle
        // returns that copy to the event pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private static int checkDirection(int direction) {
        if (direction != DIRECTION_LEFT && direction != DIRECTION_RIGHT) {
            throw new IllegalArgumentException("Unknown menu direction " + direction);
        }
        return direction;
    }

    /**
     * Holds the activity's screen. While the menu is open it keeps touches from the screen, and a
     * tap on it closes the menu.
     */
    private class ContentHolder extends FrameLayout {

        ContentHolder(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the menu is open every touch is taken from the screen's views, so nothing on
            // the shrunk screen reacts.
            return opened || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!opened) {
                return super.onTouchEvent(ev);
            }
            // The menu closes when the finger lifts anywhere on the shrunk screen. Returning true
            // keeps the rest of the gesture coming here.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeMenu();
            }
            return true;
        }
    }
}
