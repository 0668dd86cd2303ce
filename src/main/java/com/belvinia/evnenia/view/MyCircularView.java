/*
 * Draws a ring with a dot and animates it through states held in status: any value other than 1, 2
 * or 3, including the starting 0, shows a filled disc with a centred label. startAnimation sets 1
 * and shrinks the dot from ring size onto the ring, startRotation sets 2 and spins it around the
 * ring without end, and showResult sets 3, stops the spin and grows the dot toward the centre
 * until a result label appears. onDraw sizes the ring from the current width and height on every
 * frame and the animators read those fields, so startAnimation and showResult depend on the view
 * having been drawn once. Animator callbacks only change fields and invalidate; onDraw paints
 * everything with one shared Paint.
 */
package com.belvinia.evnenia.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belvinia.evnenia.R;

/**
 * 开始和结果旋转的圆view
 */

public class MyCircularView extends View {

    // 环形的颜色
    private int ringColor;
    // 球的颜色
    private int dotColor;
    // 环的宽度
    private float strokeWidth;
    // 球的半径
    private float dotRadius;
    // 球在环上的角度（弧度）
    protected double angle = -1;
    // 画笔
    private Paint paint;
    // 当前状态
    private int status;

    // 环的半径
    private float ringRadius;
    // 中心的位置
    private int centerPos;
    // 转动一圈的时间
    private float rotateDuration;

    // 公转动画
    private ValueAnimator rotateAnimator;


    public MyCircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }


    // 终点，球的位置
    private float dotX, dotY;
    // 当前球的半径
    private float currentDotRadius;

    /**
     * Set once the growing dot reaches the centre in showResult; only then does status 3 draw the
     * result label.
     */
    private boolean finished;                       //用于判断检测发送中的文字 是否显示

    private Context context;

    public MyCircularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Software layer so the shadow set with setShadowLayer around the ring is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //初始化默认属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                com.belvinia.evnenia.R.styleable.AccelerateCircularView, defStyleAttr, 0);
        // Defaults are grey, blue, a 1 dp stroke, a 6 dp dot and 3000 ms per turn.
        ringColor = a.getColor(com.belvinia.evnenia.R.styleable.AccelerateCircularView_acv_ringColor, Color.GRAY);
        dotColor = a.getColor(com.belvinia.evnenia.R.styleable.AccelerateCircularView_acv_dotColor, Color.BLUE);
        strokeWidth = a.getDimension(com.belvinia.evnenia.R.styleable.AccelerateCircularView_acv_strokeWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        dotRadius = a.getDimension(com.belvinia.evnenia.R.styleable.AccelerateCircularView_acv_dotRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
                        .getDisplayMetrics()));
        // Read as a float number of milliseconds per turn; startRotation casts it to long.
        rotateDuration = a.getFloat(com.belvinia.evnenia.R.styleable.AccelerateCircularView_acv_rotateDuration, 3000);
        // After recycling, both colours are replaced by one fixed value, so the colour attributes
        // read above do not reach the drawing.
        a.recycle();
        //自定义 颜色
        ringColor = Color.parseColor("#FEAC2B");
        dotColor = Color.parseColor("#FEAC2B");
        paint = new Paint();
    }


    /**
     * 画环上的小球
     *
     * @param canvas
     * @param centerPos
     */
    private void drawDot(Canvas canvas, float centerPos) {
        // Polar placement around the centre, angle in radians with y growing downward; the point
        // is kept in dotX and dotY.
        float x = (float) (ringRadius * Math.cos(angle)) + centerPos;
        float y = (float) (centerPos + ringRadius * Math.sin(angle));
        dotX = x;
        dotY = y;
        canvas.drawCircle(x, y, dotRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //环半径的设置
        centerPos = Math.min(this.getWidth(),
                this.getHeight());
        // The circle fits the shorter side and is centred at (centerPos, centerPos), so in a
        // non-square view it sits in the top-left square.
        centerPos = centerPos / 2;
        // Leaves the dot radius plus 30 px between ring and edge: a 169 px view with a 12 px dot
        // gives centre 84 and ring radius 42.
        ringRadius = centerPos - dotRadius - 30;
        // A stroke wider than the dot sets the margin instead, dropping the 30 px.
        if (dotRadius < strokeWidth / 2) {
            ringRadius = centerPos - strokeWidth / 2;
        }
        //判断动画状态并绘制不同状态的界面布局
        if (status == 3) {
            // Result state: ring plus a dot whose size and position the showResult animator sets.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            canvas.drawCircle(centerPos, centerPos, ringRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(dotColor);
            canvas.drawCircle(dotX, dotY, currentDotRadius, paint);
            if (finished) {

                paint.setColor(Color.WHITE);
                paint.setTextSize(context.getResources().getDimension(R.dimen.font_size_20));
                // Centres the label horizontally, with its baseline 20 px below the centre.
                float startX = centerPos - paint.measureText("发送结果") / 2;
                canvas.drawText("发送结果", startX, centerPos + 20, paint);

            }
            return;
        } else if (status == 2) {
            // Rotating state: the dot is drawn at full dotRadius on the ring at the animated
            // angle.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            // The shadow stays on the shared paint, so later shapes drawn with it carry it too
            // until the idle branch clears it.
            paint.setShadowLayer(20, 0, 0, Color.parseColor("#FEAC2B"));

            canvas.drawCircle(centerPos, centerPos, ringRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(dotColor);
            if (angle == -1 && status == 1) {
                startRotation();
            }
            currentDotRadius = dotRadius;
            drawDot(canvas, centerPos);
        } else if (status == 1) {
            // Shrinking state: the dot is drawn from dotX, dotY and currentDotRadius as the shrink
            // animator last set them.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            paint.setShadowLayer(20, 0, 0, Color.parseColor("#FEAC2B"));
            canvas.drawCircle(centerPos, centerPos, ringRadius, paint);

            paint.setColor(ringColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(dotColor);
            canvas.drawCircle(dotX, dotY, currentDotRadius, paint);
        } else {

            // Idle state: the disc is filled in the dot colour over the ring, then a white label
            // goes on top.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            paint.setShadowLayer(20, 0, 0, Color.parseColor("#FEAC2B"));
            canvas.drawCircle(centerPos, centerPos, ringRadius, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(dotColor);
            canvas.drawCircle(centerPos, centerPos, ringRadius, paint);

            paint.setColor(Color.WHITE);
            // Cleared before the text so the label has no glow.
            paint.clearShadowLayer();
            paint.setTextSize(context.getResources().getDimension(R.dimen.font_size_20));
            float startX = centerPos - paint.measureText("开始检测") / 2;
            canvas.drawText("开始检测", startX, centerPos + 20, paint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // 169 px is used when the parent does not fix a size; under AT_MOST the height follows the
        // width, e.g. width 169 and a 300 px limit give 169 × 169.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(169, widthSize);
        } else {
            width = 169;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(width, heightSize);
        } else {
            height = 169;
        }
        setMeasuredDimension(width, height);

    }

    /**
     * 开始检测：小球从环的大小缩小到原半径，然后开始绕圈
     */
    public void startAnimation() {

        status = 1;
        invalidate();

        // Start and end radii are taken now from the last onDraw; before the first draw ringRadius
        // is still 0.
        final ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(
                ringRadius, dotRadius);
        shrinkAnimator.setDuration(500);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // currentDotRadius runs from ringRadius down to dotRadius over 500 ms at a fixed
                // angle.
                Float offset = (Float) animation.getAnimatedValue();
                currentDotRadius = offset;
                angle = 4.71238898038469;
                dotX = centerPos + (float) (ringRadius * Math.cos(angle));
                // y is shifted by offset - dotRadius, which reaches zero on the last frame, so the
                // dot ends exactly on the ring.
                dotY = (float) (centerPos + ringRadius * Math.sin(angle) - (dotRadius - offset));
                invalidate();
            }

        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation follows only if status is still 1, so a showResult or setStatus during
                // the shrink keeps its own state.
                shrinkAnimator.cancel();
                if (status == 1) startRotation();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        shrinkAnimator.start();
    }

    /**
     * 开始发送时候，绕圈圈的动画
     */
    public void startRotation() {
        status = 2;

        // Cancelling the previous animator keeps a single rotation running even if this is called
        // twice.
        if (rotateAnimator != null) rotateAnimator.cancel();
        // One full turn that starts and ends at 270°, so each repeat joins the last.
        rotateAnimator = ValueAnimator
                .ofFloat(270, 630);
        rotateAnimator.setDuration((long) rotateDuration).setRepeatCount(
                ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Float angleF = (Float) animation.getAnimatedValue();
                // Converted to radians for drawDot.
                angle = angleF * Math.PI / 180.0;
                invalidate();

            }

        });

        // 先加速后减速的插值器
        rotateAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // The curve has zero slope at 0.5 and is steepest at 0 and 1: 0.25 maps to about
                // 0.354, 0.5 to 0.5 and 0.75 to about 0.646, so the dot pauses half way and equal
                // end speeds let repeats join without a jump.
                if (input < 0.5)
                    return (float) Math.sin(input*Math.PI ) / 2.0f;
                else
                    return 1.0f - (float) Math.sin(input *Math.PI) / 2.0f;
            }
        });
        rotateAnimator.start();
    }

    // The infinite rotation would keep running, and keep this view, after the screen is gone.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null) rotateAnimator.cancel();
    }

    // 显示结果
    public void showResult() {
        status = 3;
        // The rotation stops first, so angle keeps its last value while the dot grows.
        if (rotateAnimator != null) rotateAnimator.cancel();
        // The dot starts dotRadius inside the ring at that angle.
        float l = ringRadius - dotRadius;
        dotX = centerPos + (float) (l * Math.cos(angle));
        dotY = (float) (centerPos + l * Math.sin(angle));
        invalidate();
        // offset runs from dotRadius to ringRadius - 17, currentDotRadius adds dotRadius again,
        // and the centre distance r = ringRadius - currentDotRadius shrinks as the dot grows; with
        // ring 42 and dot 12, radius 24 to 37 and r 18 to 5.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(dotRadius, ringRadius - 17);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float offset = (Float) animation.getAnimatedValue();
                currentDotRadius = dotRadius + offset;
                float r = ringRadius - currentDotRadius;
                dotX = centerPos + (float) (r * Math.cos(angle));
                dotY = (float) (centerPos + r * Math.sin(angle));

                // Either coordinate past the centre ends the movement: the dot is pinned to the
                // centre and the label is switched on.
                if (dotY > centerPos || dotX > centerPos) {
                    dotY = centerPos;
                    dotX = centerPos;
                    finished = true;
                }
                invalidate();
            }
        });
        valueAnimator.start();

        invalidate();
    }


    public int getStatus() {
        return status;
    }

    /**
     * Does not redraw; the matching branch in onDraw shows at the next invalidate.
     */
    public void setStatus(int status) {
        this.status = status;
    }

}
