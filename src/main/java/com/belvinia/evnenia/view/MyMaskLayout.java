/*
 * A FrameLayout that paints a solid blue rectangle, given through setRect, behind its child views.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MyMaskLayout extends FrameLayout {

    private Rect maskRect;
    private Paint maskPaint;

    public MyMaskLayout(@NonNull  Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MyMaskLayout(@NonNull  Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context){

        maskPaint = new Paint();
        maskPaint.setColor(Color.BLUE);
        maskPaint.setStrokeWidth(4);
        // ViewGroups skip onDraw by default, so the rectangle would otherwise never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(maskRect!= null ){
            // Children are drawn after onDraw, so the rectangle sits beneath them.
            canvas.drawRect(this.maskRect, maskPaint);
        }
        super.onDraw(canvas);
    }

    public void setRect(Rect rect){
        // Stored, not copied; null removes it, and later edits to the same Rect need another
        // invalidate.
        this.maskRect = rect;
        invalidate();
    }
}
