/*
 * Serves as the base for paged lists: it puts a text footer on HeaderAndFooterAdapter and starts
 * loading more rows when the list scrolls down to its last item or the footer is tapped. The
 * loadState field gates these triggers. A scroll load starts only from idle, and a footer tap
 * starts from any state but loading. Both set the state to loading before calling the
 * OnLoadMoreListener, and it stays there until resetState returns it to idle. The class also
 * provides an image loader, the display and the activity to subclasses, and can pause Glide while
 * the list scrolls.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.bumptech.glide.Glide;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

public abstract class GetMoreAdapter extends HeaderAndFooterAdapter {
    private int STATE_LOADING = 1;
    private int STATE_CLICK_TO_LOAD = 2;
    /**
     * Idle is 0, the default value of loadState, so a new adapter starts idle.
     */
    private static int STATE_IDLE = 0;
    public ActivityImageLoader imageLoader;
    public Display display;
    public Activity activity;
    public String fromPage;
    private int loadState;
    private CTTextView footerLabel;
    /**
     * While false, no load is triggered and footer text changes are ignored.
     */
    private boolean footerVisible = true;
    private OnLoadMoreListener loadMoreListener;

    public GetMoreAdapter(Context context, RecyclerView listView) {
        super();
        initFooter(context, listView, context.getResources().getColor(R.color.list_footer_bg));
    }

    public GetMoreAdapter(Context context, RecyclerView listView, int bg) {
        super();
        initFooter(context, listView, bg);
    }

    /**
     * Does not change loadState itself; both triggers set it to loading before reaching here.
     */
    private void loadMore() {
        if (footerVisible) {
            setFooterText("加载中…");
            if(loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void initFooter(final Context context, RecyclerView listView, int bg) {
        // The context must be an Activity, because this cast and the one below throw for any other
        // Context.
        imageLoader = new ActivityImageLoader((Activity) context);
        footerLabel = new CTTextView(context);
        footerLabel.setTextSize(13);
        footerLabel.setTextColor(0xFF777777);
        footerLabel.setBackgroundColor(bg);
        setFooterText("");
        footerLabel.setGravity(Gravity.CENTER);
        // The footer spans the list width and is 50dp tall.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPxWithApp(50.0F));
        footerLabel.setLayoutParams(lp);
        setFooterView(footerLabel);
        footerLabel.setOnClickListener(v -> {
            // A tap starts a load in the idle or click-to-load state but not while a load is
            // running.
            if (footerVisible && loadState != STATE_LOADING) {
                loadState = STATE_LOADING;
                loadMore();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The bottom is reached when the last visible position is the last adapter
                    // position and the list moves down, e.g. with 21 items, last visible 20 and dy
                    // 12.
                    boolean bottom =
                            (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                                    == getItemCount() - 1) && dy > 0;
                    if (bottom && loadState == STATE_IDLE && footerVisible) {
                        // The state becomes loading at once, so scroll events during the 300 ms
                        // delay cannot queue a second load.
                        loadState = STATE_LOADING;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadMore();
                            }
                        }, 300);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        activity = (Activity) context;

    }


    public void updateFooter() {
        // Maps the state to footer text: blank when idle, the loading text while loading, and the
        // tap-to-load prompt in the click-to-load state.
        if (loadState == STATE_IDLE) {
            setFooterText("");
        } else if (loadState == STATE_LOADING) {
            setFooterText("加载中…");
        }

        if (loadState == STATE_CLICK_TO_LOAD) {
            setFooterText("点击加载更多");
        }
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    public void removeFooter() {
        setFooterView(null);
        notifyItemRemoved(getItemCount() - 1);
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    /**
     * Returns to idle and clears the text; until this runs after a page arrives, scrolling
     * triggers no further load.
     */
    public void resetState() {
        loadState = STATE_IDLE;
        setFooterText("");
    }

    public void setFooterText(String text) {
        if (footerVisible) {
            footerLabel.setText(text);
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** While the list moves, image loads wait; they go on when it stops. */
    public void setScrolling(boolean scrolling) {
        // Returns early when the loader reports the activity invalid, because Glide does not
        // accept a destroyed activity.
        if (imageLoader.isActivityInvalid()) {
            return;
        }
        if (scrolling) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity).resumeRequests();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
