/*
 * Shows bitmaps with a 300 ms fade-in only the first time a key is seen, remembering seen keys in
 * loadedKeys. setBitmapWithKey chooses whether to fade by setting animateOnSet and then calls
 * setImageBitmap. That method can flatten transparency onto an opaque background before passing
 * the bitmap on. ImageView.setImageBitmap goes through setImageDrawable, and the override there
 * reads animateOnSet to start the fade.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * 自定义ImageView
 * <p>
 * 加载缩略图之后显示渐显动画。用loadedKeys存放加载过的图的key，只有第一次加载的时候才会有渐显效果，后面的重复加载不会有渐显。
 *
 */
public class MyImageView extends ImageView {

	private String currentKey;
	private Bitmap currentBitmap;
	/**
	 * Only grows: keys are added on first display and never removed, and contains scans the whole
	 * list.
	 */
	private ArrayList<String> loadedKeys = new ArrayList<String>();

	// 设定这个参数为True去除PNG图或GIF图的透明Alpha通道，默认为False
	boolean removeAlpha = false;
	/**
	 * Stays at its last value after a set, so a later direct setImageDrawable fades or not
	 * according to the previous setBitmapWithKey.
	 */
	boolean animateOnSet = false;
	/**
	 * Last non-null bitmap that went through the fresh-display branch, used to recognise repeats.
	 */
	private Bitmap lastBitmap;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置显示Bitmap
	 *
	 * @param bitmap
	 *            要显示的Bitmap
	 * @param key
	 *            Bitmap的唯一标识，用于判断是否重复加载
	 */
	public final void setBitmapWithKey(Bitmap bitmap, String key) {
		// Null clears the image without animation but keeps lastBitmap, so setting that same
		// bitmap again takes the repeat branch: sameAs(null) is false, so it is shown again
		// without a fade.
		if (bitmap == null) {
			animateOnSet = false;
			currentBitmap = bitmap;
			setImageBitmap(bitmap);
		} else if (bitmap.equals(lastBitmap) || bitmap.sameAs(lastBitmap)) {
			animateOnSet = false;
			// Skips re-setting when the displayed bitmap already has the same content, avoiding a
			// redundant redraw.
			if (!bitmap.sameAs(currentBitmap)) {
				currentBitmap = bitmap;
				setImageBitmap(bitmap);
			}
		} else {
			if (key == null) {
				// Keyless bitmaps fall back to this view's hash code, so on one view only the
				// first keyless bitmap fades.
				key = hashCode() + "";
			}
			if (!loadedKeys.contains(key)) {
				loadedKeys.add(key);
				animateOnSet = true;
			} else {
				animateOnSet = false;
			}
			lastBitmap = bitmap;
			currentBitmap = bitmap;
			currentKey = key;
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// removeAlpha is false by default, and only bitmaps that report an alpha channel are
		// converted.
		if (bitmap != null && bitmap.hasAlpha() && removeAlpha) {
			// Builds an opaque RGB_565 copy: a same-sized background is drawn first, then the
			// original on top, so transparent areas show the background.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas tmpCanvas = new Canvas(newBitmap);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0xFFFFFF;
			}

			Bitmap bgBitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

			tmpCanvas.drawBitmap(bgBitmap, 0, 0, null);
			// The background is only needed until its pixels are drawn into newBitmap, so it is
			// released at once.
			bgBitmap.recycle();

			tmpCanvas.drawBitmap(bitmap, 0, 0, null);
			// Only the converted copy is displayed; the caller's bitmap is left untouched.
			bitmap = newBitmap;
		}

		super.setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(final Drawable drawable) {

		if (animateOnSet && drawable != null) {
			// Alpha is zeroed before super.setImageDrawable so the first frame drawn is invisible
			// and the fade runs from 0 to 255 over 300 ms.
			drawable.setAlpha(0);
			ValueAnimator animator = ValueAnimator.ofInt(0, 255);
			animator.setDuration(300L);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					drawable.setAlpha(Integer.parseInt(animation.getAnimatedValue().toString()));
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {}

				public void onAnimationEnd(Animator animation) {
					// Runs after a cancel as well as after a normal finish, so the drawable always
					// ends fully opaque.
					drawable.setAlpha(255);
				}

				public void onAnimationCancel(Animator animation) {}

				public void onAnimationRepeat(Animator animation) {}
			});
			animator.start();
		}

		super.setImageDrawable(drawable);
	}
}
