/*
 * Makes clickable spans in a TextView respond to touches without a movement method, with one
 * shared listener instance serving any number of views. It maps the touch point to a character
 * offset in the view's layout and consumes the down event when a ClickableSpan sits at that
 * offset, so the view also receives the matching up event, which fires the first span's onClick.
 */
package com.belvinia.evnenia.util.manager;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanTouchListener implements View.OnTouchListener {
	private static ClickableSpanTouchListener instance;

	public static ClickableSpanTouchListener getInstance() {
		if (instance == null) {
			instance = new ClickableSpanTouchListener();
		}
		return instance;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The view must be a TextView that has already been laid out, because its Layout is used
		// to map coordinates.
		TextView textView = (TextView) v;
		CharSequence text = textView.getText();
		Spanned stext =
				Spannable.Factory.getInstance()
						.newSpannable(text);

		int action =  event.getAction();

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_DOWN) {
			   int x = (int) event.getX();
			   int y = (int) event.getY();

               // Touch coordinates are relative to the view, so removing padding and adding scroll
               // gives text coordinates: a touch at x 120 with left padding 20 and no scroll maps
               // to x 100.
               x -= textView.getTotalPaddingLeft();
               y -= textView.getTotalPaddingTop();

               x += textView.getScrollX();
               y += textView.getScrollY();

			   Layout layout = textView.getLayout();
			   int line = layout.getLineForVertical(y);
			   int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = stext.getSpans(off, off,
					ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// Only the up event triggers a click; returning true for the down event as
					// well keeps the gesture with this view.
					link[0].onClick(textView);
				}
				return true;
			}
		}
		// Other actions, and touches that miss every span, return false so the TextView handles
		// them normally.
		return false;
	}
}
