package tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tab view of CTSmartTabLayout: it knows its position and shows whether it is selected.
 */
public abstract class SearchTab extends FrameLayout {

    private int index;

    public SearchTab(Context context) {
        super(context);
    }

    public SearchTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** Shows the tab as selected or not. */
    public abstract void setTabSelect(boolean selected);
}
