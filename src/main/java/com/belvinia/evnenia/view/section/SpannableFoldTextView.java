/*
 * Keeps the caller's text in fullText and shows either all of it or a folded prefix, chosen by
 * applyFold from a StaticLayout measured at the view's inner width. The public setText stores new
 * text, resets to folded and refolds; applyFold writes what it builds through setShownText, whose
 * settingText flag makes the overridden setText pass straight to the superclass without touching
 * fullText or expanded. A width change reruns the fold after layout, and tapping a tip span flips
 * expanded and refolds.
 */
package com.belvinia.evnenia.view.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvinia.evnenia.R;

/**
 * TextView that shows long text folded to a few lines, ending in "… 展开"; tapping the tip shows
 * the whole text followed by "收起", which folds it again.
 */
public class SpannableFoldTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "…";

    private int foldMaxLines = 3;
    private String expandText = "展开";
    private String collapseText = "收起";
    private int tipColor = 0xFF4A90E2;

    private CharSequence fullText = "";
    private boolean expanded;
    private boolean settingText;

    public SpannableFoldTextView(Context context) {
        this(context, null);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpannableFoldTextView);
            foldMaxLines = a.getInt(R.styleable.SpannableFoldTextView_foldMaxLines, foldMaxLines);
            String expand = a.getString(R.styleable.SpannableFoldTextView_foldExpandText);
            if (expand != null) {
                expandText = expand;
            }
            String collapse = a.getString(R.styleable.SpannableFoldTextView_foldCollapseText);
            if (collapse != null) {
                collapseText = collapse;
            }
            tipColor = a.getColor(R.styleable.SpannableFoldTextView_foldTipColor, tipColor);
            a.recycle();
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpan tips; the transparent
        // highlight hides the colour a tapped span would otherwise get.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        // Field initializers run after the superclass constructor, which may already have sent XML
        // text through setText, so fullText has been reset by its initializer; reading the shown
        // text back restores it.
        fullText = getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A call made while setShownText is writing the folded or expanded text must not replace
        // fullText or reset expanded.
        if (settingText) {
            super.setText(text, type);
            return;
        }
        fullText = text == null ? "" : text;
        expanded = false;
        // The text is shown as given first; applyFold replaces it only when there is a width to
        // measure against.
        super.setText(text, type);
        applyFold();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change moves line breaks; posting runs the fold after layout, when getWidth
        // returns the new width.
        if (w != oldw) {
            post(this::applyFold);
        }
    }

    private void setShownText(CharSequence text) {
        settingText = true;
        super.setText(text, BufferType.SPANNABLE);
        settingText = false;
    }

    private void applyFold() {
        if (fullText == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the text stays unfolded until onSizeChanged
        // posts a fold.
        if (width <= 0 || TextUtils.isEmpty(fullText)) {
            return;
        }
        TextPaint paint = getPaint();
        // Built with the view's paint, spacing and font padding so its line count matches what the
        // view would draw.
        StaticLayout layout = new StaticLayout(fullText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // Text that fits in foldMaxLines is shown as it is with no tip, whether or not expanded is
        // set.
        if (layout.getLineCount() <= foldMaxLines) {
            setShownText(fullText);
            return;
        }
        if (expanded) {
            SpannableStringBuilder shown = new SpannableStringBuilder(fullText);
            shown.append(" ");
            appendTip(shown, collapseText, false);
            setShownText(shown);
            return;
        }
        // With foldMaxLines 3 the last shown line is index 2; start and end bound its characters,
        // end including any trailing line break.
        int lastLine = foldMaxLines - 1;
        int start = layout.getLineStart(lastLine);
        int end = layout.getLineEnd(lastLine);
        String suffix = ELLIPSIS + " " + expandText;
        float suffixWidth = paint.measureText(suffix);
        // Drop characters from the last shown line (and a trailing line break) until the tip fits.
        while (end > start) {
            CharSequence line = fullText.subSequence(start, end);
            boolean endsWithBreak = line.length() > 0 && line.charAt(line.length() - 1) == '\n';
            if (!endsWithBreak && paint.measureText(line, 0, line.length()) + suffixWidth <= width) {
                break;
            }
            end--;
        }
        // Cutting fullText itself keeps any spans the caller's text carried.
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText.subSequence(0, end));
        shown.append(ELLIPSIS).append(" ");
        appendTip(shown, expandText, true);
        setShownText(shown);
    }

    /**
     * The span covers only the tip; expand is true for the fold's tip and false for the collapse
     * tip, and the click refolds at the current width.
     */
    private void appendTip(SpannableStringBuilder builder, String tip, final boolean expand) {
        int start = builder.length();
        builder.append(tip);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = expand;
                applyFold();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Sets the tip colour and removes the underline ClickableSpan draws by default.
                ds.setColor(tipColor);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
