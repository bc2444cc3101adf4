package com.veltarix.onelink.core.helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.utils.MeasureUtils;

/**
 * Draws a circle with a fill and a stroke, and animates the fill colour on demand.
 */
public class AlarmShapeLayer extends View {
    enum AlarmShape{
        circle
    }
    Context mContext;


    int strokeColor;
    int fillColor;
    AlarmShape shape;

    float lineWidth;

    public AlarmShapeLayer(Context context) {
        // Defaults are a transparent fill, a green stroke, a 2dp line and a circle.
        this(context, Color.TRANSPARENT, OneLinkColor.oneLinkGreen, MeasureUtils.getPixelsFromDp(2.0F), AlarmShape.circle);
    }
    public AlarmShapeLayer(Context context,int fillColor){
        this(context,fillColor, OneLinkColor.oneLinkGreen,MeasureUtils.getPixelsFromDp(2.0F),AlarmShape.circle);
    }
    public AlarmShapeLayer(Context context,int fillColor,int strokeColor){
        this(context,fillColor, strokeColor,MeasureUtils.getPixelsFromDp(2.0F),AlarmShape.circle);
    }
    public AlarmShapeLayer(Context context,int fillColor, int strokeColor,float lineWidth){
        this(context,fillColor, strokeColor,lineWidth,AlarmShape.circle);
    }
    public AlarmShapeLayer(Context context,int fillColor, int strokeColor,float lineWidth,AlarmShape shape) {
        super(context);

        mContext = context;

        this.shape = shape;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.lineWidth = lineWidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Create paint object for drawing lines.
        Paint linePaint = new Paint();

        // Set the style of drawing as STROKE. This means draw only the boundary
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        // Set the color of lines
        linePaint.setColor(strokeColor);
        // Set the width of lines
        linePaint.setStrokeWidth(lineWidth);


        Paint fillPaint = new Paint();

        // Set the style of drawing as FILL so that the shape is filled to the edge.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        // Set the default color to be filled in the shape
        fillPaint.setColor(fillColor);
        if (shape == AlarmShape.circle) {
            // Get the smaller side out of height and width so that we can calculate the
            // radius of the circle
            int radius = (Math.min(this.getWidth(), this.getHeight())) / 2
                    - MeasureUtils.getPixelsFromDp(10);
            // Draw the circle using the drawCircle() method.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
                    radius, fillPaint);
            // The stroke is drawn after the fill so the outline stays visible on top of it.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
                    radius, linePaint);
        }
    }

    void startfillAnimation(int color){
        startfillAnimation(color,1.0);
    }
    public void startfillAnimation(int color, double duration){
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        ValueAnimator valueAnimator = new ValueAnimator();
        // Starts from 0, which is transparent black, so the fill fades in from nothing to the
        // target colour.
        valueAnimator.setIntValues(0,color);
        valueAnimator.setEvaluator(argbEvaluator);
        // The duration is in seconds; for example 1.0 becomes 1000 ms.
        valueAnimator.setDuration((long) (duration * 1000));
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // This runs on every frame, and invalidate() makes onDraw pick up the new fill.
                fillColor = (Integer) animator.getAnimatedValue();
                invalidate();
            }

        });
        valueAnimator.start();
    }
    public void clearFill(){
        fillColor = Color.TRANSPARENT;
        invalidate();
    }
}
