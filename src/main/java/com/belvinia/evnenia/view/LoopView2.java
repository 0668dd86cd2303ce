/*
 * Draws a vertical wheel picker: the strings from setValues are laid on a virtual cylinder, the
 * row between two divider lines is drawn in the highlight colour, and its list index is kept for
 * getCurrentIndex. All motion is one pixel counter, scrollOffset, measured from initIndex. Finger
 * drags change it directly, a fling runs a Timer that decays its speed, and both end in
 * smoothScrollToCenter, which eases the remainder to a whole row. Timer tasks do not call view
 * methods themselves but post codes to the handler, which redraws, starts the snap or calls
 * onScrollFinished. Sizes and paints come from initLayout, which runs on setValues and on every
 * measure, so most setters take effect only after one of those.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belvinia.evnenia.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoopView2 extends View {

    /**
     * Text size in pixels, converted from dp by setTextSize; the constructor sets 16 dp.
     */
    int textSize = 0;

    /**
     * Row pitch is itemHeight times this; 20 px text at 2.0 gives a 40 px step, and the wheel
     * height, divider gap and snap distance all scale with it.
     */
    float lineSpacingMultiplier = 2.0f;//change this value for more space

    /**
     * When true, indices wrap past either end; when false, drag and fling clamp scrollOffset so
     * the centre stays between the first and last item.
     */
    boolean cyclic = true;// loop turning

    Paint itemPaint;
    Paint currentPaint;
    Paint linePaint;

    /**
     * Raw list cast back to String where read; null until setValues, and initLayout and onDraw
     * return early while it is null.
     */
    ArrayList items;

    /**
     * Longest item length in characters; measureItemSize only ever raises it, so setMaxTextCount
     * acts as a minimum and a shorter list keeps an earlier, wider value.
     */
    int maxTextLength = 0;
    int itemHeight;
    int itemWidth;

    /**
     * -1 means not chosen yet and is replaced by initLayout; scrollOffset 0 puts this item in the
     * centre.
     */
    int initIndex = -1;// init index
    /**
     * Item at the middle slot for the current scrollOffset, recomputed by updateCenterIndex on
     * every draw.
     */
    int centerIndex;//center index

    /**
     * Number of slots spread over the half cylinder; (visibleCount - 1) / 2 is the centre slot, so
     * an odd count keeps the centre exact.
     */
    int visibleCount = 9;//visible item count
    /**
     * Raw screen Y values, so the drag distance does not change when the view itself moves.
     */
    float lastTouchY = 0;//last touch Y position
    float currentTouchY = 0;
    float deltaY = 0;
    // item offset = position *  itemHeight * lineSpacingMultiplier
    int scrollOffset = 0;//scroll length
    /**
     * Whole rows scrolled away from initIndex, truncated toward zero.
     */
    int itemOffset;// item position
    /**
     * Y of the two divider lines around the centre; a row lying between them counts as selected.
     */
    int topLineY, bottomLineY;

    int itemColor, currentColor, lineColor;// color

    Timer scrollTimer;//timer driving the scroll animation
    /**
     * Text per slot, rebuilt on each draw from centerIndex.
     */
    private String[] displayValues;
    /**
     * Length of the half circumference the slots are spread over; radius and viewHeight are
     * derived from it.
     */
    int arcLength;
    int radius;
    int viewHeight;

    int viewWidth;

    /**
     * Index reported to callers; onDraw sets it only when a row lies wholly between the divider
     * lines.
     */
    private int currentIndex;
    private GestureDetector gestureDetector;

     Context context;

    /**
     * set gesture listener
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true makes GestureDetector keep tracking so onFling can fire later; cancelling
        // stops a running fling or snap so the finger takes over.
        public boolean onDown(MotionEvent e) {
            //cancel old scroll loop
            if (scrollTimer != null)
                scrollTimer.cancel();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //call fling to make LoopView 2D scrolling
            fling(velocityY);
            return true;
        }
    };

    /**
     * Bound to the looper of the thread that builds the view, normally the UI thread, so codes
     * sent from Timer threads are handled there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    invalidate();
                    break;
                case 2000:
                    smoothScrollToCenter();
                    break;
                case 3000:
                    onScrollFinished();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public LoopView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours are only stored here; initPaints copies them into the paints, so the colour setters
     * also need a later initLayout.
     */
    public LoopView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // text color
        itemColor = context.getResources().getColor(R.color.loop_text_item);
        currentColor = context.getResources().getColor(R.color.loop_text_current);
        lineColor = context.getResources().getColor(R.color.loop_divider);
        setTextSize(16);
    }

    /**
     * scrollOffset counts from initIndex. Example: row 40 and offset 130 give itemOffset 3
     * (truncated), so the centre is initIndex + 3. onDraw skips an empty list, which would divide
     * by zero at the modulo.
     */
    private void updateCenterIndex() {
        // change index by item offset and visibility
        itemOffset = (int) (scrollOffset / (lineSpacingMultiplier * itemHeight));
        // update center index
        centerIndex = (initIndex + itemOffset% items.size());
        // validate center index
        if (cyclic) {
            // itemOffset % size lies strictly between -size and size, so with initIndex in range
            // one correction is enough: initIndex 5, ten items and itemOffset -7 give -2, wrapped
            // to 8; itemOffset 7 gives 12, wrapped to 2.
            if (centerIndex < 0) {
                centerIndex = items.size() + centerIndex;
            }
            if (centerIndex > items.size() - 1) {
                centerIndex = centerIndex - items.size();
            }
        } else {
            // Without cycling the index is pinned to the first or last item.
            if (centerIndex < 0) {
                centerIndex = 0;
            }
            if (centerIndex > items.size() - 1) {
                centerIndex = items.size() - 1;
            }
        }
    }


    /**
     * init layout parameter, Don't call it when temporary ;
     */
    private void initLayout() {
        // With no items nothing is measured and viewWidth and viewHeight keep their values, 0 at
        // first, so onMeasure reports an empty size until values arrive.
        if(items == null){
            return ;
        }

        // Paints are rebuilt on every call, which is how the colour and text size setters reach
        // the drawing.
        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A new detector each time; long press is off so holding still before a fast swipe still
        // ends in onFling.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);


        // ----------------based on measuring , this step can be used for arc ruler
        measureItemSize();
        // Example with itemHeight 20, multiplier 2 and nine slots: arcLength 20 × 2 × 8 = 320,
        // viewHeight (int)(640 / π) = 203, radius (int)(320 / π) = 101; the height is the diameter
        // of a circle whose half circumference is arcLength.
        arcLength = (int) (itemHeight * lineSpacingMultiplier * (visibleCount - 1));
        viewHeight = (int)(arcLength * 2/Math.PI);
        radius = (int) (arcLength / Math.PI);
        // Adds textSize of horizontal padding, which onDraw splits evenly as the left margin.
        viewWidth = itemWidth + textSize;


        // ----------------get Y position for line
        topLineY = (int) ((viewHeight - (itemHeight * lineSpacingMultiplier)) / 2.0f);
        bottomLineY = (int) ((viewHeight + (itemHeight * lineSpacingMultiplier)) / 2.0f);

        // initialize position of list. Maybe do Layout here
        if (initIndex == -1) {
            // Only an unset index is replaced, so a setInitIndex made before setValues is kept.
            if (cyclic) {
                // Middle of the list, e.g. (10 + 1) / 2 = 5 for ten items.
                initIndex = (items.size() + 1) / 2;
            } else {
                initIndex = 0;
            }
        }

        //replace center
        centerIndex = initIndex;

    }

    /**
     * Measure item size, checked if the item has maximum number character
     */
    private void measureItemSize() {
        // Lengths here are in chars, not pixels; the pixel box comes from measuring one fixed wide
        // character repeated maxTextLength times.
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.get(i);

            int textCount = item.length();

            if (textCount > maxTextLength) {
                maxTextLength = textCount;
            }
        }

        Rect rect = new Rect();
        String maxLengthContent = "";
        for(int i=0;i<maxTextLength;i++){
            maxLengthContent += "宽";
        }
        // Needs currentPaint, which is why initPaints runs before this in initLayout; that paint
        // is the one stretched 5% wider.
        currentPaint.getTextBounds(maxLengthContent, 0, maxLengthContent.length(), rect);
        // Tight glyph bounds of that one character, not font ascent plus descent.
        itemHeight = rect.height();
        itemWidth = rect.width();
    }


    /**
     * All three paints use monospace at the same size; only the selected-row paint is stretched
     * horizontally.
     */
    private void initPaints() {
        itemPaint = new Paint();
        itemPaint.setColor(itemColor);
        itemPaint.setAntiAlias(true);
        itemPaint.setTypeface(Typeface.MONOSPACE);
        itemPaint.setTextSize(textSize);

        currentPaint = new Paint();
        currentPaint.setColor(currentColor);
        currentPaint.setAntiAlias(true);
        currentPaint.setTextScaleX(1.05F);
        currentPaint.setTypeface(Typeface.MONOSPACE);
        currentPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setTypeface(Typeface.MONOSPACE);
        linePaint.setTextSize(textSize);
    }


    /**
     * 平滑滚动的实现
     *
     */
    private void smoothScrollToCenter() {
        //计算偏移量
        final int offset = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));
        //启动定时器
        final Timer timer = new Timer();
        // Stored so onDown can cancel the snap when a new touch starts.
        scrollTimer = timer;
        // Runs at once and then every 10 ms until the remaining distance reaches zero.
        timer.schedule(new TimerTask() {
            //总偏移量置为最大值
            int totalOffset = Integer.MAX_VALUE;
            //步长为0
            int step = 0;

            @Override
            public void run() {
                // MAX_VALUE marks the distance as not yet computed; the first tick picks the
                // nearer row boundary. With a 40 px pitch, remainder 10 gives -10 (back), 30 gives
                // +10 (forward), -10 gives +10 and -30 gives -10.
                if (totalOffset == Integer.MAX_VALUE) {
                    if (offset < 0) {
                        if (-offset > lineSpacingMultiplier * itemHeight / 2.0f) {
                            //向下滚动
                            totalOffset = (int) (-lineSpacingMultiplier * itemHeight - offset);
                        } else {
                            //向上滚动
                            totalOffset = -offset;
                        }
                    } else if (offset > lineSpacingMultiplier * itemHeight / 2.0f) {
                        //向下滚动，剩余部分为正值
                        totalOffset = (int) (lineSpacingMultiplier * itemHeight - offset);
                    } else {
                        //向上滚动
                        //剩余偏移量为负值
                        totalOffset = -offset;
                    }
                }
                // Each tick moves a tenth of what is left, at least 1 px, so the motion eases out:
                // 100 px goes 10, 9, 8, 7, 6, 6 and so on, ending in 1 px steps.
                step = (int) (totalOffset * 0.1f);
                if (step == 0) {
                    if (totalOffset < 0) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                }
                //如果剩余距离的绝对值小于1，则视为滚动已结束
                if (Math.abs(totalOffset) < 1) {
                    // totalOffset is an int, so this fires at exactly 0; the timer stops itself
                    // and the handler reports the end through onScrollFinished.
                    timer.cancel();
                    handler.sendEmptyMessage(3000);
                } else {
                    // The position changes on the timer thread; only the redraw goes through the
                    // handler.
                    scrollOffset += step;
                    handler.sendEmptyMessage(1000);
                    totalOffset -= step;
                }
            }
        }, 0, 10);
    }


    /**
     * Truncates: 16 dp at density 2.625 gives 42 px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * fling loop
     *
     * @param velocityY
     */
    protected void fling(float velocityY) {
        // Stored so onDown cancels this fling; velocity is in px per second as GestureDetector
        // reports it.
        final Timer timer = new Timer();
        scrollTimer = timer;
        final float velocityYFinal = velocityY;
        timer.schedule(new TimerTask() {

            float currentVelocity = Integer.MAX_VALUE;

            @Override
            public void run() {
                // The first tick caps the speed at ±2000; after that the sentinel never appears
                // again.
                if (currentVelocity == Integer.MAX_VALUE) {
                    if (Math.abs(velocityYFinal) > 2000F) {
                        if (velocityYFinal > 0.0F) {
                            currentVelocity = 2000F;
                        } else {
                            currentVelocity = -2000F;
                        }
                    } else {
                        currentVelocity = velocityYFinal;
                    }
                }

                // At a speed of 20 or less the fling hands over to the snap; from 2000 that is
                // after 99 ticks, about 2 s at the 20 ms period.
                if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
                    timer.cancel();
                    handler.sendEmptyMessage(2000);
                    return;
                }
                // Moves speed × 10 / 1000 px per tick, truncated: 2000 gives 20 px, 150 gives 1 px
                // and under 100 gives none. Positive velocity (finger moving down) lowers
                // scrollOffset, as a downward drag does.
                int scrollStep = (int) (currentVelocity * 10F / 1000F);
                scrollOffset -= scrollStep;
                if (!cyclic) {
                    // Hitting an end clamps the position and sets the speed to 40 (first item) or
                    // -40 (last item), which the decay below cuts to ±20, so the next tick ends
                    // the fling and snaps.
                    if (scrollOffset <= (int) (-initIndex * (itemHeight * lineSpacingMultiplier))) {
                        currentVelocity = 40F;
                        scrollOffset = (int) (-initIndex * (lineSpacingMultiplier * itemHeight));
                    } else if (scrollOffset >= (int) ((items.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight))) {
                        scrollOffset = (int) ((items.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight));
                        currentVelocity = -40F;
                    }
                }
                // Speed moves 20 toward zero on each tick.
                if (currentVelocity < 0.0F) {
                    currentVelocity = currentVelocity + 20F;
                } else {
                    currentVelocity = currentVelocity - 20F;
                }
                handler.sendEmptyMessage(1000);

            }

        }, 0, 20);
    }

    /**
     * Last index seen wholly between the lines during onDraw, 0 before any such frame; with
     * duplicate strings indexOf gives the first match.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return items
     */
    public ArrayList<String> getValues() {
        return items;
    }

    /**
     * Runs on the handler's thread after a snap completes; not called when a new touch cancels the
     * snap first.
     */
    protected void onScrollFinished() {
        // called when scrolling has settled; subclasses may override
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(items == null || items.isEmpty()){
            super.onDraw(canvas);
            return ;
        }

        displayValues = new String[visibleCount];
        // Must run before the slot loop, which reads centerIndex.
        updateCenterIndex();


        // Sub-row part of the scroll, with the same sign as scrollOffset; the whole rows are
        // already in centerIndex.
        int scrollOffsetY = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));

        for (int i = 0; i < visibleCount; i++) {
            // Slot (visibleCount - 1) / 2 is the centre row.
            int j = centerIndex - ((visibleCount - 1) / 2 - i);

            // Cyclic wrapping loops, so even with more slots than items every slot gets a valid
            // index, e.g. three items and j = -4 give 2; non-cyclic slots past either end stay
            // blank.
            if(cyclic){
                while (j < 0) {
                    j = j + items.size();
                }
                while (j > items.size() - 1) {
                    j = j - items.size();
                }

                displayValues[i] = (String) items.get(j);
            }else{
                if(j < 0){
                    displayValues[i] = "";
                }else if(j > items.size() - 1){
                    displayValues[i] = "";
                }else {
                    displayValues[i] = (String) items.get(j);
                }
            }
        }

        // Equals textSize / 2, since viewWidth is itemWidth + textSize.
        int itemStartX = (viewWidth - itemWidth) / 2;

        canvas.drawLine(0.0F, topLineY, viewWidth, topLineY, linePaint);
        canvas.drawLine(0.0F, bottomLineY, viewWidth, bottomLineY, linePaint);


        // Each slot is placed on the cylinder: c runs from 0 to π across the slots (i × π / 8 for
        // nine), shifted back by the sub-row scroll, and angle is the same position in degrees
        // measured from the centre.
        for (int i = 0; i < visibleCount; i++) {
            canvas.save();

            //translate to i-th item onDraw position
            final double c = (itemHeight * i * lineSpacingMultiplier - scrollOffsetY) * Math.PI /arcLength;
            float angle = (float) (90 - c / Math.PI * 180);

            // change paint color by each item position
            if (angle >= 90F || angle <= -90F) {
                // Slots at or past the cylinder edges are skipped; at zero sub-row scroll these
                // are slot 0 (90°) and slot 8 (-90°), leaving seven rows drawn.
                canvas.restore();
            } else {

                // Top of the projected row: the cylinder point radius × (1 - cos c), raised by
                // half the scaled row height; the centre slot with radius 101 and row 20 gives 101
                // - 0 - 10 = 91.
                final int translateY = (int) (radius - Math.cos(c) * radius - (Math.sin(c) * itemHeight) / 2);

                canvas.translate(0.0f, translateY);
                // Scaling by sin c flattens rows toward the ends; the centre row (c = π/2) keeps
                // full height.
                canvas.scale( 1.0F, (float) Math.sin(c));

                // A row cut by the top line is drawn twice, clipped at the line: the part above in
                // the normal colour, the part below in the highlight.
                if (translateY <= topLineY && itemHeight + translateY >= topLineY) {

                    // item crosses the top line
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, topLineY- translateY);
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, itemPaint);
                    canvas.restore();

                    canvas.save();
                    canvas.clipRect(0, topLineY - translateY, viewWidth, (int)(itemHeight* lineSpacingMultiplier));
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, currentPaint);
                    canvas.restore();
                } else if (translateY <= bottomLineY && itemHeight + translateY >= bottomLineY) {
                    // Mirror case for the bottom line: the part above it is highlighted, the part
                    // below is not.
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, bottomLineY - translateY);
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, currentPaint);
                    canvas.restore();

                    canvas.save();
                    canvas.clipRect(0, bottomLineY - translateY, viewWidth, (int)(itemHeight* lineSpacingMultiplier));
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, itemPaint);
                    canvas.restore();
                } else if (translateY >= topLineY && translateY + itemHeight <= bottomLineY) {
                    // Only a row wholly inside the band updates currentIndex; with the numbers
                    // above the centre row spans 91 to 111, inside 81 to 121.
                    canvas.clipRect(0, 0, viewWidth, (int) (itemHeight * lineSpacingMultiplier));
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, currentPaint);
                    currentIndex = items.indexOf(displayValues[i]);
                } else {
                    canvas.clipRect(0, 0, viewWidth, (int)(itemHeight* lineSpacingMultiplier));
                    canvas.drawText(displayValues[i], itemStartX, itemHeight, itemPaint);
                }

                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the size always comes from the content, and each pass
        // rebuilds paints and the gesture detector.
        initLayout();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouchY = event.getRawY();
                // A finger moving up gives a positive delta and a larger scrollOffset, bringing
                // later items to the centre.
                deltaY = lastTouchY - currentTouchY;
                lastTouchY = currentTouchY;
                // change position
                scrollOffset += deltaY;
                if (!cyclic) {
                    // Same bounds as fling: scrollOffset ranges from -initIndex rows to (size - 1
                    // - initIndex) rows, e.g. -200 to 160 px for ten items, initIndex 5 and a 40
                    // px pitch.
                    if (scrollOffset <= (int) (-initIndex * (itemHeight * lineSpacingMultiplier))) {
                        scrollOffset = (int) (-initIndex * (lineSpacingMultiplier * itemHeight));
                    } else if (scrollOffset >= (int) ((items.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight))) {
                        scrollOffset = (int) ((items.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight));
                    }
                }
                invalidate();
                break;
        }
        // Every event also goes to the detector; a lift it does not consume as a fling is snapped
        // to the nearest row here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            smoothScrollToCenter();
        }
        return true;
    }

    /**
     * Like the other colour setters, this reaches the paints only at the next initLayout.
     */
    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public  interface OnChangeListener {

    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Read by initLayout and by every updateCenterIndex; scrollOffset is not reset, so a later
     * call shifts the centre by the difference.
     */
    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
    }

    public void setLineColor(int intent) {
        this.lineColor = intent;
    }

    /**
     * The pitch changes for drawing and scrolling at once, but viewHeight, arcLength and the line
     * positions wait for the next initLayout.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public void setMaxTextCount(int maxTextCount) {
        this.maxTextLength = maxTextCount;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {

    }

    /**
     * Takes dp; paints and row size pick it up at the next initLayout.
     */
    public void setTextSize(float textSize) {
        if (textSize > 0.0F)
            this.textSize = dpToPx(textSize);
    }

    /**
     * Recomputes sizes and paints right away; scrollOffset and initIndex keep their values.
     */
    public void setValues(ArrayList<String> values) {
        this.items = values;
        initLayout();
        invalidate();
    }

    /**
     * initLayout uses this for the arc and onDraw for the slot loop, so the arc matches only after
     * the next setValues or measure.
     */
    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleCount = visibleItemCount;
    }
}
