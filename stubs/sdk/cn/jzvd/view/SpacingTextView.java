// Stand-in for the title view of the app's modified JiaoZi player layout (cn.jzvd.view), which no
// registry serves: a TextView with a little space between its letters.
package cn.jzvd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SpacingTextView extends AppCompatTextView {

    public SpacingTextView(Context context) {
        this(context, null);
    }

    public SpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLetterSpacing(0.05f);
    }
}
