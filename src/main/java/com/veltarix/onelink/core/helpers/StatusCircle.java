package com.veltarix.onelink.core.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryIssueState;
import com.veltarix.onelink.utils.MeasureUtils;

/****************************************************************************
 * Purpose: A "dot" that can be added to the various maps.  It's color
 *          reflects the issues state of the device.  Yellow / blue / red if the
 *          device needs attention, green if it is OK.
 * Use: The view keeps track of it's own color, size and position changing
 *      itself as needed based on the parameters passed in here
 ****************************************************************************/

public class StatusCircle extends View {

    // Drawing Vars
    Point center;
    float lineWidth, borderWidth;
    int strokeColor, fillColor;


    // Class properties
    AccessoryIssueState accessoryState = AccessoryIssueState.normal;
    boolean isDashboard = false;
    boolean isBackground = false;
    boolean isHistoryCell = false;
    Context mContext;

    // MARK: - Initialization Functions

    /**
     * @param x             x coordinate of the view
     * @param y             Y Coordinate of the view
     * @param fillColor     Color to fill the inside of the circle with
     * @param strokeColor   Color to use as the border color around the circle
     * @param lineWidth     Width of the border around the circle
     * @param initialState  State to set the encompassing AccessoryState variable to upon creation.
     * @param isBackground  Draw as a white background circle
     * @param isDashboard   Circle is shown on the dashboard
     * @param isHistoryCell Circle is shown in a history cell
     */
    public StatusCircle(Context context, float x, float y, int fillColor, int strokeColor,
                        float lineWidth, AccessoryIssueState initialState,
                        boolean isBackground, boolean isDashboard, boolean isHistoryCell) {
        super(context);
        mContext = context;
        center = new Point(x, y);
        this.isBackground = isBackground;
        this.isDashboard = isDashboard;
        this.isHistoryCell = isHistoryCell;
        accessoryState = initialState;

        // Background circles get white fill and stroke whatever colors were passed. A history cell
        // uses plain white instead of the app's white.
        if (isBackground) {
            borderWidth = 0;
            this.lineWidth = 0;
            this.strokeColor = isHistoryCell ? Color.WHITE : OneLinkColor.oneLinkWhite;
            this.fillColor = isHistoryCell ? Color.WHITE : OneLinkColor.oneLinkWhite;
        } else {
            this.strokeColor = strokeColor;
            this.fillColor = fillColor;
        }

        // Overwrites the zero set above, so background circles still use the passed line width.
        this.lineWidth = lineWidth;
    }


    public StatusCircle(Context context) {
        super(context);
        mContext = context;
    }

    public StatusCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * @param x
     * @param y
     */
    public StatusCircle(Context context, float x, float y) {
        // Default circle: transparent fill, green 2dp border, normal state.
        this(context, x, y, Color.TRANSPARENT, OneLinkColor.oneLinkGreen,
                MeasureUtils.getPixelsFromDp(2.0F),
                AccessoryIssueState.normal,
                false, false, false);
    }

    public StatusCircle(Context context, float x, float y, int fillColor) {
        this(context, x, y, fillColor, OneLinkColor.oneLinkGreen,
                MeasureUtils.getPixelsFromDp(2.0F),
                AccessoryIssueState.normal,
                false, false, false);

    }

    public StatusCircle(Context context, float x, float y, boolean isBackground) {
        this(context, x, y, Color.TRANSPARENT, OneLinkColor.oneLinkGreen,
                MeasureUtils.getPixelsFromDp(2.0F),
                AccessoryIssueState.normal,
                isBackground, false, false);

    }

    public StatusCircle(Context context, float x, float y, boolean isBackground, boolean isDashboard) {
        this(context, x, y, Color.TRANSPARENT, OneLinkColor.oneLinkGreen,
                MeasureUtils.getPixelsFromDp(2.0F),
                AccessoryIssueState.normal,
                isBackground, isDashboard, false);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // re-configure paint as strokeColor or lineWidth may get updated
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(lineWidth);

        // configure paint for fillColor
        Paint fillPint = new Paint();
        fillPint.setStyle(Paint.Style.FILL);
        fillPint.setAntiAlias(true);
        fillPint.setColor(fillColor);

        // Fill is drawn first so the border stays visible on top of it.
        canvas.drawCircle(center.x,
                center.y,
                getCircleSize() / 2,
                fillPint
        );

        canvas.drawCircle(center.x,
                center.y,
                getCircleSize() / 2,
                strokePaint
        );
    }

    // MARK: - API

    public void updatePosition(float x, float y) {
        center = new Point(x, y);
        scaleShape();
        invalidate();
    }

    public void updateState(AccessoryIssueState state) {
        updateState(null, state);
    }

    public void updateState(Context context, AccessoryIssueState state) {
        // Repeating the same state returns before any color change or redraw.
        if (this.accessoryState == state) {
            return;
        }

        // Toggle out the new state and rescale the shape
        this.accessoryState = state;
        scaleShape();

        // Only the stroke changes with state; the fill keeps its constructed color.
        if (!isBackground) {
            // Determine new color to draw shape
            switch (state) {
                case normal:
                    this.strokeColor = OneLinkColor.oneLinkGreen;
                    break;
                case minorIssue:
                    this.strokeColor = OneLinkColor.oneLinkYellow;
                    break;
                case minorIssueBlue:
                    this.strokeColor = OneLinkColor.oneLinkLowTemperature;
                    break;
                case criticalIssue:
                    // Critical issues on the dashboard draw white rather than red.
                    this.strokeColor = isDashboard ? OneLinkColor.oneLinkWhite : OneLinkColor.oneLinkRed;
                    break;
                // Other states keep the previous stroke color.
                default:
                    break;
            }
        } else {
            this.strokeColor = isHistoryCell ? Color.WHITE : OneLinkColor.oneLinkWhite;
        }
        invalidate();
    }

    //MARK: - Shape Drawing

    float getCircleSize() {
        // Set default based on view it is presented in
        float circleSize = MeasureUtils.getPixelsFromDp(10.0F);

        // 21pt for NON-dashboard critical issues
        if (!isDashboard) {
            switch (accessoryState) {
                case minorIssue:
                case minorIssueBlue:
                    circleSize = MeasureUtils.getPixelsFromDp(15.0F);
                    break;
                case criticalIssue:
                    circleSize = MeasureUtils.getPixelsFromDp(21.0F);
                    break;
            }

            // Enlarge background circles
            if (isBackground) {circleSize += MeasureUtils.getPixelsFromDp(6);}
        }

        return circleSize;
    }

    void scaleShape() {
    }

    class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
