/*
 * Draws a pie-style progress disc over the text of a CTTextView. onDraw fills a full circle in the
 * background colour, then draws a wedge from twelve o'clock whose angle comes from progress;
 * setProgress stores the value and requests a redraw.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.belvinia.evnenia.view.customfont.CTTextView;

/**
 * 圆形进度视图
 */
public class CircleProgressView extends CTTextView {

    private Paint paint;
    private RectF bounds;
    private int progressColor = 0x7f2b5fbc;//进度区域颜色
    private int progressBgColor = 0x22000000;//进度环背景区域颜色

    /**
     * setProgress keeps this at 2 or more, so some wedge always shows.
     */
    private int progress = 2;//当前进度
    private int inset = 0;//绘制区域的内边距


    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(inset);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        // The inset is worked out once, on the first draw while it is not positive: width / 10, or
        // 1 when that rounds to zero (width under 10). For w = 200 it is 20, and it stays 20 even
        // if the view is later resized.
        if(inset <= 0 && (inset = w / 10) == 0){
            inset = 1;
        }
        // Only the width is used, so the disc sits in a square: 21..179 on both axes for w = 200.
        bounds.set(inset + 1, inset + 1, w - inset - 1, w - inset - 1);

        paint.setColor(progressBgColor);
        canvas.drawArc(bounds,-90,360,true,paint);

        paint.setColor(progressColor);
        // Uses integer math: progress 50 gives 180 degrees, and the minimum of 2 gives 7.
        int sweepAngle = progress * 360 / 100;
        canvas.drawArc(bounds, -90, sweepAngle, true, paint);
    }

    public void setProgress(int p){
        progress = p<2?2:p;
        postInvalidate();
    }

    /**
     * Does not invalidate, so the new colour shows only on the next draw, for example after
     * setProgress.
     */
    public void setProgressBgColor(int color){
        progressBgColor = color;
    }

    public void setProgressColor(int color){
        progressColor = color;
    }

}
