// Stand-in for SpinKit's Wave (not served here): a still row of five bars of rising height in one
// colour.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class Wave extends ShapeDrawable {

    public Wave() {
        super(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float bar = getWidth() / 5;
                for (int i = 0; i < 5; i++) {
                    canvas.drawRect(i * bar + 1, getHeight() * (4 - i) / 5, (i + 1) * bar - 1, getHeight(), paint);
                }
            }
        });
    }

    public void setColor(int color) {
        getPaint().setColor(color);
        invalidateSelf();
    }
}
