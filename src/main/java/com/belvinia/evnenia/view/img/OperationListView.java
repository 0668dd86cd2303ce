/*
 * Shows a horizontal strip of cells built from a list whose elements are OperationInfo or Topic
 * objects, each inflated from operationview. The attributes read in init decide whether titles
 * show and whether images are fixed at 75x65 dp and transformed, or loaded at natural size. The
 * setters only affect the next showOperations call, because cells that already exist are not
 * updated. dispatchTouchEvent takes the gesture from the parent on every down and hands it back
 * once vertical movement passes a threshold. Taps pass the tapped element to the registered
 * listener.
 */
package com.belvinia.evnenia.view.img;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.UiUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class OperationListView<T> extends HorizontalScrollView {
	private Context context;
	/**
	 * Updated on every move, so the slop checks measure movement since the previous event, not
	 * since the down.
	 */
	private PointF lastPoint = new PointF();
	private PointF downPoint = new PointF();
	private final int horizontalSlop = 10;
	/**
	 * Both slops are in raw pixels.
	 */
	private final int verticalSlop = 50;
	private OnOperationClickListener clickListener;
	private ActivityImageLoader imageLoader;
	private int imageShowType;
	private boolean showTitle;

	public OperationListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OperationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OperationListView);
		// Without the attributes, the title is hidden and the type is 0.
		showTitle = typedArray.getBoolean(R.styleable.OperationListView_olv_showTitle, false);
		imageShowType = typedArray.getInt(R.styleable.OperationListView_olv_imageShowType, 0);
		typedArray.recycle();
		imageLoader = new ActivityImageLoader((Activity) context);
	}

	public void showOperations(final List<T> operations) {
		removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(UiUtils.dpToPxWithApp(7), UiUtils.dpToPxWithApp(8), UiUtils.dpToPxWithApp(8), UiUtils.dpToPxWithApp(8));
		for (int i = 0; i < operations.size(); i++) {
			final int position = i;
			// Inflating with a null root drops the root's layout params, so the LinearLayout gives
			// each cell default params.
			View itemLayout = LayoutInflater.from(context).inflate(R.layout.operationview, null);
			GifImageView imageView = (GifImageView) itemLayout.findViewById(R.id.image);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			TextView titleText = (TextView) itemLayout.findViewById(R.id.title);
			titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			String imgUrl;
			// Any element that is not an OperationInfo is cast to Topic, so other types throw
			// ClassCastException. Only Topic cells get their title text set.
			if (operations.get(i) instanceof OperationInfo) {
				imgUrl = ((OperationInfo) operations.get(i)).getImgUrl();
			} else {
				imgUrl = ((Topic) operations.get(i)).getImgUrl();
				titleText.setText(((Topic) operations.get(i)).getName());
			}
			// Type 0 fixes the image at 75x65 dp and uses the transformed load. Any other value
			// keeps the inflated size and loads the image as is.
			if (imageShowType == 0) {
				imageView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPxWithApp(75), UiUtils.dpToPxWithApp(65)));
				imageLoader.loadTransformedImage(imgUrl, imageView);
			} else {
				imageLoader.loadImage(imgUrl, imageView);
			}
			itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// clickListener must be set through setOnClickOperation before a cell is
					// tapped.
					clickListener.onOperationClick(operations.get(position));
				}
			});
			linearLayout.addView(itemLayout);
		}
		addView(linearLayout);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(ev.getRawX(), ev.getRawY());
			downPoint.set(ev.getRawX(), ev.getRawY());
			// Blocks the parent at every down, so the parent gets the gesture back only through
			// the vertical check below.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:
			// horizontal movement keeps the gesture here, a larger vertical one hands it back to the parent
			if (Math.abs(lastPoint.x - ev.getRawX()) > horizontalSlop || Math.abs(getScrollX()) > horizontalSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// This runs after the horizontal check, so it wins when both limits are passed in one
			// move. For example, a move of 12 px across and 60 px down first blocks and then
			// releases the parent.
			if (Math.abs(lastPoint.y - ev.getRawY()) > verticalSlop || Math.abs(getScrollY()) > verticalSlop) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			lastPoint.set(ev.getRawX(), ev.getRawY());
			break;
		// The block is left in place here. The framework clears it when the next gesture starts.
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Takes effect on the next showOperations call.
	 */
	public void setImageShowType(int type){
		this.imageShowType = type;
	}

	public interface OnOperationClickListener {
		public void onOperationClick(Object Operation);
	}

	public void setOnClickOperation(OnOperationClickListener listener) {
		this.clickListener = listener;
	}
	
	/**
	 * Takes effect on the next showOperations call.
	 */
	public void setShowTitle(boolean show){
		this.showTitle = show;
	}
}
