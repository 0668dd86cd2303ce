/*
 * Edit text that uses the UiUtils typeface, with separate handling for plain text passwords. For
 * those, a text watcher switches to Typeface.MONOSPACE while there is input and back to the
 * UiUtils face when the field is empty. setTextAppearance forces monospace for password fields.
 * Every face goes through setTypeface, which ignores null and falls back to Typeface.DEFAULT under
 * 5 pixels of line height.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.belvinia.evnenia.util.UiUtils;

public class EditText extends androidx.appcompat.widget.AppCompatEditText {

    private void applyFont(final Context context) {
        // The input type is checked once, at construction, so the watcher is attached only if the
        // field is a password field at that point.
        if (isPasswordInput()) {
            setTypeface(UiUtils.getTypeface(context));
            addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = EditText.this.getText().toString();
                    // The field's full content is read rather than the changed range, so deleting
                    // the last character restores the UiUtils face.
                    if (text.length() > 0){
                        EditText.this.setTypeface(Typeface.MONOSPACE);
                    } else {
                        EditText.this.setTypeface(UiUtils.getTypeface(context));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            setTypeface(UiUtils.getTypeface(context));
        }
    }

    private boolean isPasswordInput(){
        // 密码输入框单独设置。
        return getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private int getTpyeFaceHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public EditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public EditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }


    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Password fields are set to monospace even while empty, until the next text change lets
        // the watcher choose again.
        if (isPasswordInput()) {
            setTypeface(Typeface.MONOSPACE);
        } else {
            final Typeface tf = UiUtils.getTypeface(context);
            if (tf != null && !tf.equals(getTypeface())) {
                setTypeface(UiUtils.getTypeface(context));
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            if (getTpyeFaceHeight() < 5) {
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
