// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// registry serves here: shows an image with a crop frame that the user drags (inside to move, at
// a corner to resize) and gives back the framed part.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final float touchSlop;
    private final float minSize;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int dragCorner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0x88FFFFFF);
        linePaint.setStrokeWidth(density);
        dimPaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.setEmpty();
        requestLayout();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The part of the image inside the frame, at the image's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty() || frame.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((frame.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((frame.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frame.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.setEmpty();
    }

    private void layoutImage() {
        imageRect.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (frame.isEmpty()) {
            float side = Math.min(w, h) * 0.8f;
            frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutImage();
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && (moving || dragCorner >= 0))) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
                canvas.drawLine(frame.left, y, frame.right, y, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                moving = dragCorner < 0 && frame.contains(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return dragCorner >= 0 || moving;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (moving) {
                    dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
                    dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
                    frame.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resize(x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                moving = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
        if (dragCorner == 0 || dragCorner == 3) {
            frame.left = Math.min(x, frame.right - minSize);
        } else {
            frame.right = Math.max(x, frame.left + minSize);
        }
        if (dragCorner == 0 || dragCorner == 1) {
            frame.top = Math.min(y, frame.bottom - minSize);
        } else {
            frame.bottom = Math.max(y, frame.top + minSize);
        }
        frame.intersect(imageRect);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }
}
