package com.belvinia.evnenia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.CTTextView;

/**
 * 自定义Toast
 * 
 */
public abstract class CustomToast extends Toast {

	/**
	 * Construct an empty Toast object. You must call {@link #setView} before you can call {@link
	 * #show}.
	 *
	 *
	 */
	protected CustomToast() {
		// makeText returns a plain Toast, not a subclass instance. This class only holds that
		// factory.
		super(null);
	}

	/**
	 * Inflates layout_toast and puts the text into test_content. The caller still has to call
	 * show.
	 */
	public static Toast makeText(Context context, CharSequence contentStr, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_toast, null);

		CTTextView tv = (CTTextView) v.findViewById(R.id.test_content);
		tv.setText(contentStr);

		result.setView(v);
		result.setDuration(duration);

		return result;
	}

	/**
	 * The same toast placed by offsets from the centre of the screen.
	 */
	public static Toast makeText(Context context, CharSequence contentStr, int duration, int xOffset, int yOffset) {
		Toast result = makeText(context, contentStr, duration);
		result.setGravity(Gravity.CENTER, xOffset, yOffset);
		return result;
	}
}
