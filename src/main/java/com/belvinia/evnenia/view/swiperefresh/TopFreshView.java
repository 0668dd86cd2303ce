/*
 * Draws a semi-transparent dark grey circle of radius 40 in the centre of the view. It also stores
 * values set by callers, such as a start Y, a point Y and a wave height.
 */
package com.belvinia.evnenia.view.swiperefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TopFreshView extends View {

    private Paint paint;
    int startY = 0;
    private int waveHeight;
    int yPoint = 0;
    public int getyPoint() {
        return yPoint;
    }


    public TopFreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TopFreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.argb(150, 43, 43, 43));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centred on the measured size, so the circle follows whatever height `setWaveHeight`
        // produces.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, 40, paint);
    }

    public void setStartY(int y) {
        startY = y;
    }


    /**
     * Raising the minimum height lets the view grow, and `postInvalidate` queues a redraw.
     */
    public void setWaveHeight(int height) {
        waveHeight = height;
        setMinimumHeight(height);
        postInvalidate();
    }

    public void setyPoint(int yPoint) {
        this.yPoint = yPoint;
    }
}
