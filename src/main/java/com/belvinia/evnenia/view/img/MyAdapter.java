/*
 * Binds a list of ImageBoxBean into photo_item cells for a RecyclerView. A bean whose path is
 * "noImage" shows a camera placeholder with the overlay hidden. Any other path is loaded from the
 * file through ActivityImageLoader, with the overlay shown. Taps on the photo go to onItemClick
 * and taps on the overlay go to onDeleteClick, in each case only when a listener is set. The
 * context must be an Activity.
 */
package com.belvinia.evnenia.view.img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter {

    private List<ImageBoxBean> items = new ArrayList();
    private OnItemClickListener listener;
    private ActivityImageLoader imageLoader;
    private Context context;

    public MyAdapter(Context context, List<ImageBoxBean> objects) {
        // Keeps the caller's list by reference, so changes the caller makes appear once the
        // adapter is notified.
        this.items = objects;
        this.context = context;
        imageLoader = new ActivityImageLoader((Activity) context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageBoxBean bean = items.get(position);
        BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

        bodyViewHolder.container.setTag(bean.getSmallUrl());
        Bitmap bitmap = null;
        String path = bean.getPath();
        // The path must not be null, since equals is called on it. "noImage" marks the placeholder
        // slot.
        if (path.equals("noImage")) {
            bitmap = BitmapFactory.decodeResource(EvneNiaApp.appContext.getResources(), R.drawable.btn_camera);
            bodyViewHolder.overlay.setVisibility(View.GONE);
            bodyViewHolder.photo.setImageBitmap(bitmap);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
            int exifRotation = ImageUtil.getExifRotation(path);
            bitmap = ImageUtil.rotateBitmap(bitmap, exifRotation);

            bodyViewHolder.overlay.setVisibility(View.VISIBLE);
            imageLoader.loadTransformedImage(path, bodyViewHolder.photo);
        }

        // New listeners are set on every bind, so each tap reports the bean and position of the
        // most recent bind of this holder.
        bodyViewHolder.photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(bean, position, bodyViewHolder.photo);
                }
            }
        });
        bodyViewHolder.overlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(bean, position);
                }
            }
        });
        // getShowDeleIcon decides whether the bottom bar is shown for this cell.
        if (bean.getShowDeleIcon()) {
            bodyViewHolder.bottomBar.setVisibility(View.VISIBLE);
        } else {
            bodyViewHolder.bottomBar.setVisibility(View.GONE);
        }

    }

    /**
     * The int argument is not read, so every item uses the same photo_item layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        RecyclerView.ViewHolder bodyViewHolder = new BodyViewHolder(convertView);
        convertView.setTag(bodyViewHolder);
        return bodyViewHolder;
    }

    public class BodyViewHolder extends FoldableViewHolder {

        public ImageView photo;
        public ImageView overlay;
        public RelativeLayout container;
        public LinearLayout bottomBar;

        /**
         * Looks up the four child views by id once, so binds can reuse them.
         */
        public BodyViewHolder(View convertView) {
            super(convertView);

            photo = (ImageView) findCachedView(R.id.image);
            overlay = (ImageView) findCachedView(R.id.overlay);
            container = (RelativeLayout) findCachedView(R.id.container);
            bottomBar = (LinearLayout) findCachedView(R.id.bottom);
        }

    }

    public static interface OnItemClickListener {
        public abstract void onItemClick(ImageBoxBean bean, int position, ImageView imageView);

        public abstract void onDeleteClick(ImageBoxBean bean, int position);
    }

}
