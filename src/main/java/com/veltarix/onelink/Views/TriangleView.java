/*
 * Draws a solid white triangle on a transparent background. Its apex sits at the top centre, and
 * its base runs from 3dp in from each side, 10dp above the bottom edge.
 */
package com.veltarix.onelink.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.veltarix.onelink.utils.MeasureUtils;

public class TriangleView extends View {
    public TriangleView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x1 = 0;
        int x2 = 0;
        // Despite their names, y1 holds the view width and y2 its height, while x1 and x2 are zero
        // offsets. For a 100px wide, 50px high view at density 1, the points are (3,40), (97,40)
        // and (50,0).
        int y1 = this.getWidth();
        int y2 = this.getHeight();
        Paint paint = new Paint();
        paint.setStrokeWidth(MeasureUtils.getPixelsFromDp(1));
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(MeasureUtils.getPixelsFromDp(3) + x1, y2 - MeasureUtils.getPixelsFromDp(10));
        path.lineTo(y1 - MeasureUtils.getPixelsFromDp(3), y2 - MeasureUtils.getPixelsFromDp(10));
        path.lineTo((float) (y1 / 2.0), x2);
        path.lineTo(MeasureUtils.getPixelsFromDp(3) + x1, y2 - MeasureUtils.getPixelsFromDp(10));
        path.close();

        canvas.drawPath(path, paint);
    }
}
