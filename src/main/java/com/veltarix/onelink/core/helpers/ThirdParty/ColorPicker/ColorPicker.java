/*
 * Draws two circles of the same radius, a sweep of the hue colors under a white-to-transparent
 * radial gradient, and then a stroked ring at the point of the selected hue and saturation.
 * onSizeChanged derives the center and radius from the padded content area and builds the shaders.
 * onDraw and onTouchEvent do nothing until that radius is positive. selectPoint turns a touch
 * point into hue and saturation, the inverse of the marker position computed in onDraw.
 */
package com.veltarix.onelink.core.helpers.ThirdParty.ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color wheel: the angle around the center is the hue (0 degrees to the right, growing
 * clockwise) and the distance from the center the saturation (white in the center, full color on
 * the rim); the value is always full. Dragging on the wheel reports each color passed through to
 * the delegate's colorWheelDidChangeColor, and lifting the finger reports the final one to
 * colorWheelColorPicked. setColor moves the marker without telling the delegate.
 */
public class ColorPicker extends View {

    /**
     * Red appears at both ends so the sweep closes without a seam where 360 degrees meets 0; with
     * null positions the seven colors are spaced evenly, 60 degrees apart.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    /**
     * May be null; it is checked before each call.
     */
    public ColorPickerDelegate delegate;

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Hue in degrees and saturation from 0 to 1 of the selected color. */
    private float hue = 0;
    /**
     * Both start at 0, which getColor turns into white.
     */
    private float saturation = 0;

    private float centerX;
    private float centerY;
    private float radius;
    private float markerRadius;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and multiplied by the density; at density 2 the marker radius is
        // 20 px and the stroke 6 px.
        markerRadius = 10 * density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * density);
        markerPaint.setColor(Color.DKGRAY);
    }

    /**
     * The selected color; white until a color is set or picked.
     */
    public int getColor() {
        // For example, hue 120 at saturation 1 gives pure green, and saturation 0 gives white
        // whatever the hue.
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    /**
     * Selects the wheel position of the given color. The brightness of the color is ignored, as the
     * wheel shows full brightness only.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        // For a gray, white or black, colorToHSV gives saturation 0, so the marker sits at the
        // center.
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
        // The marker radius is taken off so a marker on the rim stays inside the view. For
        // example, 300 by 200 content with a 20 px marker radius gives a wheel radius of 100 - 20
        // = 80; a view too small gives 0 and no shaders.
        radius = Math.max(0, Math.min(contentWidth, contentHeight) / 2f - markerRadius);
        if (radius > 0) {
            huePaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
            // White in the center fading to transparent at the rim lets the hue show more the
            // farther a point is from the center, in step with saturation = distance / radius.
            saturationPaint.setShader(new RadialGradient(centerX, centerY, radius,
                    Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        double angle = Math.toRadians(hue);
        // Canvas y grows downward, so a positive sine moves the marker down and hue grows
        // clockwise; hue 90 at saturation 0.5 puts it half a radius straight below the center.
        float markerX = centerX + (float) (Math.cos(angle) * saturation * radius);
        float markerY = centerY + (float) (Math.sin(angle) * saturation * radius);
        canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the down event unconsumed, so the rest of that gesture is not
        // sent to this view.
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a surrounding sheet or list from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Down and move both report, so the delegate gets a call for every touch event of
                // a drag.
                selectPoint(event.getX(), event.getY());
                if (delegate != null) {
                    delegate.colorWheelDidChangeColor(getColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
                selectPoint(event.getX(), event.getY());
                if (delegate != null) {
                    delegate.colorWheelColorPicked(getColor());
                }
                return true;
            // Consumed but not reported, so after a cancel the delegate never gets a picked color,
            // while the marker stays where the last move left it.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Selects the color under a point of the view; points past the rim select the rim color in the
     * same direction.
     */
    private void selectPoint(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float distance = (float) Math.hypot(dx, dy);
        // Capped at 1 so a point past the rim selects the rim color; with radius 80, distance 40
        // gives 0.5 and distance 120 gives 1.
        saturation = Math.min(1f, distance / radius);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps that to 0 up
        // to 360, so -90, straight up, becomes 270.
        hue = (degrees + 360f) % 360f;
        invalidate();
    }
}
