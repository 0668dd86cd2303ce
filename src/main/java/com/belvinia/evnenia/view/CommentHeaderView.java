/*
 * Draws the left gutter of a threaded comment row: a round node image at the comment's depth, a
 * ring around it, an optional expand icon, and dashed connectors made by tiling one small
 * connector bitmap. bind must run before drawing; it sets the node's vertical centre (offsetY),
 * the comment, and a width that grows by one node width per depth level. onDraw then chooses which
 * connectors to draw from the comment's children, parent and line depths. A tap counts only when
 * the finger lifts inside the band from the top to twice offsetY, and it goes to the stored click
 * listener.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.UiUtils;

import java.util.ArrayList;

/**
 * 评论列表左侧 评论节点 和 邻近评论连线
 */
public class CommentHeaderView extends AppCompatImageView {

    Context context;
    Comment comment;
    float offsetY;
    View.OnClickListener clickListener;
    private Paint paint;//画笔
    /**
     * Stays null until bind or setBitmap sets it; while it is null, onDraw draws nothing of its
     * own.
     */
    private Bitmap nodeBitmap;//这个圆圈的（评论点/头像）bitmap，就是那个点点
    private Bitmap connectorBitmap;//虚线的bitmap
    private Bitmap expandBitmap;//展开/折叠按钮的bitmap
    private boolean showExpandIcon;//是否显示展开/折叠按钮
    int paddingLeft = 0;
    int paddingRight = 0;

    private int bitmapWidth = 0;//这个圆圈的（评论点/头像）宽度
    private int bitmapHeight = 0;//这个圆圈的（评论点/头像）高度
    /**
     * Serves both as the dash length and as the step unit: each dash is followed by a gap of the
     * same size.
     */
    private int connectorHeight = 0;//这个虚线的高度
    Rect touchBounds = new Rect();

    boolean isLastSibling;//是否最后一个子评论

    public CommentHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Draws vertical dashes from just below the node to the bottom of the view, in this comment's
     * depth column. lineHeight % connectorHeight shifts the first dash. For example, lineHeight
     * 100 with connectorHeight 10 gives rowHeight 10 and count (10 + 1) / 2 = 5, with dashes at
     * top+10, +30, +50, +70 and +90.
     */
    private void drawChildrenLine(Canvas canvas, Bitmap connectorBitmap, int adjustedDptWidth, int bitmapHeight, int connectorHeight, Paint paint, int depth) {
        int childrenX = depth * adjustedDptWidth + adjustedDptWidth / 2;
        int top = (int) (offsetY - adjustedDptWidth + bitmapHeight);//调整
        int end = getHeight();

        int leftOffset = connectorHeight / 2;
        int lineHeight = end - top;
        int count = (lineHeight / connectorHeight + 1) / 2;
        int rowHeight = lineHeight % connectorHeight;
        rowHeight = rowHeight == 0 ? connectorHeight : rowHeight;

        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(connectorBitmap, childrenX - leftOffset, top + rowHeight, paint);
            top += connectorHeight * 2;
        }

    }

    private void drawHorizontalLine(Canvas canvas, Bitmap connectorBitmap, int adjustedDptWidth, int bitmapHeight, int connectorHeight, Paint paint, int depth) {

        // Starts at the centre of the parent's column, then moves right by two dash steps so the
        // dashes begin clear of the parent's vertical line.
        int hLineStartX = (depth - 1) * adjustedDptWidth + adjustedDptWidth / 2;
        int yHOffset = connectorHeight / 2;
        int left = hLineStartX - yHOffset + connectorHeight * 2;//调整
        int top = (int) (offsetY - yHOffset);
        int lineWidth = depth * adjustedDptWidth - left;
        // At least one dash is drawn even when the gap to the node is shorter than one step.
        int count = lineWidth / (connectorHeight * 2);

        if (count == 0) {
            count = 1;
        }

        for (int i = 0; i < count; i++) {
            // Drawn 20 px above the offsetY-based top, the same lift that drawParentLine uses for
            // a last sibling.
            canvas.drawBitmap(connectorBitmap, left, top - 20, paint);
            left += connectorHeight * 2;
        }
    }

    /**
     * Draws vertical dashes in the parent's column from the node's centre line up to the top. The
     * loop runs bottom / step plus one times: a top of 50 with connectorHeight 10 draws at 50, 30
     * and 10. For a last sibling, bottom is 30, so count is 1 and the dashes land at 30 and 10.
     */
    private void drawParentLine(Canvas canvas, Bitmap connectorBitmap, int adjustedDptWidth, int bitmapHeight, int connectorHeight, Paint paint, int depth) {

        int parentX = (depth - 1) * adjustedDptWidth + adjustedDptWidth / 2;
        int startY = connectorHeight / 2;
        int left = parentX - startY;
        int top = (int) (offsetY - startY);

        int bottom = isLastSibling ? top - 20 : top;//最后一个节点

        int count = bottom / (connectorHeight * 2);

        for (int i = 0; i < count + 1; i++) {
            if (isLastSibling) {
                canvas.drawBitmap(connectorBitmap, left, top - 20, paint);
            } else {
                canvas.drawBitmap(connectorBitmap, left, top, paint);
            }
            top -= connectorHeight * 2;
        }
    }

    /**
     * Draws full-height dashes in the column of an ancestor level listed by getLineDepths,
     * carrying that ancestor's line through this row, with the same spacing as drawChildrenLine.
     */
    private void drawDepthLine(Canvas canvas, Bitmap connectorBitmap, int adjustedDptWidth, int connectorHeight, Paint paint, int line, int depth) {

        int depthX = line * adjustedDptWidth + adjustedDptWidth / 2;
        int leftOffset = connectorHeight / 2;
        int left = depthX - leftOffset;
        int lineHeight = this.getHeight();

        int count = (lineHeight / connectorHeight + 1) / 2;
        int rowHeight = lineHeight % connectorHeight;
        rowHeight = rowHeight == 0 ? connectorHeight : rowHeight;
        int top = rowHeight;

        // In the parent's own column the line starts below this node, because drawParentLine
        // already covers the part above it.
        if (line == depth - 1) {//最后一个depth
            top = (int) (offsetY - leftOffset + connectorHeight * 2);//调整
        }

        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(connectorBitmap, left, top, paint);
            top += connectorHeight * 2;
        }
    }

    private void init(Context context) {
        // paddingLeft shifts all drawing right in onDraw and is added to the width in bind;
        // paddingRight only widens the view.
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
        if (nodeBitmap == null) {//显示评论那个圈圈图标
            setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.replies_pic));//第一次
        }
        bitmapWidth = nodeBitmap.getWidth();

        // Allows one node width per level plus the node itself. With a 60 px node (20 dp at
        // density 3), depth 2 and 27 px of left padding, the width is 60 * 3 + 27 = 207.
        int dptWidth = bitmapWidth * (comment.getDepth() + 1) + paddingLeft + paddingRight;

        setLayoutParams(new LinearLayout.LayoutParams(dptWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        postInvalidate();
        touchBounds.top = 0;

        // A comment is the last of its siblings when its sort index equals brothersCount - 1, for
        // example sort 2 of 3.
        if (comment.getBrothersCount() - 1 == comment.getSort()) {
            isLastSibling = true;
        } else {
            isLastSibling = false;
        }

        // The touchable band covers the full width and runs from 0 to twice offsetY, so it is
        // centred on the node's line.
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
        // Everything below is drawn in coordinates shifted right by paddingLeft.
        canvas.translate(paddingLeft, 0);

        // The connector and expand bitmaps are decoded on the first draw and reused after that.
        if (connectorBitmap == null) {
            connectorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_connector);
        }
        if (expandBitmap == null) {
            expandBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconfont_leftarrow);
        }
        bitmapWidth = nodeBitmap.getWidth();
        bitmapHeight = nodeBitmap.getHeight();
        connectorHeight = connectorBitmap.getHeight();

        if (comment != null) {
            int depth = comment.getDepth();
            // Places the node's top-left at (depth * width, offsetY - width), using the width for
            // the vertical offset as well.
            canvas.drawBitmap(nodeBitmap, depth * bitmapWidth, offsetY - bitmapWidth, paint);

            paint.setColor(this.getResources().getColor(R.color.cc_dialog_color_backgroud_reverse_content));
            // The paint stays in STROKE style with a 1 px width for all later draws, in this pass
            // and in later passes; only the colour is reset below.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawCircle(depth * bitmapWidth + bitmapWidth / 2, offsetY - bitmapWidth + bitmapHeight / 2, bitmapWidth / 2 - 1, paint);

            paint.setColor(Color.BLACK);//恢复paint颜色

            if (showExpandIcon) {//显示展开/折叠按钮
                // Placed 18 px up and left of the node's top-left corner.
                canvas.drawBitmap(expandBitmap, depth * bitmapWidth - 18, offsetY - bitmapWidth - 18, paint);
            }

            //画子节点的连接线
            if (this.comment.getChildren() != null && this.comment.getChildren().size() > 0
                    && this.comment.isExpand()) {
                drawChildrenLine(canvas, connectorBitmap, bitmapWidth, bitmapHeight, connectorHeight, paint, depth);
            }

            //画横向的连接线和父节点连接线
            if (this.comment.getParent() != null) {
                drawHorizontalLine(canvas, connectorBitmap, bitmapWidth, bitmapHeight, connectorHeight, paint, depth);
                drawParentLine(canvas, connectorBitmap, bitmapWidth, bitmapHeight, connectorHeight, paint, depth);
            }

            //画每一行的直接父评论连接线
            if (this.comment.getParent() != null) {
                // Each listed depth gets one full-height line through this row.
                ArrayList<Integer> depths = this.comment.getLineDepths();
                int dps = depths.size();
                for (int i = 0; i < dps; i++) {
                    int linedepth = depths.get(i);
                    drawDepthLine(canvas, connectorBitmap, bitmapWidth, connectorHeight, paint, linedepth, depth);
                }
            }
        }
        // super.onDraw runs last, still in the translated coordinates, so any image set on the
        // ImageView is drawn over the connectors.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > touchBounds.left && event.getX() < touchBounds.right &&
                    event.getY() > touchBounds.top && event.getY() < touchBounds.bottom) {

                // Called directly when the finger lifts strictly inside touchBounds; a listener
                // must already have been set through setOnClickListener.
                clickListener.onClick(this);//点了图标
            }
        }
        // super still handles the event, so the view keeps its normal pressed and focus behaviour.
        return super.onTouchEvent(event);
    }
    //set bitmap 控制表层的评论头像
    public void setBitmap(Bitmap nodeBitmap) {

        // A null argument falls back to the bundled replies_pic image. In both cases the bitmap
        // goes through ImageUtil.toCircleBitmap.
        if (nodeBitmap == null) {
            nodeBitmap = ImageUtil.toCircleBitmap(ImageUtil.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.replies_pic)));
        } else {
            nodeBitmap = ImageUtil.toCircleBitmap(nodeBitmap);
        }

        this.nodeBitmap = nodeBitmap;
        if (this.nodeBitmap != null) {
            // Scales the bitmap to 20 dp wide, keeping its proportions: a 120 px bitmap with a 60
            // px target gets scale 0.5. If scaling throws, the unscaled bitmap is kept.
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
        // The listener is stored here instead of being passed to View, so it fires only through
        // the touchBounds check in onTouchEvent, not on a click anywhere in the view.
        this.clickListener = clickListener;
    }
}
