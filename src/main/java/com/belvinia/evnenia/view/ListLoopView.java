/*
 * Draws a looping wheel of District names with a confirm label above it, and reports the most
 * central district when the label is tapped. Items are LoopItems placed by offsetY about the view
 * center, one pitch (two itemUnits) apart. Each draw builds seven items once, applies the pending
 * drag or snap offset, adds or recycles one item at each edge, refreshes depths, then draws in
 * depth order so the central item comes last. Touch handling only records state (deltaY, settling)
 * and requests a redraw; onDraw does all moving. A new list or size clears items and the recycle
 * pool so both are rebuilt.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import app.chat.db.UserSettings;
import com.belvinia.evnenia.entity.District;
import com.belvinia.evnenia.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListLoopView extends View {

    private TextPaint itemPaint = null;
    private TextPaint confirmPaint = null;
    private DisplayMetrics mDisplayMetrics = null;
    /**
     * Sizes in dp, converted by dpToPx when the paints are built.
     */
    private int strokeWidth = 1;
    private int textSize = 24;
    private int touchSlop = 0;

    /**
     * Items currently on the wheel; shiftItems orders them by offsetY and onDraw then by depth, so
     * between draws the last one is the deepest.
     */
    private final List<LoopItem> items = new ArrayList<>();
    /**
     * Recycled items reused by getCachePool; they keep the unit they were made with, which is why
     * a size change clears this pool.
     */
    private final List<LoopItem> itemCache = new ArrayList<>();
    private final List<District> loopItems = new ArrayList<>();
    boolean initialized = false;
    /**
     * Half the pitch between neighbouring items, set in onSizeChanged.
     */
    private int itemUnit;
    private int startIndex = 0;
    /**
     * Gray level for all item text, shared by every instance and overwritten by each constructor
     * from the app mode, so creating a view also recolors existing ones.
     */
    public static int textColor = 0x22;

    private float lastX = 0, lastY = 0;
    private boolean moved = false;

    private float totalDeltaY = 0;
    private RectF confirmRect;
    private float confirmTextWidth;
    private OnConfirmListener confirmListener;


    public interface OnConfirmListener {
        void onConfirm(District district);
    }

    public ListLoopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void recycle(LoopItem item) {
        itemCache.add(item);
    }

    private LoopItem createItem() {
        return new LoopItem(0, 0, itemUnit, 0);
    }

    private TextPaint createItemPaint() {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(dpToPx(strokeWidth));
        textPaint.setTextSize(dpToPx(textSize));
        return textPaint;
    }

    private TextPaint createConfirmPaint() {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(dpToPx(strokeWidth));
        textPaint.setColor(Color.argb(0xff, 0xfe, 0xac, 0x2c));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dpToPx(16));
        confirmTextWidth = textPaint.measureText("确定");
        return textPaint;
    }


    /**
     * Takes the oldest recycled item if any, else makes a new one sized by the current itemUnit;
     * callers set offsetY and district.
     */
    private LoopItem getCachePool() {
        if (itemCache.size() > 0) {
            int n = 0;
            return itemCache.remove(n);
        }
        return createItem();
    }



    private int getColorByMode() {
        int appMode = UserSettings.Companion.getInstanceLazy().getAppMode();
        if (appMode == 2) {
            return 0xbb;
        } else {
            return 0x22;
        }
    }

    /**
     * Finds the item with the greatest depth, which applyOffset gives to the one closest to
     * center, and returns the negated offset that moves it to 0; the nearest item at offsetY 40
     * yields -40.
     */
    private float getNearlyOffsetY() {
        float depth = 0;
        float offset = 0;
        for (int i = 0; i < items.size(); i++) {
            LoopItem item = items.get(i);
            if (Math.abs(item.depth) > depth) {
                depth = item.depth;
                offset = -item.offsetY;
            }
        }
        Log.d("eventup", "------>" + offset);
        return offset;
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Edit-mode preview only: draws one-pixel hairlines at the item rows 0, ±2u, ±4u and ±6u, with
     * i counting lines so seven are drawn.
     */
    private void drawDebugGrid(Canvas canvas, int cx) {
        //draw guide lines
        if (isInEditMode()) {
            itemPaint.setColor(Color.BLACK);
            itemPaint.setStyle(Paint.Style.FILL);
            for (int i = 0, j = 0; i < 7; i++) {
                float y = j * 2 * itemUnit;
                RectF rect = new RectF();
                rect.left = -cx / 2f;
                rect.right = cx / 2f;
                rect.top = y - 0.5f;
                rect.bottom = y + 0.5f;
                canvas.drawRect(rect, itemPaint);
                if (y == -j * 2 * itemUnit) {
                    j++;
                    continue;
                }
                rect.top = -j * 2 * itemUnit - 0.5f;
                rect.bottom = -j * 2 * itemUnit + 0.5f;
                canvas.drawRect(rect, itemPaint);
                // two lines were drawn for this step
                i++;
                j++;
            }
        }
    }

    /**
     * Rebuilds confirmRect on every draw in the centered frame so onTouchEvent can hit-test it:
     * horizontally from 24dp plus the text width left of the right edge to 12dp left of it,
     * vertically from -8 itemUnits to -6 itemUnits plus 12dp.
     */
    private void drawConfirm(Canvas canvas) {
        confirmRect = new RectF();
        confirmRect.left = (getWidth() / 2 - confirmTextWidth - UiUtils.dpIntToPx(24));
        confirmRect.right = getWidth() / 2 - UiUtils.dpIntToPx(12);
        confirmRect.top = -8 * itemUnit;
        confirmRect.bottom = -6 * itemUnit + UiUtils.dpIntToPx(12);


        float y = -6 * itemUnit + getTextOffsetY(confirmPaint);
        float x = getWidth() / 2 - confirmTextWidth - UiUtils.dpIntToPx(24);
        canvas.drawText("确定", x, y, confirmPaint);
    }

    /**
     * Wraps from the last district to the first. indexOf matches the first equal entry, so with
     * duplicates the neighbour follows that first copy; a district not in the list gives the first
     * one.
     */
    private District nextDistrict(District district) {
        int index = loopItems.indexOf(district);
        if (index < loopItems.size() - 1) {
            return loopItems.get(index + 1);
        } else {
            return loopItems.get(0);
        }
    }

    private District prevDistrict(District district) {
        int index = loopItems.indexOf(district);
        if (index > 0) {
            return loopItems.get(index - 1);
        } else {
            return loopItems.get(loopItems.size() - 1);
        }
    }

    /**
     * Shift from a vertical center to the baseline: with ascent -28 and descent 7 it is 35 / 2 - 7
     * = 10.5.
     */
    public static float getTextOffsetY(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }

    /**
     * One row of the wheel; offsetY is its distance from the center and depth how close it is to
     * it.
     */
    public static class LoopItem {
        private District district;
        private float unit;
        private float offsetX;
        private float offsetY;
        private float depth;

        public LoopItem(float x, float y, int unit, float depth) {
            this.unit = unit;
            this.offsetX = x;
            this.offsetY = y;
            this.depth = depth;
        }

        public void draw(Canvas canvas, TextPaint textPaint) {
            if (district == null) {
                return;
            }
            int color = textColor;
            textPaint.setColor(Color.argb(0xff, color, color, color));
            textPaint.setStyle(Paint.Style.FILL);
            String text = district.getName();
            float fontSize = UiUtils.dpIntToPx(14);
            // Within one pitch of the center the size shrinks from 24dp, but not below the 14dp
            // of items farther out; e.g. itemUnit 69 and offsetY 34.5 give
            // (138 - 34.5) / 138 * 24 = 18dp.
            if ((Math.abs(offsetY) > 0 && Math.abs(offsetY) / (unit * 2f) < 1) || offsetY == 0) {
                fontSize = Math.max(fontSize, ((unit * 2f - Math.abs(offsetY)) / (unit * 2f)) * UiUtils.dpIntToPx(24));
            }
            // Alpha falls from 255 at the center to 153 one pitch out, then by 51 per pitch: 102
            // at two pitches, 51 at three and 0 at four or more.
            int alpha;
            if (Math.abs(offsetY / (unit * 2f)) >= 0 && Math.abs(offsetY / (unit * 2f)) <= 1) {
                alpha = (int) (0x99 + (1 - Math.abs(offsetY / 2f / unit)) * 102.0);
            } else {
                alpha = Math.max(0, (int) (0x33 + (3 - Math.abs(offsetY / 2f / unit)) * 51.0));
            }
            textPaint.setColor(Color.argb(alpha, color, color, color));

            textPaint.setTextSize(fontSize);
            float width = textPaint.measureText(text);
            float y = getTextOffsetY(textPaint);
            float posX = -width / 2;
            float posY = offsetY + y;
            canvas.drawText(text, posX, posY, textPaint);
        }

        public District getDistrict() {
            return district;
        }

        public void setDistrict(District district) {
            this.district = district;
        }

    }

    /**
     * Builds the seven starting rows once: j = 0 adds only 0, since 0 equals -0, and each later j
     * adds +j and -j pitches, giving 0, ±2u, ±4u and ±6u, then sorted top to bottom.
     */
    private void initItems() {
        if (initialized) {
            return;
        }
        // Set before the empty check, so an empty list leaves no items until setLoopItems or a
        // resize clears the flag.
        initialized = true;
        List<LoopItem> result = new ArrayList<>();
        for (int j = 0; result.size() < 7; j++) {
            float y = j * 2 * itemUnit;
            result.add(new LoopItem(0, y, itemUnit, 0));
            if (y != -j * 2 * itemUnit) {
                result.add(new LoopItem(0, -j * 2 * itemUnit, itemUnit, 0));
            }
        }

        Collections.sort(result, (o1, o2) -> {
            float diff = o1.offsetY - o2.offsetY;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });

        items.clear();
        if (loopItems.size() == 0){
            return;
        }

        for (int i = 0; i < result.size(); i++) {
            LoopItem item = result.get(i);
            // The double modulo keeps the index in range for a negative startIndex; with 10
            // districts and startIndex 7 the rows get districts 7, 8, 9, 0, 1, 2, 3, putting
            // district 0 in the center.
            item.setDistrict(loopItems.get(((startIndex + i) % loopItems.size() + loopItems.size()) % loopItems.size()));
        }
        items.addAll(result);
    }

    /**
     * Keeps the wheel filled past both edges, one item per edge per frame: it drops the outermost
     * item once it is more than one itemUnit beyond the half-height, else adds a neighbour one
     * pitch further out. With h 972 and itemUnit 69 the limit is -555, so a top item at -414 gets
     * one at -552, then one at -690, which is dropped next frame.
     */
    private void shiftItems() {
        int size = items.size();
        if (size < 5) {
            return;
        }
        Collections.sort(items, (o1, o2) -> {
            float diff = o1.offsetY - o2.offsetY;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
        LoopItem first = items.get(0);
        LoopItem last = items.get(items.size() - 1);
        int h = getHeight();
        if (first.offsetY < (-h / 2 - itemUnit)) {
            items.remove(first);
            recycle(first);
            first.setDistrict(null);
        } else {
            LoopItem item = getCachePool();
            item.setDistrict(prevDistrict(first.getDistrict()));
            item.offsetY = (first.offsetY - itemUnit * 2);
            items.add(0, item);
        }

        if (last.offsetY > (h / 2 + itemUnit)) {
            items.remove(last);
            recycle(last);
            last.setDistrict(null);
        } else {
            LoopItem item = getCachePool();
            item.setDistrict(nextDistrict(last.getDistrict()));
            item.offsetY = (last.offsetY + itemUnit * 2);
            items.add(item);
        }
    }

    /**
     * Drag distance since the previous move event, applied on the next draw by settleItems.
     */
    private float deltaY = 0;

    /**
     * Set on release; the next draw snaps the central item to 0 and clears it.
     */
    boolean settling = false;

    /**
     * Runs after settleItems, which always clears settling, so it applies offset 0: this
     * recomputes every depth, including those of items shiftItems just added, before the depth
     * sort.
     */
    private void moveItems(int height) {
        if (settling) {
            applyOffset(height, getNearlyOffsetY());
        } else {
            applyOffset(height, 0);
        }
    }

    /**
     * Applies the snap offset after a release, otherwise the last drag delta.
     */
    private void settleItems(int height) {
        if (settling) {
            applyOffset(height, getNearlyOffsetY());
        } else {
            applyOffset(height, deltaY);
        }
        settling = false;
    }

    private void applyOffset(int height, float offset) {
        for (int i = 0; i < items.size(); i++) {
            LoopItem item = items.get(i);
            item.offsetY += offset;
            // height / 2 is integer division; with height 972 an item at 243 has percent 0.5 and
            // depth (69 + 10) * 3 / 4 * 0.5 = 29.625, and items past the half-height get depth 0.
            float percent = Math.abs(item.offsetY) / (height / 2);
            if (percent > 1) {
                percent = 1;
            }
            item.depth = (itemUnit + 10) * 3 / 4f * (1 - percent);
        }
    }

    public ListLoopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        textColor = getColorByMode();
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        itemPaint = createItemPaint();
        confirmPaint = createConfirmPaint();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth();
        int cy = getHeight();
        int saveCount = canvas.save();

        canvas.translate(cx / 2, cy / 2);

        // Order matters: offsets are applied before the edge check in shiftItems, and depths are
        // refreshed after it so the depth sort sees new items correctly.
        initItems();
        settleItems(cy);
        shiftItems();
        moveItems(cy);

        // Ascending depth puts the central item last, so it draws on top and is the one a confirm
        // tap reports.
        Collections.sort(items, (o1, o2) -> {
            float diff = o1.depth - o2.depth;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });

        for (int i = 0; i < items.size(); i++) {
            LoopItem item = items.get(i);
            item.draw(canvas, itemPaint);
        }

        drawDebugGrid(canvas, cx);
        drawConfirm(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact size the view takes the screen width and 0.9 of it as height; a screen
        // 1080 wide gives 1080 by 972.
        int width = MeasureSpec.EXACTLY == modeW ? sizeW : mDisplayMetrics.widthPixels;
        int height = MeasureSpec.EXACTLY == modeH ? sizeH : (int) (mDisplayMetrics.widthPixels * 0.9f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer math: 1080 by 972 gives min(540, 486) / 7 = 69. Items store their unit, so both
        // lists are cleared and initItems rebuilds them on the next draw.
        itemUnit = Math.min(w / 2, h / 2) / 7;
        items.clear();
        itemCache.clear();
        initialized = false;
    }

    public void setLoopItems(List<District> list) {
        loopItems.clear();
        items.clear();
        itemCache.clear();
        initialized = false;
        if (list != null) {
            loopItems.addAll(list);
        }
        // The first list sets startIndex three before its end so its first district lands in the
        // center row; as this only runs while startIndex is 0, later lists keep that start unless
        // a three-item list left it at 0.
        if (startIndex == 0 && list != null) {
            startIndex = list.size() - 3;
        }
        postInvalidate();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        settling = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Converted to the centered frame so they compare directly with confirmRect.
                lastX = event.getX() - getWidth() / 2;
                lastY = event.getY() - getHeight() / 2;
                deltaY = 0;
                // A press inside the label reports the last item, the deepest after onDraw's sort,
                // and still goes on to the superclass.
                if (lastX > confirmRect.left && lastX < confirmRect.right) {
                    if (lastY > confirmRect.top && lastY < confirmRect.bottom) {
                        if (confirmListener != null && !items.isEmpty()) {
                            confirmListener.onConfirm(items.get(items.size() - 1).getDistrict());
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - getWidth() / 2;
                float y = event.getY() - getHeight() / 2;
                float dx = x - lastX;
                float dy = y - lastY;
                // A drag starts once vertical movement reaches the touch slop and exceeds the
                // horizontal; until then lastX and lastY stay at the press point, so dx and dy
                // grow from there.
                if (Math.abs(dx) < Math.abs(dy) && Math.abs(dy) >= touchSlop) {
                    moved = true;
                }
                if (!moved) {
                    break;
                }
                deltaY = (dy);
                totalDeltaY += dy;
                lastX = x;
                lastY = y;
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release or cancel only flags a snap and redraws; settleItems performs it.
                settling = true;
                moved = false;
                deltaY = 0;
                Log.d("eventup", "offsetY=" + deltaY);
                invalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setLoopViewOnClistener(OnConfirmListener listener) {
        confirmListener = listener;
    }
}
