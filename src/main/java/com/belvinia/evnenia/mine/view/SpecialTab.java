/*
 * A custom tab for the bottom tab bar that inflates an icon, a title view and a badge view into
 * itself. setChecked swaps between the two icon resources stored by setIconRes. The title view
 * doubles as a numeric message counter, and the badge view acts as a plain has-message marker.
 * setHasMessage and setMessageNumber each hide the other's view when they show their own.
 */
package com.belvinia.evnenia.mine.view;

import android.content.Context;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.view.customfont.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class SpecialTab extends BaseTabItem {
    /**
     * An ARGB value for semi-transparent black, which both colours start with.
     */
    private int defaultTextColor = 0x56000000;
    private int checkedTextColor = 0x56000000;

    private ImageView iconView;
    private TextView titleView ;
    private TextView badgeView ;

    private int normalIconRes;
    private int checkedIconRes;

    /**
     * Chains to the three-argument constructor with null attributes and style 0, and that
     * constructor does all the inflating.
     */
    public SpecialTab(Context context) {
        this(context,null);
    }

    public SpecialTab(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpecialTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_tab_icon_text_layout2,this,true);

        titleView = (TextView) findViewById(R.id.tv_item_title);
        iconView = (ImageView) findViewById(R.id.icon);
        badgeView = (TextView) findViewById(R.id.tv_message_number);
    }

    /**
     * 设置图标
     */
    public void setIconRes(@DrawableRes int normalIconRes, @DrawableRes int checkedIconRes){
        // Only stores the ids, so the icon changes at the next setChecked call; both fields are 0
        // until this is called.
        this.normalIconRes = normalIconRes ;
        this.checkedIconRes = checkedIconRes;
    }

    @Override
    public String getTitle() {
        // No title text is supplied to the tab library.
        return null ;
    }

    @Override
    public void setChecked(boolean isChecked) {
        iconView.setImageResource(isChecked ? checkedIconRes : normalIconRes);
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        if(hasMessage) {
            badgeView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        }
        else{
            // false hides only the badge and leaves the counter as it was.
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    public void setMessageNumber(int number) {
        // For 5, the counter shows "5" on ic_message_one; for 150, the text is cleared and
        // ic_message_many is shown instead; 0 or less hides the counter.
        if(number > 0) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(String.valueOf(number));
            if(number > 99){
                titleView.setText("");
                titleView.setBackgroundResource(R.drawable.ic_message_many);
            }
            else
                titleView.setBackgroundResource(R.drawable.ic_message_one);

            badgeView.setVisibility(GONE);
        }
        else{
            titleView.setVisibility(GONE);
        }
    }


    /**
     * 设置选中之后文本的颜色
     */
    public void setTextCheckedColor(@ColorInt int color) {
        checkedTextColor = color;
    }

    /**
     * 设置没有选中文本的颜色
     */
    public void setTextDefaultColor(@ColorInt int color) {
        defaultTextColor = color;
    }
}
