// Stand-in for PagerBottomTabStrip (me.majiajie:pager-bottom-tab-strip), which no registry serves here:
// the base of one item of the bottom tab bar.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    public BaseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the item as selected or not. */
    public abstract void setChecked(boolean checked);

    /** Shows a number badge; 0 or less hides it. */
    public abstract void setMessageNumber(int number);

    /** Shows or hides the small dot. */
    public abstract void setHasMessage(boolean hasMessage);

    public abstract String getTitle();
}
