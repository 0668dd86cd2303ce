/*
 * Shows images through a custom crop: bitmaps and drawables both end up in setImageBitmap, which
 * keeps the untouched input as originalBitmap and gives the ImageView a BitmapDrawable of what
 * ImageUtil.toRoundSquareBitmap returns. Each constructor sets the crop scale type and a paint.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvinia.evnenia.util.ImageUtil;

/**
 * 圆形ImageView
 **/
public class CircleImageView extends AppCompatImageView {
    private Paint paint = null;
    private Bitmap displayBitmap = null;
    /**
     * Returned by getOriginalImageBitmap so callers can get the bitmap as it was before the
     * round-square conversion.
     */
    private Bitmap originalBitmap;//原始bitmap

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        setScaleType(ScaleType.CENTER_CROP);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
    }

    public Bitmap getOriginalImageBitmap(){
        return originalBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        originalBitmap = bm;
        Bitmap b = ImageUtil.toRoundSquareBitmap(bm);
        displayBitmap = b;
        // Calls super.setImageDrawable, not this class's override, because the override turns the
        // drawable back into a bitmap and calls setImageBitmap again, which would recurse without
        // end.
        super.setImageDrawable(new BitmapDrawable(getResources(), b));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The two fields set here are overwritten by setImageBitmap on the next line, so
        // originalBitmap ends up as the bitmap made from the drawable.
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
        this.displayBitmap = bitmap;
        this.originalBitmap = bitmap;
        setImageBitmap(bitmap);

    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
