/*
 * A ViewPager that shows a link's related links as stacked cards and fakes endless scrolling by
 * reporting far more pages than there are items. bindLinks refills the links list, which the inner
 * adapter holds by reference. It then tunes the page limit and the CardTransformer, and on a fresh
 * or changed link computes a start page and hands the pager to a ZoomIndicator. The adapter maps
 * each looped position back to an item with modulo and binds it into an inflated or reused page.
 * bindLinks must supply the click listener before pages get bound.
 */
package com.belvinia.evnenia.view.viewpager;

import android.app.Activity;
import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.ImageLoader;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerViewPager extends ViewPager {
    private BannerPagerAdapter adapter;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Same list object the adapter reads, so clearing and refilling it changes the adapter's data
     * without creating a new adapter.
     */
    private List<Link> links;
    /**
     * When true, getItemPosition reports every page as gone, so notifyDataSetChanged rebuilds all
     * pages instead of keeping them.
     */
    private boolean changed;
    /**
     * Extra page count added for looping when there is more than one item.
     */
    private int loopCount;
    private int pageLimit;
    private CardTransformer transformer;

    class BannerPagerAdapter<T> extends PagerAdapter {
        ItemClickListener itemClickListener;
        List<T> items;
        /**
         * instantiateItem takes a view from the front of this list when it is not empty and
         * otherwise inflates one.
         */
        private LinkedList<View> recycledViews;

        public BannerPagerAdapter(List<T> list) {
            this.recycledViews = new LinkedList<>();
            this.items = list;
        }

        /**
         * Any exception while binding, such as an item that is not a Link, is caught and ignored,
         * leaving the page partly bound.
         */
        private void bindItem(View view, Object item) {
            if (item != null) {
                try {
                    Link link = (Link) item;
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.LinearLayout);
                    android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    int leftMargin;
                    int rightMargin;
                    // A single card gets the same margin on both sides; with more cards the end
                    // margin comes from a separate dimension.
                    if (items.size() == 1) {
                        leftMargin = BannerViewPager.this.context.getResources().getDimensionPixelOffset(R.dimen.banner_item_margin);
                        rightMargin = BannerViewPager.this.context.getResources().getDimensionPixelOffset(R.dimen.banner_item_margin);
                    } else {
                        leftMargin = BannerViewPager.this.context.getResources().getDimensionPixelOffset(R.dimen.banner_item_margin);
                        rightMargin = BannerViewPager.this.context.getResources().getDimensionPixelOffset(R.dimen.banner_item_margin_end);
                    }
                    layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                    linearLayout.setLayoutParams(layoutParams);
                    if (link.isRecomment()) {
                        linearLayout.setBackgroundResource(R.drawable.banner_item_bg_recommend);
                    } else {
                        linearLayout.setBackgroundResource(R.drawable.banner_item_bg);
                    }
                    ((TextView) view.findViewById(R.id.title)).setText(link.getTitle());
                    ((TextView) view.findViewById(R.id.time)).setText(StringUtils.formatTimeAgo(link.getCreated_time() / 1000L, BannerViewPager.this.context));
                    // Falls back to a fixed string resource when the subject is not in the map or
                    // its name is empty.
                    TextView textView = (TextView) view.findViewById(R.id.source);
                    String sourceName = "";
                    Subject subject = EvneNiaApp.subjectMap.get(link.getSubject_id());
                    if (subject != null) {
                        sourceName = subject.getName_cn();
                    }
                    textView.setText(TextUtils.isEmpty(sourceName) ? BannerViewPager.this.context.getResources().getString(2131558456) : sourceName);
                    ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
                    // Starts at half opacity; CardTransformer resets the avatar alpha from the
                    // page position as pages move.
                    imageView.setAlpha(0.5f);

                    if (!TextUtils.isEmpty(link.getImg_url())) {
                        imageView.setVisibility(View.VISIBLE);
                        // Needs an Activity context; any other context makes the cast throw, which
                        // the surrounding catch swallows.
                        ImageLoader.loadImage((Activity) BannerViewPager.this.context, link.getImg_url(), imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (this.items == null || this.items.size() == 0) {
                return 0;
            }
            // With three items this reports 5003 pages, while a single item reports 1 so it cannot
            // be swiped.
            return this.items.size() > 1 ? this.items.size() + BannerViewPager.this.loopCount : this.items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return BannerViewPager.this.changed ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View page;
            if (this.recycledViews.size() == 0) {
                page = BannerViewPager.this.inflater.inflate(R.layout.item_related_layout, BannerViewPager.this, false);
            } else {
                page = this.recycledViews.removeFirst();
            }
            viewGroup.addView(page);
            // Pages are only bound once a click listener is set and items exist; before that they
            // are added empty.
            if (!(this.itemClickListener == null || this.items == null || this.items.size() <= 0)) {
                // Modulo maps the looped position to an item, e.g. position 2502 with 3 items
                // binds item 0.
                bindItem(page, this.items.get(position % this.items.size()));
            }
            // The listener receives the raw looped position, not the item index.
            page.findViewById(R.id.LinearLayout).setOnClickListener(new BannerItemClickListener(this, position));
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.loopCount = 5000;
        this.pageLimit = 4;
        this.links = new ArrayList<>();
        this.context = context;
        // The transformer gets a 9 dp card offset; passing true draws pages last to first, so
        // earlier cards sit on top of the stack.
        this.transformer = new CardTransformer(UiUtils.dpToPxWithApp(9.0f));
        setPageTransformer(true, this.transformer);
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // The adapter wraps the same links list that bindLinks later refills.
        this.adapter = new BannerPagerAdapter<>(this.links);
        setAdapter(this.adapter);
    }

    // Starts in the middle of the looped range, aligned to the first item.
    private int calcStartPosition(int itemCount) {
        if (itemCount == 0 || itemCount == 1 || this.links.size() == 1 || this.links.size() <= 1) {
            return 0;
        }
        // E.g. loopCount 5000 with 3 items starts at 2500, which is not a multiple of 3, so the
        // loop advances to 2502 and item 0 shows first.
        int startPosition = this.loopCount / 2;
        if (startPosition % itemCount == 0) {
            return startPosition;
        }
        while (startPosition % itemCount != 0) {
            startPosition++;
        }
        return startPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Stops every ancestor from intercepting this gesture, so the pager keeps the touch
        // events.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setChange(boolean changed) {
        this.changed = changed;
    }

    public void bindLinks(Link link, ZoomIndicator zoomIndicator, ItemClickListener itemClickListener) {
        this.links.clear();
        this.links.addAll(link.getRelatedList());
        this.adapter.setItemClickListener(itemClickListener);
        this.adapter.notifyDataSetChanged();
        // Two items use a limit of 3 and more use 4; with one item the previous limit stays in
        // place.
        if (link.getRelatedList().size() > 1) {
            this.pageLimit = link.getRelatedList().size() == 2 ? 3 : 4;
            this.transformer.setVisiblePages(this.pageLimit);
            setOffscreenPageLimit(this.pageLimit);
        }
        // Rebinds position and indicator when the tag differs from this link's id, the dot count
        // no longer matches, or the link has no stored index (-1).
        if (getTag() == null || !getTag().equals(link.getId()) || zoomIndicator.getCount() != this.links.size() || link.getRelateIndex() == -1) {
            setTag(Integer.valueOf(link.getId()));
            if (link.getRelateIndex() == -1) {
                // Stores the computed start in the link, so later binds restore the same page, and
                // marks the indicator so it lights its dot on the first scroll callback.
                link.setRelateIndex(calcStartPosition(this.links.size()));
                zoomIndicator.setFirst(true);
            } else {
                zoomIndicator.setFirst(false);
            }
            zoomIndicator.bindLink(link, this);
            setCurrentItem(link.getRelateIndex());
        }
    }
}
