/*
 * Search tag chip that inflates search_text_view into itself and styles the CTTextView it
 * contains. The view switches between a selected and an unselected colour and background.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;

public class SearchTextView extends LinearLayout {

    private CTTextView textView;

    public SearchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called from every constructor; the layout is attached to this view, and textView is looked
     * up inside it.
     */
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_text_view, this);
        textView = (CTTextView) view.findViewById(cn.jzvd.R.id.text);
    }

    /**
     * Unlike PublishTextView, there is no type here, so the selected style always uses the link
     * background.
     */
    public void applySelectedStyle() {
        textView.setTextColor(getContext().getResources().getColor(R.color.tag_link_text));
        textView.setBackgroundResource(R.drawable.active_tag_link);
    }

    public void applyUnselectedStyle() {
        textView.setTextColor(getContext().getResources().getColor(R.color.tag_text));
        textView.setBackgroundResource(R.drawable.inactive_tag);
    }


    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
