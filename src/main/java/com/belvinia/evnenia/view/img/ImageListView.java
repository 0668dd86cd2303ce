/*
 * Shows a horizontally scrolling row of square image cells built from a list of URL strings. init
 * reads the screen width and picks a default cell size. showImages rebuilds the row: it sizes
 * cells by how many images there are, picks a URL variant, loads each image through
 * ActivityImageLoader and sends taps to the listener. It also records maxScrollX, which
 * onInterceptTouchEvent uses to decide when the parent may take a drag. The context must be an
 * Activity, because it is cast to one.
 */
package com.belvinia.evnenia.view.img;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.util.ArrayList;

public class ImageListView extends HorizontalScrollView {
	private Context context;
	/**
	 * Holds the ImageView of each cell added by the last showImages call. Its size decides whether
	 * the row holds on to drags.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Content width minus window width, set by showImages. It is zero or negative when all cells
	 * fit on screen.
	 */
	private int maxScrollX;
	private OnImageClickListener listener;
	private ActivityImageLoader imageLoader;
	private float screenWidth;
	private PointF downPoint = new PointF();
	private PointF rawDownPoint = new PointF();
	private int touchSlop;
	private float downX;
	private float downY;
	private final int horizontalSlop = 10;
	private final int verticalSlop = 30;
	/**
	 * Null until init computes it, then used as the default cell side in pixels.
	 */
	private Float itemSize;

	public ImageListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageBoxView);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = manager.getDefaultDisplay().getWidth();
		if (itemSize == null) {
			// The field has no initializer, so this branch runs during construction and takes five
			// sixths of the screen width split into three cells. For example, a 1080 px screen
			// gives (1080 - 180) / 3 = 300 px.
			itemSize = (screenWidth - screenWidth / 6) / 3.0f;
		}
		imageLoader = new ActivityImageLoader((Activity) context);
		// Deferred with post so the check runs once the parent has given this view layout params.
		// A height of 0 from the layout becomes one cell's height.
		post(new Runnable() {
			@Override
			public void run() {
				if (getLayoutParams().height == 0) {
					getLayoutParams().height = itemSize.intValue();
				}
			}
		});
		typedArray.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downPoint.set(ev.getRawX(), ev.getRawY());
			rawDownPoint.set(ev.getRawX(), ev.getRawY());
			break;

		// Compares raw screen coordinates against the down point, so the 30 px vertical limit is
		// the total drift since the finger went down.
		case MotionEvent.ACTION_MOVE:
			float moveRawX = ev.getRawX();
			float moveRawY = ev.getRawY();
			// keep the gesture while the row can still scroll and the finger stays roughly horizontal
			if(items.size()>3){
				// Once the scroll position reaches maxScrollX the parent may intercept again. For
				// example, with maxScrollX 400 and scrollX 400 the first test fails and the parent
				// gets the drag.
				if (Math.abs(getScrollX()) < maxScrollX && Math.abs(downPoint.y - moveRawY) <= verticalSlop) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}else{
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		// Lifting or cancelling releases the parent's block so the next gesture starts without it.
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void showImages(final ArrayList imgUrls) {
		removeAllViews();
		items.clear();
		// Two or three images share the screen width minus 12 dp equally. For example, with 1080
		// px and 12 dp = 36 px, two images get 522 px each. Any other count uses itemSize, with
		// 100 dp only if itemSize is not positive.
		Float width = null;
		if (imgUrls.size() == 2) {
			width = (screenWidth - UiUtils.dpToPxWithApp(12)) / 2;
		} else if (imgUrls.size() == 3) {
			width = (screenWidth - UiUtils.dpToPxWithApp(12)) / 3;
		} else if (itemSize > 0) {
			width = itemSize;
		} else {
			width = (float) UiUtils.dpToPxWithApp(100);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(UiUtils.dpToPxWithApp(6), 0, UiUtils.dpToPxWithApp(5), 0);
		for (int i = 0; i < imgUrls.size(); i++) {
			final int position = i;
			RelativeLayout itemLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					width.intValue(), width.intValue());
			// These margins are raw pixels, not dp.
			itemParams.topMargin = 6;
			itemParams.bottomMargin = 6;
			itemLayout.setLayoutParams(itemParams);
			itemLayout.setBackgroundResource(R.drawable.icon_bg_trss);
			final ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams contetnParms = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(contetnParms);
			itemLayout.addView(imageView);
			String url = (String) imgUrls.get(i);
			// With fewer than four images a square URL at the cell's pixel size is requested;
			// longer rows use the default-size variant.
			if (imgUrls.size() < 4) {
				url = ImageUrlUtils.toSquareUrl(url, width.intValue());
			} else {
				url = ImageUrlUtils.toDefaultSizeUrl(url);
			}
			imageLoader.loadCenterCropImage(url, imageView);
			itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the URL again at tap time. An empty one shows a toast, and any other
					// URL goes to the listener, which must have been set with setImageEvent by
					// then.
					String url = (String) imgUrls.get(position);
					if (TextUtils.isEmpty(url)) {
						ToastUtils.showToastText(context,
								context.getResources().getString(
										R.string.original_img_not_fount));
						return;
					}
					listener.onImageClick(url, position, imageView);
				}
			});
			linearLayout.addView(itemLayout);
			items.add(imageView);
		}
		addView(linearLayout);
		// Measuring with 0 specs (UNSPECIFIED) gives the full width of the content, not the width
		// clipped to the screen. For example, 5 cells of 300 px plus 11 dp of padding (33 px)
		// gives 1533, and on a 1080 px window that makes maxScrollX 453.
		linearLayout.measure(0, 0);
		linearLayout.getMeasuredWidth();
		maxScrollX = linearLayout.getMeasuredWidth()
				- UiUtils.getWindowWidth(context);
		
	}

	public void setImageEvent(OnImageClickListener listener) {
		this.listener = listener;
	}

	public interface OnImageClickListener {
		public void onImageClick(String url, int position, ImageView view);
	}

}
