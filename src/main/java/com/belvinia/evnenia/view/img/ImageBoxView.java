/*
 * Shows a horizontal strip of image thumbnails through a RecyclerView and MyAdapter, both working
 * on the imageBeans list that this view edits and then refreshes. In publish mode (displayMode 0),
 * and after setImgList or removeImage leave fewer than maxSize images, one placeholder whose path
 * is ImageBoxBean.noImages sits at the end. Image taps go to the OnImageClickListener; delete taps
 * come back into removeImage, which keeps the placeholder last and reports the removed path. The
 * ibv_maxSize, ibv_displayMode and ibv_showDeleteIcon attributes configure it at inflation.
 */
package com.belvinia.evnenia.view.img;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示控件
 */
public class ImageBoxView extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * Passed to MyAdapter at construction; changes here are followed by notifyDataSetChanged
     * calls.
     */
    private List<ImageBoxBean> imageBeans = new ArrayList<ImageBoxBean>();
    /**
     * Reused by getImgList, so each call clears and refills the same list object it returned
     * earlier.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * One instance created in initView; removeImage and getImgs find it by identity, since
     * ImageBoxBean does not override equals.
     */
    private ImageBoxBean placeholderBean;

    // 监听事件
    private OnImageClickListener imageEventListener;
    // 删除图片的监听事件
    private OnImageRemoveListener sizeChangeListener;

    private int maxSize = 4;

    //删除按钮默认不显示
    private boolean showDeleteIcon = false;

    // 显示的模式 0-发布模式，带占位图
    private int displayMode = 0;

    private float downX;
    private float downY;
    private float screenWidth;
    /**
     * Static, so it is computed once from the first instance's screen width and shared by all
     * later instances.
     */
    private static Float defaultHeight;
    private MyAdapter adapter;
    private boolean publishImg;


    public ImageBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if (defaultHeight == null) {
            // Example: a 1080-pixel-wide screen gives (1080 - 180) / 3 + 100 = 400.
            defaultHeight = (screenWidth - screenWidth / 6.0F) / 3.0F + 100.0F;
        }
    }

    /**
     * 添加占位图
     */
    private void addPlaceholder() {
        imageBeans.add(placeholderBean);
    }

    /**
     * 加载数据
     */
    private void initView(Context context, AttributeSet attrs) {
        // Defaults match the field initialisers: 4 images, publish mode and no delete icon.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageBoxView);
        maxSize = typedArray.getInt(R.styleable.ImageBoxView_ibv_maxSize, 4);
        displayMode = typedArray.getInt(R.styleable.ImageBoxView_ibv_displayMode, 0);
        showDeleteIcon = typedArray.getBoolean(R.styleable.ImageBoxView_ibv_showDeleteIcon, false);

        LayoutInflater.from(context).inflate(R.layout.rv, this);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        adapter = new MyAdapter(context, imageBeans);
        adapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageBoxBean imageBox, int position, ImageView imageView) {
                if (imageEventListener != null) {
                    imageEventListener.onImageClick(imageBox, position, imageView);
                }
            }

            @Override
            public void onDeleteClick(ImageBoxBean object, int position) {
                removeImage(object, position);
            }
        });

        placeholderBean = new ImageBoxBean(ImageBoxBean.noImages, null);

        //横向排列
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so it runs once the view has layout params; a height of zero or a negative
        // constant such as WRAP_CONTENT is replaced by defaultHeight.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (ImageBoxView.this.getLayoutParams().height <= 0) {
                    ImageBoxView.this.getLayoutParams().height = defaultHeight.intValue();
                }
            }
        });
        //发布模式时需要添加占位图片
        if (displayMode == 0) {
            addPlaceholder();
        }
        refreshAndScrollToEnd();
        typedArray.recycle();
    }

    //刷新数据并且移动到最后的位置用于放置占位图片
    private void refreshAndScrollToEnd() {
        adapter.notifyDataSetChanged();
        // Scrolls toward the end so the trailing placeholder comes into view.
        recyclerView.smoothScrollToPosition(imageBeans.size());
    }


    /**
     * Existing beans, placeholder included, are dropped; paths beyond maxSize are ignored, e.g. 6
     * paths with maxSize 4 keep the first 4 and add no placeholder.
     */
    public void setImgList(ArrayList<String> imgList) {
        imageBeans.clear();

        for (int i = 0; i < imgList.size(); i++) {
            if (i == maxSize) {
                break;
            }

            ImageBoxBean boxBean = new ImageBoxBean();
            boxBean.setPath(imgList.get(i));
            boxBean.setImageList(true);
            boxBean.setShowDeleIcon(showDeleteIcon);

            imageBeans.add(boxBean);
        }
        // The placeholder is added when fewer than maxSize images are listed, whatever
        // displayMode is.
        if (imageBeans.size() < maxSize) {
            addPlaceholder();
        }
        adapter.notifyDataSetChanged();
    }

    //解决滑动冲突
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A vertical move over 10 pixels from the down point returns false without
                // dispatching to children, leaving the gesture to the parent; smaller moves ask
                // the parent not to intercept, so the strip can scroll sideways.
                if (Math.abs(y - downY) > 10) {
                    return false;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void removeImage(ImageBoxBean imageBox, int position) {
        if (imageBox != null) {
            imageBeans.remove(imageBox);
        }
        boolean isNeedAddPlaceholder = false;
        // Removing and re-adding the placeholder keeps it last; e.g. with maxSize 4 and four
        // images, deleting one leaves three and the placeholder is appended.
        if (imageBeans.size() < maxSize) {
            imageBeans.remove(placeholderBean);
            isNeedAddPlaceholder = true;
        }

        if (isNeedAddPlaceholder) {
            addPlaceholder();
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onImageRemoved(imageBox.getPath(), position);
        }
        refreshAndScrollToEnd();
    }

    /**
     * to refresh list
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();

    }


    /**
     * 获取所有图片路径
     */
    public ArrayList<String> getImgList() {
        // Returns every entry's path, including the placeholder's noImages path when present.
        imgList.clear();
        for (int i = 0; i < imageBeans.size(); i++) {

            imgList.add(imageBeans.get(i).getPath());
        }
        return imgList;

    }


    /**
     * Returns a new list of paths with the placeholder skipped.
     */
    public List<String> getImgs() {
        List<String> list = new ArrayList<String>();
        for (ImageBoxBean bean : imageBeans) {
            if (!bean.equals(placeholderBean)) {
                list.add(bean.getPath());
            }
        }
        return list;

    }

    /**
     * 设置监听
     */
    public void setImageEvent(OnImageClickListener eventListener) {
        imageEventListener = eventListener;

    }

    /**
     * 设置最大图片数量
     */
    public void setMaxSize(int size) {
        // Affects only later setImgList and removeImage calls; the current list is neither trimmed
        // nor refreshed.
        maxSize = size;

    }

    public void setOnSizeChangeEvent(OnImageRemoveListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;

    }

    public void setPublishImg(boolean publishImg) {
        this.publishImg = publishImg;

    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        int horizontalSpace;
        int verticalSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Casts to GridLayoutManager, so the decoration only works on a grid.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            int itemCount = gridLayoutManager.getItemCount();
            // mod counts items in the last partial row or column; e.g. 7 items over 3 spans give
            // mod 1, so only position 6 is last, while 6 items give mod 0 and positions 3 to 5
            // are.
            int mod = itemCount % gridLayoutManager.getSpanCount();
            int pos = parent.getChildAdapterPosition(view);

            //1.这里要分为垂直和水平滚动进行判断
            int orientaion = gridLayoutManager.getOrientation();
            if (orientaion == GridLayoutManager.VERTICAL) {
                if (mod == 0 && pos > (itemCount - gridLayoutManager.getSpanCount() - 1)) {
                    //最后一行
                    outRect.bottom = verticalSpace;
                } else if (mod != 0 && pos > (itemCount - mod - 1)) {
                    //最后一行
                    outRect.bottom = verticalSpace;
                }
                //最后一列
                if (((pos + 1) % gridLayoutManager.getSpanCount()) == 0) {
                    outRect.right = horizontalSpace;
                }
                // Every item gets top and left spacing; bottom and right are added only on the
                // last row and last column, so outer edges are padded too.
                outRect.top = verticalSpace;
                outRect.left = horizontalSpace;
            } else {
                if (mod == 0 && pos > (itemCount - gridLayoutManager.getSpanCount() - 1)) {
                    //最后一列
                    outRect.right = horizontalSpace;
                } else if (mod != 0 && pos > (itemCount - mod - 1)) {
                    //最后一列
                    outRect.right = horizontalSpace;
                }
                //最后一行
                if (((pos + 1) % gridLayoutManager.getSpanCount()) == 0) {
                    outRect.bottom = verticalSpace;
                }
                //水平滚动
                outRect.top = verticalSpace;
                outRect.left = horizontalSpace;

            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(ImageBoxBean imageBoxBean, int position, ImageView target);
    }

    public interface OnImageRemoveListener {
        void onImageRemoved(String path, int position);
    }

}
