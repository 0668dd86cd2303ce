/*
 * A header bar that inflates title_view into an inner root, pads its status-bar strip, and exposes
 * its icons, texts, tabs and containers as public fields that screens configure and attach
 * listeners to. setType sets the icons and the right text for one Type. It uses setIcons for the
 * common left/right pair and setTitle to swap between the title container and an empty one. Each
 * branch touches only some views, so any view a branch leaves alone keeps its state from earlier
 * calls.
 */
package com.belvinia.evnenia.mine.view;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.view.customfont.TextView;

public class TitleView extends RelativeLayout {
    /**
     * Numbers follow declaration order from 0 to 14. setType compares the constants themselves,
     * and REPORT_COMMIT and DETAIL have no branch there, so for those two it only clears the
     * title's drawables.
     */
    public enum  Type{
        MAIN(0),DISCOVER(1),MESSAGE(2),PUBLISH_GETTITLE(3),PUBLISH(4),ONLYBACK(5),TOPIC(6),WALLET(7),REPORT_COMMIT(8),FEEDBACK(9),DETAIL(10),COMMENT(11),HIDE_ALL(12),FAVOURITE(13),SECTION_SETTING(14);
        int value = 0 ;
        Type(int value){
            this.value = value ;
        }
        public  int value(){return value ;}
    }
    private Context context;
    public TextView titleText;
    public ImageView leftIcon,rightIcon,secondIcon;
    public TabLayout tabLayout;
    public View rootView ;
    public LinearLayout emptyLayout,titleLayout;
    public TextView rightText;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    /**
     * Must run after rootView is inflated, since it looks up the strip inside it.
     */
    private void initStatusBar(){
        View statusBar = rootView.findViewById(R.id.statusBarView);
        StatusBarUtil.setStatusBarPadding(context,statusBar);
    }

    private void init(Context context){
        this.context = context ;
        // The inner root, so that lookups of R.id.title don't find this view when a layout gives it that id.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.title_view,this,false);
        // Needed because the inflation above did not attach the root; passing this as the parent
        // still gave rootView RelativeLayout layout params built from its XML attributes.
        addView(rootView);

        initStatusBar();

        titleText = (TextView) rootView.findViewById(R.id.title) ;
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout) ;
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
        leftIcon = (ImageView) rootView.findViewById(R.id.leftIcon);
        rightIcon = (ImageView) rootView.findViewById(R.id.rightIcon);
        secondIcon = (ImageView) rootView.findViewById(R.id.second_rightIcon);
        // The title text is set not to be clickable.
        titleText.setClickable(false);
        rightText = (TextView) rootView.findViewById(R.id.title_right);
    }

    /**
     * A 0 hides an icon with INVISIBLE, so it keeps its space; a nonzero id sets the image but
     * does not make a hidden icon visible again, so MESSAGE and TOPIC set visibility themselves.
     * For example, setIcons(R.drawable.ic_return, 0) shows the back arrow and hides the right
     * icon.
     */
    public void setIcons(int left,int right){
        if(left == 0) leftIcon.setVisibility(View.INVISIBLE);
        else leftIcon.setImageResource(left);
        if(right == 0) rightIcon.setVisibility(View.INVISIBLE);
        else rightIcon.setImageResource(right);
    }

    public  void setTitle(String title){
        // Null or empty shows emptyLayout in place of titleLayout and leaves titleText's old text
        // in place.
        if(TextUtils.isEmpty(title)){
            emptyLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }else {
            emptyLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setType(Type type){
        // Cleared on every call so that a drawable from an earlier type never stays on the title.
        titleText.setCompoundDrawables(null,null,null,null);

        // MAIN keeps the current title, while DISCOVER clears it through setTitle(null).
        if(type == Type.MAIN||type == Type.DISCOVER){
            if(type == Type.DISCOVER) setTitle(null);
            setIcons(R.drawable.ic_mine,R.drawable.comment_icon_add);
        }else if(type == Type.ONLYBACK){
            setIcons(R.drawable.ic_return,0);
        }else if(type == Type.PUBLISH_GETTITLE){
            setIcons(R.drawable.ic_close,0);
        }else if(type == Type.MESSAGE){
            setIcons(R.drawable.ic_star,R.drawable.ic_message);
            secondIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }else if(type == Type.PUBLISH){
            setIcons(R.drawable.ic_close,R.drawable.ic_send);
        }else if(type == Type.TOPIC) {
            // setIcons hides rightIcon here, so it is made visible again and given its own image,
            // along with secondIcon.
            setIcons(R.drawable.ic_return,0);
            rightText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.VISIBLE);
            secondIcon.setImageResource(R.drawable.comment_icon_add);
            rightIcon.setImageResource(R.drawable.icon_link_delete);
        }else if(type == Type.WALLET){
            setIcons(R.drawable.ic_return,R.drawable.ic_wallet);
        }else if(type == Type.FEEDBACK){
            setIcons(R.drawable.ic_return,0);
            rightText.setVisibility(VISIBLE);
            rightText.setText(getContext().getString(R.string.commit));
            rightText.setBackground(null);
        }else if(type == Type.COMMENT){
            setIcons(R.drawable.ic_return,R.drawable.ic_comment);
        }else if(type == Type.HIDE_ALL){
            // Both main icons become INVISIBLE but secondIcon becomes GONE, so only secondIcon
            // gives up its space.
            setIcons(0,0);
            secondIcon.setVisibility(GONE);
        }else if(type == Type.FAVOURITE){
            setIcons(R.drawable.ic_return,R.drawable.ic_mine);
        }else if(type == Type.SECTION_SETTING){
            // This branch sets the right text's content and colour but not its visibility.
            rightText.setText(context.getResources().getString(R.string.send_manager));
            rightText.setBackground(null);
            rightText.setTextColor(context.getResources().getColor(R.color.white));
            setIcons(R.drawable.ic_return,0);
        }
    }

}
