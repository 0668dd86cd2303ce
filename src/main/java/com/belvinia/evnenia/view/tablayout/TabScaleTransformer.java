/*
 * Scales a tab's title text or a nearby icon in a SlidingScaleTabLayout as ViewPager pages scroll.
 * For each page, it maps the page to an adapter position and fetches that tab's title view. It
 * then either posts a text-size change, or finds an ImageView near the title and posts a width
 * change. After that it forwards the call to any extra transformers. Offsets from -1 to 1 move the
 * size linearly between maxScale and minScale by |offset|; offsets outside that range use the
 * resting size.
 */
package com.belvinia.evnenia.view.tablayout;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

import java.util.List;

public class TabScaleTransformer implements ViewPager.PageTransformer {

	private SlidingScaleTabLayout tabLayout;
	private PagerAdapter adapter;
	private float maxScale;
	private float minScale;
	private float scaleRatio;
	private boolean scaleIcon;
	/** 集成外部的transformer，用来做额外的transform */
	private List transformers = null;

	public TabScaleTransformer(SlidingScaleTabLayout tabLayout, PagerAdapter adapter, float maxScale, float minScale, boolean scaleIcon) {
		this.tabLayout = tabLayout;
		this.adapter = adapter;
		this.maxScale = maxScale;
		this.minScale = minScale;
		// Smaller scale divided by larger, so the ratio is at most 1 for positive scales; for
		// example, max 20 and min 14 give 0.7.
		this.scaleRatio = Math.min(minScale, maxScale) / Math.max(maxScale, minScale);
		this.scaleIcon = scaleIcon;
	}

	public List getTransformers() {
		return transformers;
	}

	public void setTransformers(List transformers) {
		this.transformers = transformers;
	}

	@Override
	public void transformPage(final View page, final float positionOffset) {
		// The position comes from the adapter's getItemPosition for this page view, so the adapter
		// must return the real page index for it.
		int position = adapter.getItemPosition(page);

		TextView tab = tabLayout.getTitleView(position);
		if (tab != null) {
			if (scaleIcon) {
				// If no icon is found, the method returns early and the extra transformers are
				// skipped for this page.
				final ImageView icon = (ImageView) UiUtils.findViewUpwards(tab, R.id.color, 3);
				if (icon == null) {
					return;
				}

				icon.post(new Runnable() {
					@Override
					public void run() {
						applyIconScale(icon, positionOffset);
					}
				});
			} else {
				applyTextScale(tab, positionOffset);
			}

			if (transformers != null && transformers.size() > 0) {
				// The raw list is cast element by element, so each entry must be an
				// IViewPagerTransformer or a ClassCastException is thrown here.
				for (IViewPagerTransformer transformer : (List<IViewPagerTransformer>) transformers) {
					transformer.transformPage(page, positionOffset);
				}
			}
		}
	}

	private void applyTextScale(final TextView textView, final float positionOffset) {
		// With equal scales there is nothing to interpolate, so the text size is left untouched.
		if (maxScale == minScale) {
			return;
		}

		textView.post(new Runnable() {
			@Override
			public void run() {
				if (positionOffset >= -1f && positionOffset <= 1f) {
					if (maxScale > minScale) {
						// The centred page (offset 0) gets maxScale. With max 20, min 14 and
						// offset 0.5, the size is 20 - 3 = 17 px.
						float scale = maxScale - Math.abs((maxScale - minScale) * positionOffset);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
					} else {
						// Inverted case: with max 14, min 20 and offset 0.5, the size is 14 + 3 =
						// 17 px, and offset 0 gives 14.
						float scale = maxScale + Math.abs((minScale - maxScale) * positionOffset);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
					}
				} else {
					// Pages beyond one page away rest at minScale, in pixels.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minScale);
				}
			}
		});
	}

	private void applyIconScale(final ImageView icon, final float positionOffset) {
		if (maxScale == minScale) {
			return;
		}

		ViewGroup.LayoutParams lp = icon.getLayoutParams();

		if (positionOffset >= -1f && positionOffset <= 1f) {
			float scale = 0.0f;
			if (maxScale > minScale) {
				// Width is a fraction of the icon's max width; with ratio 0.7 and offset 0.5 the
				// fraction is 1 - 0.15 = 0.85.
				scale = 1.0f - Math.abs((1.0f - scaleRatio) * positionOffset);
				lp.width = (int) (icon.getMaxWidth() * scale);
			} else {
				// With ratio 0.7 and offset 0.5 this grows from 0.7 to 0.85 of the max width.
				scale = scaleRatio + Math.abs((1.0f - scaleRatio) * positionOffset);
				Log.e("lzp", "" + scale);
				lp.width = (int) (icon.getMaxWidth() * scale);
			}

			icon.setLayoutParams(lp);
		} else {
			int maxWidth = 0;
			if (maxScale > minScale) {
				maxWidth = (int) (icon.getMaxWidth() * scaleRatio);
			} else {
				maxWidth = icon.getMaxWidth();
			}
			// Layout params are set only when the width actually changes, which avoids a relayout
			// on every scroll frame.
			if (maxWidth != lp.width) {
				lp.width = maxWidth;
				icon.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Marker type for the extra transformers that transformPage runs after its own scaling.
	 */
	public interface IViewPagerTransformer extends ViewPager.PageTransformer {

	}
}
