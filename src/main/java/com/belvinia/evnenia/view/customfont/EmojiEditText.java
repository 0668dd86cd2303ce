/*
 * Edit text whose every setText call passes the text through EmojiUtils.parseEmojiText before
 * display. The emoji size is derived from the current text size. Font handling comes from the
 * custom EditText parent.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvinia.evnenia.util.EmojiUtils;
import com.belvinia.evnenia.util.UiUtils;

public class EmojiEditText extends EditText{

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The size is UiUtils.pxToDp of the current text size times 1.6, cut to an int; a result
        // of 15 gives 24.
        int textSizePx = (int) (UiUtils.pxToDp(getContext(), getTextSize()) * 1.6f);
        super.setText(EmojiUtils.parseEmojiText(getContext(), text, textSizePx), type);
    }
}
