/*
 * Draws a bitmap inside text, centered vertically on its line, and reports font metrics that size
 * the line around the image.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, final Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int textStart, final int textEnd, final float x, final int top, final int y, final int bottom, final Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centers the drawable's height within the line box: top 0, bottom 60 and a drawable 40px
        // high give drawY 10.
        final int drawY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, drawY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        final Drawable b = getDrawable();
        Rect rect = b.getBounds();
        if (fm != null) {
            final Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            final int fontHeight = fmPaint.bottom - fmPaint.top;
            final int drHeight = rect.bottom - rect.top;
            // Places the image's extent around a point shifted up by a quarter of the font height:
            // a 40px image with a 20px font gives ascent -25 and descent 15.
            final int centeredY = drHeight / 2 - fontHeight / 4;
            final int origTopY = -drHeight/ 2 - fontHeight / 4;
            fm.top = origTopY;
            fm.ascent = origTopY;
            fm.bottom = centeredY;
            fm.descent = centeredY;
        }

        // The span's advance width is the drawable's right bound.
        return rect.right;
    }

}
