/*
 * Child views are text blocks (EditText) and ImageBlock views; mergeTextBlocks joins any two
 * adjacent text blocks and makes sure a text block comes last. lastFocused follows the text block
 * the user last focused and is where addItems inserts and requestEditorFocus returns to. Taking an
 * image out, by its button or by backspace at the start of the block below it, merges the text
 * around it. Each focus change of a text block posts a PUBLISH_SECTION_ADD_IMAGE event on the
 * default EventBus carrying whether that block gained focus.
 */
package com.belvinia.evnenia.view.section;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.util.manager.MyEvent;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of a topic post's body: runs of text and images, one under the other, in the order the
 * user put them. Images go in where the cursor is, splitting the text there. getmDatas gives the
 * whole body back as EditItems in order; image items are the same objects each time, so a url
 * set on one by the uploader stays.
 */
public class XCRichEditor extends LinearLayout {

    /**
     * Can point at a block that mergeTextBlocks has since removed; callers check indexOfChild and
     * fall back to the last text block.
     */
    private EditText lastFocused;

    public XCRichEditor(Context context) {
        this(context, null);
    }

    public XCRichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The editor starts with one empty text block so there is always somewhere to type.
        lastFocused = createTextBlock("");
        addView(lastFocused);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private EditText createTextBlock(CharSequence text) {
        final EditText edit = new com.belvinia.evnenia.view.customfont.EditText(getContext(), null);
        edit.setBackground(null);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setPadding(0, dp(4), 0, dp(4));
        edit.setText(text);
        edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Posts on both gain and loss of focus, with data true or false.
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocused = edit;
            }
            MyEvent event = new MyEvent(MyEvent.EventType.PUBLISH_SECTION_ADD_IMAGE);
            event.data = hasFocus;
            EventBus.getDefault().post(event);
        });
        // Backspace at the start of a text block removes the image above it.
        edit.setOnKeyListener((v, keyCode, event) -> {
            // Only a key-down with the caret at 0 and nothing selected; returning true consumes
            // the key so no character is deleted, while a first block with no image above falls
            // through to normal handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && edit.getSelectionStart() == 0 && edit.getSelectionEnd() == 0) {
                int index = indexOfChild(edit);
                if (index > 0 && getChildAt(index - 1) instanceof ImageBlock) {
                    removeImageBlock((ImageBlock) getChildAt(index - 1));
                    return true;
                }
            }
            return false;
        });
        return edit;
    }

    /** An image in the body, with a button that takes it out. */
    private class ImageBlock extends FrameLayout {
        /**
         * Held as the same object that getmDatas returns, so values set on it later are seen
         * there.
         */
        final EditItem item;

        ImageBlock(EditItem item) {
            super(XCRichEditor.this.getContext());
            this.item = item;
            setPadding(0, dp(4), 0, dp(4));
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_START);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The local path wins over the url; an item made from a server url has no path, and
            // nothing is loaded when both are empty.
            String source = !TextUtils.isEmpty(item.getPath()) ? item.getPath() : item.getUrl();
            if (!TextUtils.isEmpty(source)) {
                Glide.with(getContext()).load(source).into(image);
            }
            ImageView delete = new ImageView(getContext());
            delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            delete.setBackgroundColor(0x66000000);
            delete.setColorFilter(Color.WHITE);
            LayoutParams lp = new LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END);
            lp.setMargins(0, dp(4), dp(4), 0);
            addView(delete, lp);
            // Same removal path as backspace, including merging the text around the image.
            delete.setOnClickListener(v -> removeImageBlock(this));
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Inserts the items where the cursor is: the text block holding it is split at the cursor,
     * the items go between the two halves. Text items join the text before them.
     */
    public void addItems(List<EditItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // lastFocused may be null or merged away, in which case the insert goes into the last text
        // block.
        EditText anchor = lastFocused;
        if (anchor == null || indexOfChild(anchor) < 0) {
            anchor = lastTextBlock();
        }
        Editable text = anchor.getText();
        int cursor = anchor.getSelectionStart();
        // If the anchor is not focused the cursor is taken as its end, so the items go after all
        // its text.
        if (cursor < 0 || !anchor.hasFocus()) {
            cursor = text == null ? 0 : text.length();
        }
        // Example: "abcdef" with the cursor at 3 gives before "abc" and after "def"; the anchor
        // keeps "abc" and "def" goes back at the end.
        String before = text == null ? "" : text.subSequence(0, cursor).toString();
        String after = text == null ? "" : text.subSequence(cursor, text.length()).toString();
        anchor.setText(before);

        int index = indexOfChild(anchor) + 1;
        EditText current = anchor;
        // Example: inserting image A, text "x", image B into "abc|def" gives "abc", A, "x", B,
        // "def"; text items join current, which is the anchor or the block made after the latest
        // image.
        for (EditItem item : items) {
            if (item.getType() == EditItem.TYPE_TEXT) {
                current.append(item.getContent() == null ? "" : item.getContent());
            } else {
                addView(new ImageBlock(item), index++);
                current = createTextBlock("");
                addView(current, index++);
            }
        }
        current.append(after);
        // Joins any text blocks left next to each other and keeps a text block last.
        mergeTextBlocks();
        current.requestFocus();
        // The caret lands just before the moved "after" text: "x" followed by "def" has length 4,
        // minus 3, so the caret sits at 1.
        current.setSelection(Math.min(current.length(), current.length() - after.length()));
    }

    private void removeImageBlock(ImageBlock block) {
        int index = indexOfChild(block);
        if (index < 0) {
            return;
        }
        removeViewAt(index);
        View above = index > 0 ? getChildAt(index - 1) : null;
        // The caret is the length of the text above, taken before merging, so after the join it
        // sits where the two texts meet.
        int caret = above instanceof EditText ? ((EditText) above).length() : 0;
        // Example: "abc", image, "def" becomes one block "abc\ndef" with the caret at 3, since a
        // newline is added only when both texts are non-empty.
        mergeTextBlocks();
        // After the removal index - 1 is the block above, which now holds the text from below.
        View previous = getChildAt(Math.max(0, index - 1));
        if (previous instanceof EditText) {
            EditText edit = (EditText) previous;
            edit.requestFocus();
            edit.setSelection(Math.min(caret, edit.length()));
        }
    }

    /** Joins text blocks that ended up next to each other, keeping at least one block. */
    private void mergeTextBlocks() {
        // Walks from the end so removing child i never shifts a child still to be visited.
        for (int i = getChildCount() - 1; i > 0; i--) {
            View view = getChildAt(i);
            View previous = getChildAt(i - 1);
            if (view instanceof EditText && previous instanceof EditText) {
                EditText upper = (EditText) previous;
                EditText lower = (EditText) view;
                // An empty lower block is simply dropped, adding no newline.
                if (lower.length() > 0) {
                    if (upper.length() > 0) {
                        upper.append("\n");
                    }
                    upper.append(lower.getText());
                }
                // Moves lastFocused off a block about to be removed.
                if (lastFocused == lower) {
                    lastFocused = upper;
                }
                removeViewAt(i);
            }
        }
        if (getChildCount() == 0 || !(getChildAt(getChildCount() - 1) instanceof EditText)) {
            addView(createTextBlock(""));
        }
    }

    private EditText lastTextBlock() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        // No text block left: one is added, so this never returns null.
        EditText edit = createTextBlock("");
        addView(edit);
        return edit;
    }

    /** The body in order: a type 0 item for each non-empty text run, the image items as added. */
    public List<EditItem> getmDatas() {
        // Text items are new objects on each call and empty text blocks are skipped, so a body
        // holding only empty text gives an empty list.
        List<EditItem> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageBlock) {
                result.add(((ImageBlock) view).item);
            } else if (view instanceof EditText) {
                CharSequence text = ((EditText) view).getText();
                if (!TextUtils.isEmpty(text)) {
                    result.add(new EditItem(EditItem.TYPE_TEXT, text.toString()));
                }
            }
        }
        return result;
    }

    /**
     * Counts ImageBlock children, the same number of image items getmDatas returns.
     */
    public int getImageSize() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageBlock) {
                count++;
            }
        }
        return count;
    }

    /** Puts the cursor at the end of the text block last written in and shows the keyboard. */
    public void requestEditorFocus() {
        EditText target = lastFocused != null && indexOfChild(lastFocused) >= 0 ? lastFocused : lastTextBlock();
        target.requestFocus();
        target.setSelection(target.length());
        // Asks for the keyboard on the block that just got focus; SHOW_IMPLICIT leaves the system
        // free to decline.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
