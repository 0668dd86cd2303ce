package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.view.img.ImageBoxBean;

import java.util.List;

/**
 * Shows a list of image items, each with its picture, its description and a drag handle, and lets
 * the user reorder them by dragging. Rows are cast to ImageBoxBean when bound, the image goes
 * through an ActivityImageLoader, and touching the handle hands the row to the ItemTouchHelper
 * given to the constructor. Moving rows in the list is left to whoever owns that helper and the
 * list.
 */
public class ImageActionAdapter extends RecyclerView.Adapter<ImageActionAdapter.ImageActionViewHolder> {

    /**
     * Raw list, read by index; each element is cast to ImageBoxBean when bound.
     */
    private List items;
    private Context context;
    private ActivityImageLoader imageLoader;
    private ItemTouchHelper itemTouchHelper;

    public ImageActionAdapter(Context context, List items, ItemTouchHelper helper) {
        this.context = context;
        this.items = items;
        this.itemTouchHelper = helper;
        // The Context is cast to Activity here, so the adapter must be built with an Activity or
        // construction throws ClassCastException.
        imageLoader = new ActivityImageLoader((Activity) context);
    }

    @Override
    public ImageActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageActionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_publish, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageActionViewHolder holder, int position) {
        final ImageBoxBean bean = (ImageBoxBean) items.get(position);
        imageLoader.loadTransformedImage(bean.getPath(), holder.imageView);
        // Clears the title when the description is empty, so a recycled row does not keep the
        // previous item's text.
        if (!TextUtils.isEmpty(bean.getDesc())) {
            holder.titleView.setText(bean.getDesc());
        } else {
            holder.titleView.setText("");
        }
        holder.dragButton.setOnTouchListener((v, event) -> {
            // Dragging starts on the first move event over the handle and that event is consumed;
            // down, up and other events return false and pass on.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                itemTouchHelper.startDrag(holder);
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the image, title and drag-handle views once per inflated row via findCachedView.
     */
    class ImageActionViewHolder extends FoldableViewHolder {

        private android.widget.ImageView imageView;
        private android.widget.TextView titleView;
        private android.widget.ImageButton dragButton;

        public ImageActionViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findCachedView(R.id.publish_img_iv);
            titleView = (TextView) findCachedView(R.id.publish_img_title);
            dragButton = (ImageButton) findCachedView(R.id.drag_flag_iv);
        }
    }
}
