/*
 * Draws a simpler comment gutter: the node image at the comment's depth, a ring around it, and
 * solid connector lines made with Canvas.drawLine instead of tiled bitmaps. bind sets offsetY, the
 * comment, and a width of one node width per depth level plus padding. onDraw draws the child line
 * when getChildCount is positive, and the parent and horizontal lines when getParentCount is
 * positive; CommentsView.showComment sets both counts. A tap released in the band from the top to
 * twice offsetY goes to the stored listener.
 */
package com.belvinia.evnenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.UiUtils;

/**
 * 画评论的连接线
 */
@SuppressLint("AppCompatCustomView")
public class CommentLineHeaderView extends ImageView {

    Context context;
    Comment comment;
    float offsetY;
    View.OnClickListener clickListener;
    private Paint paint;
    private Bitmap nodeBitmap;
    /**
     * Despite its name, this holds the iconfont_leftarrow image, which is drawn as the expand
     * icon; no connector bitmap is tiled in this class.
     */
    private Bitmap connectorBitmap;
    private boolean showExpandIcon;
    int paddingLeft = 0;
    int paddingRight = 0;

    private int nodeWidth = 0;
    private int nodeHeight = 0;
    Rect touchBounds = new Rect();

    boolean isLastSibling;

    public CommentLineHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommentLineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Draws a solid vertical line in this depth's column, from just below the node to the bottom
     * of the view.
     */
    private void drawChildrenLine(Canvas canvas, int adjustedDptWidth, int bitmapHeight, Paint paint, int depth) {
        int childrenX = depth * adjustedDptWidth + adjustedDptWidth / 2;
        int top = (int) (offsetY - adjustedDptWidth + bitmapHeight);//调整
        int end = getHeight();
        canvas.drawLine(childrenX, top, childrenX, end, paint);
    }

    /**
     * Draws a horizontal segment at y = nodeHeight, from the centre of the parent's column to the
     * left edge of this node's slot. Its position does not follow offsetY.
     */
    private void drawHorizontalLine(Canvas canvas, int adjustedDptWidth, int bitmapHeight, Paint paint, int depth) {
        int hLineStartX = (depth - 1) * adjustedDptWidth + adjustedDptWidth / 2;
        int hLineEndX = depth * adjustedDptWidth;
        int y = bitmapHeight;
        canvas.drawLine(hLineStartX, y, hLineEndX, y, paint);
    }

    /**
     * Draws the parent's column from the top of the view down to nodeHeight, where it meets the
     * start of the horizontal segment.
     */
    private void drawParentLine(Canvas canvas, int adjustedDptWidth, int bitmapHeight, Paint paint, int depth) {
        int parentX = (depth - 1) * adjustedDptWidth + adjustedDptWidth / 2;
        canvas.drawLine(parentX, 0, parentX, bitmapHeight, paint);
    }

    private void init(Context context) {
        paddingLeft = UiUtils.dpToPx(context, 9);
        paddingRight = UiUtils.dpToPx(context, 0);
        setClickable(true);
        setFocusable(true);
        this.context = context;
        paint = new Paint();
    }

    //控制表层的评论view
    public void bind(float offsetY, Comment comment, boolean showExpandIcon) {
        this.offsetY = offsetY;
        this.comment = comment;
        this.showExpandIcon = showExpandIcon;
        if (nodeBitmap == null) {//显示评论那个图标
            setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.replies_pic));//第一次
        }
        nodeWidth = nodeBitmap.getWidth();


        // Uses the same width rule as the dashed header: nodeWidth * (depth + 1) + padding. For
        // example, depth 1 with a 60 px node and 27 px of padding gives 147.
        int dptWidth = nodeWidth * (comment.getDepth() + 1) + paddingLeft + paddingRight;

        setLayoutParams(new LinearLayout.LayoutParams(dptWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        postInvalidate();
        touchBounds.top = 0;

        // Always false here, and no drawing method in this class reads it.
        isLastSibling = false;

        touchBounds.bottom = (int) (offsetY * 2);
        touchBounds.left = 0;
        touchBounds.right = dptWidth;
    }

    // 父节点多就增加缩进
    @Override
    protected void onDraw(Canvas canvas) {

        if (nodeBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.translate(paddingLeft, 0);

        // Decoded once on the first draw and then reused.
        if (connectorBitmap == null) {
            connectorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconfont_leftarrow);
        }
        nodeWidth = nodeBitmap.getWidth();
        nodeHeight = nodeBitmap.getHeight();

        if (comment != null) {
            int depth = comment.getDepth();
            canvas.drawBitmap(nodeBitmap, depth * nodeWidth, offsetY - nodeWidth, paint);

            paint.setColor(getResources().getColor(R.color.cc_dialog_color_backgroud_new_msg_tip));
            paint.setStyle(Paint.Style.STROKE);
            // The paint is not reset afterwards, so the ring and every connector line share this
            // colour, the STROKE style and the 2 px width.
            paint.setStrokeWidth(2);
            canvas.drawCircle(depth * nodeWidth + nodeWidth / 2, offsetY - nodeWidth + nodeHeight / 2, nodeWidth / 2 - 1, paint);

            if (showExpandIcon) {
                canvas.drawBitmap(connectorBitmap, depth * nodeWidth - 18, offsetY - nodeWidth - 18, paint);
            }
            //画子节点的连接线
            if (this.comment.getChildCount() > 0) {
                drawChildrenLine(canvas, nodeWidth, nodeHeight, paint, depth);
            }

            if (this.comment.getParentCount() > 0) {
                drawParentLine(canvas, nodeWidth, nodeHeight, paint, depth);
                drawHorizontalLine(canvas, nodeWidth, nodeHeight, paint, depth);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > touchBounds.left && event.getX() < touchBounds.right &&
                    event.getY() > touchBounds.top && event.getY() < touchBounds.bottom) {
                // Needs a listener from setOnClickListener; it is called only when the finger
                // lifts inside touchBounds.
                clickListener.onClick(this);//点了图标
            }
        }
        return super.onTouchEvent(event);
    }
    //set bitmap 控制评论时表层的评论头像
    public void setBitmap(Bitmap nodeBitmap) {

        // A null argument falls back to the bundled replies_pic. The bitmap is then made round
        // through ImageUtil and scaled to 20 dp wide; if scaling throws, the unscaled bitmap is
        // kept.
        if (nodeBitmap == null) {
            nodeBitmap = ImageUtil.toCircleBitmap(ImageUtil.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.replies_pic)));
        } else {
            nodeBitmap = ImageUtil.toCircleBitmap(nodeBitmap);
        }

        this.nodeBitmap = nodeBitmap;
        if (this.nodeBitmap != null) {
            if (this.nodeBitmap.getWidth() != UiUtils.dpToPx(context, 20)) {//统一控制尺寸
                Matrix matrix = new Matrix();
                float scale = UiUtils.dpToPx(context, 20) * 1.0f / this.nodeBitmap.getWidth();
                matrix.setScale(scale, scale);
                try {
                    this.nodeBitmap = Bitmap.createBitmap(this.nodeBitmap, 0, 0, this.nodeBitmap.getWidth(), this.nodeBitmap.getHeight(), matrix, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // The listener is kept locally, so clicks arrive only through the touchBounds check in
        // onTouchEvent.
        this.clickListener = clickListener;
    }
}
