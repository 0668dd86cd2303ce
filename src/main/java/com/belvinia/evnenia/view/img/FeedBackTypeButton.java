/*
 * Wraps an inflated feedback-type label as a selectable chip: callers switch its look between
 * active and inactive styles, set its text, and attach a FeedbackInfo that the view only holds for
 * them to read back, for example in a click handler.
 */
package com.belvinia.evnenia.view.img;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.FeedbackInfo;

/**
 * 意见反馈类型按钮
 */
public class FeedBackTypeButton extends FrameLayout {
    private Context context;

    private TextView textView;

    private FeedbackInfo info;

    private LayoutInflater inflater;

    private View rootView;

    public FeedBackTypeButton(Context context) {
        this(context, null);
    }

    public FeedBackTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBackTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with this view as parent, so it is attached here and rootView is this
     * FrameLayout itself.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 载入布局文件
        rootView = inflater.inflate(R.layout.feedback_type_button, this);

        textView = (TextView) rootView.findViewById(R.id.txt_feedback_type);
    }

    /**
     * The styles change only the label's background selector and text colour; the view keeps no
     * selected state, so the caller decides which chip is active.
     */
    public void applyActiveStyle() {
        textView.setBackgroundResource(R.drawable.selector_feedback_type_text_bkg_active);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_orange));
    }

    public void applyInactiveStyle() {
        textView.setBackgroundResource(R.drawable.selector_feedback_type_text_bkg_inactive);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_grey));
    }

    public FeedbackInfo getInfo() {
        return info;
    }

    public void setInfo(FeedbackInfo info) {
        this.info = info;
    }

    /**
     * The listener goes on both the label and the container so a tap on either part reaches it.
     */
    public void setOnClick(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
        rootView.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }
}
