package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.img.ImageBoxBean;

import java.util.List;

/**
 * Lists images being prepared for publishing, each with an editable caption and a remove button.
 * Caption edits are written straight into the item's ImageBoxBean through a TextWatcher attached
 * only while the field has focus. The remove tap is reported to the OnImageActionListener, which
 * must be set before any row is tapped because no null check guards it. Images are loaded at a
 * fixed width derived from the screen.
 */
public class ImagePublishAdapter extends RecyclerView.Adapter<ImagePublishAdapter.ImagePublishViewHolder> {

    private Context context;
    private ActivityImageLoader imageLoader;
    private List items;
    private OnImageActionListener listener;
    private int imageWidth;

    public ImagePublishAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // Screen width in pixels minus 24dp of margin; example: 1080 px wide at density 3 gives
        // 1080 - 72 = 1008 px.
        imageWidth = context.getResources().getDisplayMetrics().widthPixels - UiUtils.dpToPxWithApp(24.0F);
        imageLoader = new ActivityImageLoader((Activity) this.context);
    }

    @Override
    public void onBindViewHolder(final ImagePublishViewHolder holder, final int position) {
        final ImageBoxBean bean = (ImageBoxBean) items.get(position);
        // A new watcher per bind, capturing this row's bean, so typed text always lands in the
        // item currently shown.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bean.setDesc(s == null ? "" : s.toString());
            }
        };
        // The previous watcher is removed before setText, otherwise filling a recycled row would
        // write this bean's text into the bean it showed before.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        // Kept on the holder so the next bind of this holder can detach it.
        holder.textWatcher = textWatcher;
        holder.editText.setText(bean.getDesc());
        // Attaches the watcher right away only if the field already has focus; otherwise the focus
        // listener below attaches it on focus and removes it on blur.
        if (holder.editText.hasFocus()) {
            holder.editText.addTextChangedListener(textWatcher);
        }
        imageLoader.loadImageWithWidth(bean.getPath(), holder.imageView, imageWidth);
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.addTextChangedListener(textWatcher);
                } else {
                    editText.removeTextChangedListener(textWatcher);
                }
            }
        });
        // Passes the position captured at bind time together with the bean and the tapped view.
        holder.removeButton.setOnClickListener(v -> listener.onAction(position, bean, v));
    }

    @Override
    public ImagePublishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_image_publish_detail, parent, false);
        return new ImagePublishViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public interface OnImageActionListener {
        void onAction(int position, ImageBoxBean image, View view);
    }

    /**
     * Holds the row views plus the watcher currently attached, which onBindViewHolder swaps on
     * every bind.
     */
    class ImagePublishViewHolder extends FoldableViewHolder {

        private ImageView removeButton;
        private android.widget.ImageView imageView;
        private android.widget.TextView editText;
        private TextWatcher textWatcher;

        public ImagePublishViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findCachedView(R.id.publish_img_iv);
            editText = (TextView) findCachedView(R.id.edit_text);
            removeButton = (ImageView) findCachedView(R.id.image_delete_iv);
        }
    }
}
