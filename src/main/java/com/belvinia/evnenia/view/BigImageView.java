/*
 * The view always draws with a MATRIX scale type. The fit the caller asked for is kept apart and
 * turned into baseMatrix, while pinch, pan and double tap change only zoomMatrix. applyMatrix
 * combines the two into drawMatrix, pulls the picture back to the centre or the edges, and sets it
 * on the view. Each new drawable, size change or reset rebuilds the base and clears the zoom.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that can be zoomed with two fingers (up to 4x), moved while zoomed and zoomed in or out
 * with a double tap. A single tap, or a fling downwards while not zoomed, tells the
 * OnBackDownListener that the user wants to leave the picture.
 */
public class BigImageView extends AppCompatImageView {

    public interface OnBackDownListener {
        void onBackDown();
    }

    /**
     * Zoom is measured against the fitted picture, so 1 means unzoomed and 4 is four times the
     * fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType requestedScaleType;
    private OnBackDownListener backDownListener;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor may already have called the overridden setScaleType, for example
        // from an XML attribute. That request is kept; otherwise the base class's own type is
        // taken.
        if (requestedScaleType == null) {
            requestedScaleType = super.getScaleType();
        }
        // MATRIX is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                float factor = detector.getScaleFactor();
                // The new zoom is clamped to 1..4 and the factor is recomputed from it. At zoom
                // 3.5, a pinch factor of 1.5 would give 5.25, so 4 is used and the factor becomes
                // about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only while zoomed; returning false leaves an unzoomed drag
                // unhandled.
                if (getZoom() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: a zoomed picture goes back to its fit, and an unzoomed one doubles
                // about the tap point.
                if (getZoom() > 1f) {
                    reset();
                } else {
                    zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (backDownListener != null) {
                    backDownListener.onBackDown();
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Needs a drag down of more than a sixth of the height, e.g. over 200 px in a 1200
                // px view, with a downward speed above the sideways speed; e1 can be null.
                if (getZoom() <= 1f && e1 != null && e2.getY() - e1.getY() > getHeight() / 6f
                        && velocityY > Math.abs(velocityX) && backDownListener != null) {
                    backDownListener.onBackDown();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnBackDownListener(OnBackDownListener listener) {
        backDownListener = listener;
    }

    /** How the picture is fitted when not zoomed (FIT_CENTER, CENTER_CROP, …). */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX and null are ignored, so the stored fit is never replaced by the view's own mode.
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        requestedScaleType = scaleType;
        // scaleDetector is still null while the super constructor runs, before the matrix fields
        // are assigned. So the base matrix is built only after construction has finished.
        if (scaleDetector != null) {
            updateBaseMatrix();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return requestedScaleType;
    }

    /** Back to the unzoomed picture. */
    public void reset() {
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Same guard as in setScaleType: the super constructor may set a drawable before the
        // matrix fields exist.
        if (scaleDetector != null) {
            reset();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (scaleDetector != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, no size or no intrinsic size, the base stays the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale;
            // Example: a 500x500 picture in a 1000x800 area. CENTER gives 1, CENTER_CROP 2 and
            // CENTER_INSIDE 1, while every other type, FIT_CENTER among them, gives 1.6.
            switch (requestedScaleType) {
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_CROP:
                    scale = Math.max(vw / dw, vh / dh);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                    break;
                default:
                    scale = Math.min(vw / dw, vh / dh);
                    break;
            }
            baseMatrix.postScale(scale, scale);
            // FIT_START sits at the top-left, and all other types are centred. With the 1.6 scale
            // above, dx is (1000 - 800) / 2 = 100 and dy is 0.
            float dx = requestedScaleType == ScaleType.FIT_START ? 0 : (vw - dw * scale) / 2f;
            float dy = requestedScaleType == ScaleType.FIT_START ? 0 : (vh - dh * scale) / 2f;
            baseMatrix.postTranslate(dx, dy);
        }
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps a zoomed picture from being moved away from the view's edges. */
    private void applyMatrix() {
        // Base first, then zoom, so zoom and pan work in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            int vw = getWidth();
            int vh = getHeight();
            // A side no larger than the view is centred, and a larger one has any gap at an edge
            // closed. For example, left 50 in a picture 2000 wide gives dx -50.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // clamped position.
            if (getZoom() > 1f && (dx != 0 || dy != 0)) {
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent is asked not to intercept, so panning reaches this view;
        // returning true keeps every event of the gesture here.
        if (getZoom() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
