/*
 * Draws one bottom-bar tab for the pagerbottomtabstrip library: an icon whose background drawable
 * follows the checked state, plus a numeric badge and a plain dot. setIconLayout must supply the
 * two drawable ids before setChecked can change anything. setRefreshState replaces the icon
 * background with a one-shot frame animation. Each setter that shows the badge or the dot hides
 * the other one, so these setters never leave both visible.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class SpecialTab extends BaseTabItem {
    private CTTextView badgeView;
    private CTTextView dotView;
    private ImageView icon;
    private AnimationDrawable iconAnimation;
    private Context context;
    private int textCheckedColor = 0x56000000;
    private int defaultBackground;
    private int checkedBackground;
    private int textDefaultColor = 0x56000000;
    /**
     * Drawable id that setChecked last applied; it starts at 0, so setChecked does nothing until
     * setIconLayout has supplied non-zero ids.
     */
    private int currentBackground;

    public SpecialTab(Context context) {
        this(context, null);
    }

    public SpecialTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_special_tab, this, true);
        badgeView = findViewById(R.id.badge_view);
        icon = findViewById(cn.jzvd.R.id.icon);
        dotView = findViewById(R.id.dot_view);


    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * START shows update_anim and COMPLETE shows update_last; the drawable is then read back from
     * the icon background and played once. Any other state would reuse the current background,
     * which would then have to be an AnimationDrawable, but setRefreshState passes only these two.
     */
    private void updateRefreshAnimation(TypeUtil.RefreshState state) {
        if (state == TypeUtil.RefreshState.START) {
            icon.setBackgroundResource(R.drawable.update_anim);
        } else if (state == TypeUtil.RefreshState.COMPLETE) {
            icon.setBackgroundResource(R.drawable.update_last);
        }
        iconAnimation = (AnimationDrawable) icon.getBackground();
        iconAnimation.setOneShot(true);
        iconAnimation.start();
    }


    /**
     * Any other state leaves the icon unchanged.
     */
    public synchronized void setRefreshState(TypeUtil.RefreshState refreshState) {
        if (refreshState == TypeUtil.RefreshState.COMPLETE) {
            updateRefreshAnimation(refreshState);
        } else if (refreshState == TypeUtil.RefreshState.START) {
            updateRefreshAnimation(refreshState);

        }
    }

    /**
     * When both ids are equal, the icon is resized to 56×46 dp with a 5 dp bottom margin;
     * otherwise it keeps its inflated size.
     */
    public void setIconLayout(int defaultBackground, int checkedBackground) {
        this.defaultBackground = defaultBackground;
        this.checkedBackground = checkedBackground;
        if (checkedBackground == defaultBackground) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            params.width = UiUtils.dpToPxWithApp(56);
            params.height = UiUtils.dpToPxWithApp(46);
            params.bottomMargin = UiUtils.dpToPxWithApp(5);
            icon.setLayoutParams(params);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Returning early for an unchanged id avoids resetting the drawable. The refresh animation
        // changes the background without updating currentBackground, so a setChecked to the same
        // state after a refresh leaves the animation's drawable in place.
        int newBackground = isChecked ? checkedBackground : defaultBackground;
        if (currentBackground == newBackground) {
            return;
        }
        icon.setBackgroundResource(newBackground);
        currentBackground = newBackground;
    }


    @Override
    public void setHasMessage(boolean hasMessage) {
        if (hasMessage) {
            dotView.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.GONE);
        } else {
            dotView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMessageNumber(int number) {
        if (number > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(number));
            // Above 99 the count is cleared and a separate too-many background is shown instead:
            // 100 gives an empty badge, while 99 shows "99".
            if (number > 99) {
                badgeView.setText("");
                badgeView.setBackgroundResource(R.drawable.notify_too_many);
            } else {
                badgeView.setBackgroundResource(R.drawable.notify_normal);
            }

            dotView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setTextCheckedColor(@ColorInt int textCheckedColor) {
        this.textCheckedColor = textCheckedColor;
    }

    public void setTextDefaultColor(@ColorInt int textDefaultColor) {
        this.textDefaultColor = textDefaultColor;
    }
}
