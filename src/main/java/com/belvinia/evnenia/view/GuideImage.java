/*
 * Holds placement data for a guide picture shown next to an anchor view: a drawable id, a rate, a
 * rectangle, two source rates and the anchor's center point. The four-argument constructor reads
 * the anchor's visible rectangle in root-view coordinates and stores its center as distanceX and
 * distanceY. Every other field is filled only through setters and handed back through getters, and
 * the class draws nothing of its own.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class GuideImage extends AppCompatImageView {
    private int distanceX;  //距锚点控件的x轴距离
    private int distanceY;  //距锚点控件的Y轴距离
    private View distanceView; //锚点控件
    private float sourceXRate;
    private float sourceYRate;
    /**
     * Stays null until setRect is called, so getRect can return null.
     */
    private Rect rect;
    private int drawableId;
    private float rate;


    public GuideImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a guide for an anchor that must already be laid out, since its visible rectangle
     * supplies the center; the drawable id and rate are only stored here.
     */
    public GuideImage(Context context, int guideImageId, View view, float rate) {
        super(context);
        this.rate = rate;
        drawableId = guideImageId;
        Rect outRect=new Rect();
        view.getGlobalVisibleRect(outRect);
        // Integer midpoint, truncated: a rectangle spanning x 101 to 300 gives distanceX 200.
        setDistanceX((outRect.left+outRect.right)/2);
        setDistanceY((outRect.top+outRect.bottom)/2);
        setDistanceView(view);
    }

    public GuideImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getDistanceView() {
        return distanceView;
    }

    public int getDistanceX() {
        return distanceX;
    }

    public int getDistanceY() {
        return distanceY;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public float getRate() {
        return rate;
    }

    public Rect getRect() {
        return rect;
    }

    public float getSourceXRate() {
        return sourceXRate;
    }

    public float getSourceYRate() {
        return sourceYRate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();
        int dx=getWidth();
        int dy=getHeight();
        return super.onTouchEvent(event);
    }

    public void setDistanceView(View distanceView) {
        this.distanceView = distanceView;
    }

    public void setDistanceX(int distanceX) {
        this.distanceX = distanceX;
    }

    public void setDistanceY(int distanceY) {
        this.distanceY = distanceY;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRect(Rect rect){
        this.rect = rect;
    }

    public void setSourceXRate(float sourceXRate) {
        this.sourceXRate = sourceXRate;
    }

    public void setSourceYRate(float sourceYRate) {
        this.sourceYRate = sourceYRate;
    }
}
