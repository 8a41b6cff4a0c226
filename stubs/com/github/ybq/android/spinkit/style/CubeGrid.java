// Stand-in for SpinKit's CubeGrid (not served here): a still 3 x 3 grid of squares in one colour.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CubeGrid extends ShapeDrawable {

    public CubeGrid() {
        super(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float side = getWidth() / 3;
                for (int i = 0; i < 9; i++) {
                    canvas.drawRect(i % 3 * side + 1, i / 3 * side + 1, (i % 3 + 1) * side - 1, (i / 3 + 1) * side - 1, paint);
                }
            }
        });
    }

    public void setColor(int color) {
        getPaint().setColor(color);
        invalidateSelf();
    }
}
