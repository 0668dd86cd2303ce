/*
 * Outlined, custom-font text view that converts text with EmojiUtils.parseEmojiText before showing
 * it. setText derives the emoji size from the current text size, while setEmojiText lets the
 * caller pass a pixel size.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvinia.evnenia.util.EmojiUtils;
import com.belvinia.evnenia.util.UiUtils;

public class EmojiTextView extends CTTextView{

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiText(CharSequence text, int textSizePx) {
        // Calls the parent's setText, not this class's override, so the text is parsed once with
        // the given size rather than a second time with the derived one.
        super.setText(EmojiUtils.parseEmojiText(getContext(),text, textSizePx), null);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The derived size is pxToDp of the text size times 1.6, truncated; 10 gives 16.
        int textSizePx = (int) (UiUtils.pxToDp(getContext(), getTextSize()) * 1.6f);
        super.setText(EmojiUtils.parseEmojiText(getContext(), text, textSizePx), type);
    }
}
