/*
 * Tag chip that inflates publish_text_view into itself and styles the CTTextView found in that
 * layout. Colours and background change by selection and by selectType: type 2 uses the link
 * background, any other value the image background. The view also stores a keyword and a select
 * type, which change nothing on their own until applySelectedStyle reads the type.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;

public class PublishTextView extends LinearLayout {

    private CTTextView textView;

    /**
     * Defaults to 0 until set, which applySelectedStyle treats as the non-link case.
     */
    private int selectType;
    private String keyWord;

    public PublishTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PublishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PublishTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called from every constructor. Each call inflates another copy of the layout into this view
     * and points textView at the match found there.
     */
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.publish_text_view, this);
        textView = (CTTextView) view.findViewById(cn.jzvd.R.id.text);
    }

    public void applySelectedStyle() {
        // Both selected backgrounds share the same text colour; only the drawable depends on the
        // type.
        if (selectType == 2) { //link
            textView.setTextColor(getContext().getResources().getColor(R.color.tag_link_text));
            textView.setBackgroundResource(R.drawable.active_tag_link);
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.tag_link_text));
            textView.setBackgroundResource(R.drawable.active_tag_img);
        }
    }

    public void applyUnselectedStyle() {
        textView.setTextColor(getContext().getResources().getColor(R.color.tag_text));
        textView.setBackgroundResource(R.drawable.inactive_tag);
    }

    public int getCurSelectType() {
        return selectType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getText() {
        // Returns an empty string for null or empty text, so callers never receive null.
        if (TextUtils.isEmpty(textView.getText())) {
            return "";
        } else {
            return textView.getText().toString();
        }
    }

    public void setCurSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
