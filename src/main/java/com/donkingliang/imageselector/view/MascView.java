/*
 * A view that shows a bitmap fitted to its measured size and lets a finger paint strokes filled
 * with a repeating mask image into a separate stroke bitmap. onMeasure runs computeLayout to
 * derive the fitted size, scale and offsets, sizes the view to the fitted image, and rebuilds the
 * stroke bitmap while keeping earlier strokes. Touch events build a smoothed Path. onDraw draws
 * that path into strokeBitmap on every frame, and touchUp commits it. exportBitmap merges the
 * source image and the strokes at the source bitmap's size. setBitmap must come before the first
 * measure.
 */
package com.donkingliang.imageselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.donkingliang.imageselector.R;

import com.belvinia.evnenia.util.UiUtils;

/**
 * 涂抹遮罩
 */
public class MascView extends View {

    /**
     * Used for both live and committed strokes; its shader, xfermode and width decide what every
     * stroke paints.
     */
    private Paint paint;
    private Bitmap strokeBitmap;// 画笔笔迹
    /**
     * Draws into strokeBitmap and is replaced whenever onMeasure rebuilds that bitmap.
     */
    private Canvas canvas;

    private Path path;
    private float lastX, lastY;
    /**
     * In the enlarge case computeLayout replaces it with a copy scaled to the view; in the shrink
     * case it stays full size and onDraw scales the canvas instead.
     */
    private Bitmap sourceBitmap;
    private Context context;

    public int viewWidth;// 视图控件宽度
    public int viewHeight;// 视图控件高度

    public int bitmapWidth;// 原始图片宽度
    public int bitmapHeight;// 原始图片高度

    private int fitWidth;//外切矩形宽度
    private int fitHeight;//外切矩形高度
    public int scaledWidth;//拉伸后图片宽度
    public int scaledHeight;//拉伸后图片高度

    /**
     * Set only in the shrink branch of computeLayout; onDraw scales only when it is positive, and
     * exportBitmap only when it is nonzero.
     */
    private float scale;//缩放倍数
    private float offsetX;//偏移量
    private float offsetY;//偏移量
    private Bitmap backBitmap;
    private Bitmap previewBitmap;

    /**
     * 这个是系统在 XML 里的渲染控件会要用到
     *
     * @param context
     * @param attrs
     */
    public MascView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MascView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 这里进行 View 的初始化
     *
     * @param context
     */
    private void init(Context context) {
        //硬件加速可能导致Xfermode无法应用
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        paint = new Paint();
        // Mask 1 is the default pattern and matches the activity's initial selection.
        Bitmap masc = BitmapFactory.decodeResource(getResources(), R.drawable.masc_img1);
        // REPEAT tiles the mask image over the whole stroke bitmap, so a stroke shows the part of
        // the pattern under it.
        BitmapShader mBitmapShader = new BitmapShader(masc, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(mBitmapShader);
        paint.setAntiAlias(true);//设置画笔的锯齿效果。 true是去除
        paint.setDither(true);//设置是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
        paint.setStyle(Paint.Style.STROKE);//设置画笔样式，为描边，圆形颜色是空心的
        paint.setStrokeJoin(Paint.Join.ROUND);//设置绘制时各图形的结合方式，如平滑效果等，画笔样式及宽度
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(UiUtils.dpToPx(context, 18.0F));
        // SRC replaces stroke pixels instead of blending, so painting over an earlier stroke with
        // another mask overwrites that stroke.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(xfermode);
        path = new Path();
    }

    /**
     * 针对Fitxy模式的放缩图片方案，适配比例宽度无限制，高度被压缩的视图显示
     */
    private void computeLayout() {
        // Without a source bitmap every size stays as it was.
        if (sourceBitmap == null) return;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        // onMeasure replaces this source-sized bitmap right after this call.
        strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        float widthRatio = bitmapWidth * 1f / viewWidth;
        float heightRatio = bitmapHeight * 1f / viewHeight;
        // Both ratios at most 1 means the image fits inside the view and is enlarged. Example:
        // 400x300 in a 1000x800 view gives ratios 0.4 and 0.375, so the width is locked, giving
        // 1000x750 and offsetY 25.
        if (widthRatio <= 1f && heightRatio <= 1f) {
            if (widthRatio < heightRatio) {//锁定高度，计算保持宽高比的宽度
                scaledHeight = viewHeight;
                scaledWidth = (scaledHeight * bitmapWidth) / bitmapHeight;
            } else {//锁定宽度，计算保持宽高比的高度
                scaledWidth = viewWidth;
                scaledHeight = (scaledWidth * bitmapHeight) / bitmapWidth;
            }
            //对原始图片尺寸进行拉伸使它可以填满View
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
            //因为使用居中显示，水平和垂直偏移量一定是其中一个为0
            offsetX = (viewWidth - scaledWidth) / 2f;
            offsetY = (viewHeight - scaledHeight) / 2f;
        } else {//只有当原始图片的尺寸大于View的尺寸时才需要进行外切，
            // Shrink case: the larger ratio decides which edge fills the view. Example: 2000x1000
            // in 1000x800 gives ratios 2 and 1.25, so scale is 0.5, the fitted size is 1000x500
            // and offsetY is 150.
            if (widthRatio > heightRatio) {
                scale = 1 / widthRatio;//锁定宽度
                fitWidth = viewWidth;
                fitHeight = (int) (bitmapHeight * scale);
            } else {
                scale = 1 / heightRatio;//锁定高度
                fitWidth = (int) (bitmapWidth * scale);
                fitHeight = viewHeight;
            }
            // The source bitmap is not resized in this branch; onDraw applies scale to the canvas.
            scaledWidth = fitWidth;
            scaledHeight = fitHeight;
            offsetX = (viewWidth - scaledWidth) / 2f;
            offsetY = (viewHeight - scaledHeight) / 2f;
        }
    }

    private void touchMove(float x, float y) {
        // Moves under 4 px on both axes are ignored and leave lastX and lastY unchanged.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        //判断手指移动距离有没有超过临界值
        if (dx >= 4.0f || dy >= 4.0f) {
            // The previous point is the control point and the midpoint is the end, so successive
            // segments join smoothly.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);//传入的4个参数就能够确定一条贝塞尔曲线
            lastX = x;
            lastY = y;
        }
    }

    // 手指接触屏幕的时候回调
    private void touchDown(float x, float y) {
        // Starts a fresh path; touchUp has already committed the previous stroke.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    //手指离开屏幕的时候回调
    private void touchUp() {
        // Extends the path to the last accepted point, commits it into strokeBitmap with the
        // current paint, then clears it so onDraw stops drawing it live.
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        path.reset();
    }

    public void setBitmap(Bitmap sourceBitmap) {
        // Must be set before the first measure, when computeLayout reads it.
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * 设置遮罩
     *
     * @param maskResource
     */
    public void setMaskResource(int maskResource) {
        // Also restores SRC mode, so choosing a mask ends erase mode.
        Bitmap masc = BitmapFactory.decodeResource(getResources(), maskResource);
        BitmapShader mBitmapShader = new BitmapShader(masc, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(mBitmapShader);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(xfermode);
        invalidate();
    }

    /**
     * 擦除
     */
    public void eraseMode() {
        // CLEAR turns stroke pixels under the path transparent, so only strokeBitmap loses paint
        // and the source image is untouched.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);
        invalidate();
    }

    /**
     * 设置笔的大小
     *
     * @param paintSize
     */
    public void setPaintSize(int paintSize) {
        // Pixels; this affects paths drawn from now on, not strokes already committed.
        paint.setStrokeWidth(paintSize);
    }

    /**
     * 将ScaleType.FIT_XY模式的图像还原为原尺寸的图像
     *
     * @return Bitmap
     */
    public Bitmap exportBitmap() {
        // 为当期视图创建位图对象
        Bitmap viewBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // 创建画布，关联到视图对象
        Canvas canvas = new Canvas(viewBitmap);
        // The source is drawn at its stored size: full size in the shrink case, view size in the
        // enlarge case.
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // 为痕迹创建变换矩阵对象
        Matrix m = new Matrix();
        // Scaling by 1/scale maps view-sized strokes onto the full-size source, so 1000x500
        // strokes with scale 0.5 become 2000x1000. When scale is 0 the strokes already match the
        // enlarged source.
        if (scale != 0) {
            m.postScale(1 / scale, 1 / scale);
        }
        //根据变换矩阵生成原图大小的痕迹图的位图对象
        Bitmap bitmap = Bitmap.createBitmap(strokeBitmap, 0, 0, strokeBitmap.getWidth() == 0 ? scaledWidth : strokeBitmap.getWidth(),
                strokeBitmap.getHeight() == 0 ? scaledHeight : strokeBitmap.getHeight(), m, true);
        // 绘制位图
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return viewBitmap;
    }

    /**
     * 当 View 绘制到 Canvas 上时，会调用onDraw方法
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Only the shrink case draws the full-size source through the scale; an enlarged source is
        // drawn 1:1.
        if (scale > 0) {
            canvas.scale(scale, scale);// 先缩放画布
        }
        canvas.drawBitmap(sourceBitmap, 0, 0, null);//画视图预览图位图
        canvas.restore();
        // 绘制到画布
        this.canvas.drawBitmap(backBitmap,
                new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight()),
                new Rect(0, 0, viewWidth, viewHeight), null);
        // 画痕迹路径
        this.canvas.drawPath(path, paint);
        // 画痕迹位图
        canvas.drawBitmap(strokeBitmap, 0, 0, null);//将笔迹覆盖到视图位图上
    }

    /**
     * measure 方法，这是 View 的 “三大流程（measure、layout、draw）” 之一
     * <p>
     * 该方法就是确定 View 自己大小的方法
     * 如果改写 View 的 onMeasure 方法，要注意考虑 wrap_content 这个属性，
     * 否则会导致 wrap_content 不适用当前重写的 View
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //控件的默认宽高
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Kept before computeLayout replaces strokeBitmap, so the copy below can still reach the
        // old strokes.
        Bitmap strokes = strokeBitmap;
        //根据控件的大小以及图片的大小，计算缩放后的尺寸
        computeLayout();
        //设置控件最终显示的大小
        setMeasuredDimension(this.scaledWidth, this.scaledHeight);
        // Every measure pass recreates these bitmaps; the strokes painted so far are copied over.
        strokeBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // Copied at 0,0 without scaling, so if the new size is smaller, strokes past its edges are
        // cut off.
        if (strokes != null) new Canvas(strokeBitmap).drawBitmap(strokes, 0, 0, null);
        // onDraw copies backBitmap into the stroke canvas, scaled from previewBitmap's size to the
        // view size.
        backBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // Strokes go to strokeBitmap, never into the source image, so erasing removes strokes only.
        canvas = new Canvas(strokeBitmap);
        previewBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * 响应触屏事件的方法
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are relative to the view, matching strokeBitmap, which has the view's
        // measured size.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://触屏
                touchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE://划动
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP://触屏松开
                touchUp();
                invalidate();
                break;
        }
        // Returning true claims the whole gesture so that the MOVE and UP events reach this view.
        return true;
    }

}
