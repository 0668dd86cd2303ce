/*
 * Shows related Link or Topic cards in a pseudo-endless pager. When there is more than one item,
 * the adapter reports the item count plus a large extra count and maps each virtual position back
 * with a modulo. bindLinks refills the item list that the pager shares with its adapter, sets the
 * stack depth on both the pager and the CardTransformer, binds a ZoomIndicator and jumps to the
 * link's stored index. bindTopics rebuilds the link's list from section recommendations plus the
 * clicked topic, then takes the same path. refresh tags the current page so that only that page is
 * rebuilt.
 */
package com.belvinia.evnenia.view.related;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import callback.ItemActionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RelatedViewPager extends ViewPager {

    /**
     * When true, getItemPosition reports every page as POSITION_NONE, so the next
     * notifyDataSetChanged rebuilds all pages.
     */
    private boolean changed;
    /**
     * Tag value that marks a single view for rebuilding.
     */
    private String changeTag = "isChange";
    /**
     * Added to the real size when there are two or more items, e.g. 3 items give 5003 pages.
     */
    private int virtualExtraCount = 5000;   // 伪无限循环加上多的数量
    private CardTransformer transformer;       // 翻页效果
    /**
     * Also used as the transformer's visible count. bindLinks only ever sets 3 or 4.
     */
    private int offscreenLimit = 4;         // 同时显示的最大屏幕个数
    /**
     * As an int, 0xFFFFFFFF is -1, so with this default bindLinkItem picks the plain card
     * background unless the link is flagged recomment.
     */
    private int backgroundColor = 0xFFFFFFFF;
    /**
     * The same list instance is handed to the adapter, so the clear and addAll calls in bindLinks
     * change the adapter's data directly.
     */
    private List items = new ArrayList();
    private String sectionTitle = "相关阅读";    // 默认为相关阅读区块

    private Context context;
    private RelatedPagerAdapter adapter;

    private ActivityImageLoader imageLoader;
    private LayoutInflater inflater;

    public RelatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 设置翻页动画
        transformer = new CardTransformer(UiUtils.dpToPxWithApp(9));
        // true makes the pager draw pages from last to first, so the current page is drawn over
        // the cards stacked behind it.
        setPageTransformer(true, transformer);

        inflater = LayoutInflater.from(context);
        WindowManager wm =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The cast requires this view to be created with an Activity context; any other context
        // throws ClassCastException here.
        imageLoader = new ActivityImageLoader((Activity) context);

        adapter = new RelatedPagerAdapter(items);
        setAdapter(adapter);
    }

    /**
     * 取得按照stack对其后的第一条item
     */
    public int alignedStartPosition(int stack) {
        // 0 初始item就是0
        // 1 不需要上下两个界面堆叠，初始item设置为0
        // 只有一条数据
        if (stack == 0 || stack == 1 || items.size() == 1) return 0;
        // Returns the first multiple of stack at or above half the extra count, so position % size
        // is 0 and lands on the first real item with room to swipe both ways. With stack 3, 2500
        // and 2501 fail and 2502 is returned.
        if (items.size() > 1) {
            int middle = virtualExtraCount / 2;
            if (middle % stack == 0) return middle;
            for (int i = middle;; i++) {
                if (i % stack == 0) return i;
            }
        }

        // Reached only when the list is empty and stack is above 1.
        return 0;
    }

    class RelatedPagerAdapter extends PagerAdapter {

        List items;
        ItemActionListener listener;
        private LinkedList<View> recycledViews = new LinkedList<>();
        /**
         * Last page passed to setPrimaryItem. refreshItems dereferences it, so refresh must not
         * run before the pager has set a primary item.
         */
        private View primaryView;

        public RelatedPagerAdapter(List items) {
            this.items = items;
        }

        public void setListener(ItemActionListener listener) {
            this.listener = listener;
        }

        public void refreshItems() {
            // Only this page then matches changeTag in getItemPosition, so it alone is destroyed
            // and instantiated again with fresh bindings, unless changed is also set.
            primaryView.setTag(changeTag);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // 0 items give 0 pages and 1 item gives 1 page with no looping. Two items give 5002
            // virtual pages.
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                if (items.size() > 1) {
                    return items.size() + virtualExtraCount;
                } else return items.size();
            }
        }

        /**
         * 这里避免每次调用notifyDataSetChanged都要刷新一次view
         * 新旧值不一致的才刷新
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (changed || changeTag.equals((((View) object)).getTag())) {
                return PagerAdapter.POSITION_NONE;
            } else return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // With 3 items, position 2502 maps to index 0. getCount returns 0 for an empty list,
            // so the modulo never divides by zero.
            final Object object = items.get(position % items.size());   // 这里真实的对象肯定有此位置

            View page ;
            // A freshly inflated page uses the Link layout for Link objects and the other layout
            // for anything else.
            if (recycledViews.size() == 0) {
                if (object instanceof Link) {
                    page = inflater.inflate(R.layout.item_related_layout, RelatedViewPager.this, false);
                } else {
                    page = inflater.inflate(R.layout.item_recomment_layout, RelatedViewPager.this, false);
                }
            } else {
                page = recycledViews.removeFirst();    // 复用缓存的view
            }

            container.addView(page);

            // Pages are bound only once a listener exists. bindLinks sets the listener before it
            // calls notifyDataSetChanged.
            if (listener != null && items != null && items.size() > 0) {
                if (object instanceof Link) {
                    bindLinkItem(page, object);
                } else {
                    bindTopicItem(page, object, listener);
                }
            }

            // Any item that is not a Link is cast to Topic, both here and in bindTopicItem, so the
            // list may hold only these two types.
            page.findViewById(R.id.LinearLayout).setOnClickListener((view)-> {
                if (listener != null && items != null && items.size() > 0) {
                    if (object instanceof Link) {
                        listener.onItemClick(view, object);
                    } else {
                        listener.onTopicClick((Topic) object);
                    }
                }
            });

            return page;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            primaryView = (View) object;
        }

        private void bindLinkItem(View page, Object object) {
            if (object == null) return;
            try {
                Link link = (Link) object;
                // 设置边距
                LinearLayout linearLayout = page.findViewById(R.id.LinearLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                // A single card gets the same margin on both sides. With several cards, the end
                // margin uses the separate related_card_margin_end dimension.
                if (items.size() == 1) {
                    layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin),0,
                            context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin),0);
                } else {
                    layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin), 0,
                            context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin_end),0);
                }
                linearLayout.setLayoutParams(layoutParams);
                // && binds tighter than ||, so the highlight applies either when the recorded
                // color is neither -1 nor the other fixed value, or when the link is flagged
                // recomment.
                if (backgroundColor != -1 && backgroundColor != 2131099709 || link.isRecomment()) page.findViewById(R.id.LinearLayout).setBackgroundResource(R.drawable.related_card_bg_highlight);
                else page.findViewById(R.id.LinearLayout).setBackgroundResource(R.drawable.related_card_bg);

                CTTextView title = page.findViewById(R.id.title);
                title.setText(link.getTitle());
                CTTextView time = page.findViewById(R.id.time);
                time.setText(StringUtils.formatRelativeTime(link.getCreated_time() / 1000, context));
                CTTextView source = page.findViewById(R.id.source);
                // Looks up the source name by subject id in the app-wide cache. A missing subject
                // or an empty name falls back to the default source string.
                Subject subject = EvneNiaApp.sparseCache.get(link.getSubject_id());
                String name = "";
                if (subject != null) {
                    name = subject.getName_cn();
                }
                source.setText(TextUtils.isEmpty(name) ? context.getResources().getString(R.string.related_source_default) : name);

                ImageView avatar = page.findViewById(R.id.avatar);
                // Starting avatar alpha; CardTransformer overwrites it as the page moves.
                avatar.setAlpha(0.5f);
                if (!TextUtils.isEmpty(link.getImg_url())) {
                    avatar.setVisibility(View.VISIBLE);
                    imageLoader.loadTransformedImage(link.getImg_url(), avatar);
                } else {
                    avatar.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
        /**
         * The follow button's look reflects isAttention at bind time. Its click hands the topic
         * and its current attention state to the listener, so the button only changes after the
         * list is rebound or refreshed.
         */
        private void bindTopicItem(View page, Object object, ItemActionListener listener) {
            if (object == null) return;
            Topic topic = (Topic) object;
            // 设置边距
            LinearLayout linearLayout = page.findViewById(R.id.LinearLayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            if (items.size() == 1) {
                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin),0,
                        context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin),0);
            } else {
                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin), 0,
                        context.getResources().getDimensionPixelOffset(R.dimen.related_card_margin_end),0);
            }
            linearLayout.setLayoutParams(layoutParams);

            CTTextView title = page.findViewById(R.id.title);
            title.setText(topic.getName());
            CTTextView followBtn = page.findViewById(R.id.topic_follow_btn);
            if (!topic.isAttention()) {
                followBtn.setBackgroundResource(R.drawable.topic_follow_bg);
                followBtn.setText(context.getResources().getString(R.string.topic_follow));
                followBtn.setTextColor(context.getResources().getColor(R.color.follow_btn_text));
            } else {
                followBtn.setBackgroundResource(R.drawable.topic_followed_bg);
                followBtn.setText(context.getResources().getString(R.string.topic_followed));
                followBtn.setTextColor(context.getResources().getColor(R.color.followed_btn_text));
            }
            CTTextView description = page.findViewById(R.id.topic_desciption);
            description.setText(topic.getDescription());
            ImageView avatar = page.findViewById(R.id.avatar);
            avatar.setAlpha(0.5f);
            if (!TextUtils.isEmpty(topic.getImgUrl())) {
                avatar.setVisibility(View.VISIBLE);
                imageLoader.loadTransformedImage(topic.getImgUrl(), avatar);
            } else {
                avatar.setVisibility(View.GONE);
            }
            followBtn.setOnClickListener((View view) -> {
                listener.onFollowClick(topic, topic.isAttention());
            });
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on every intercept check, so a scrolling parent does not take this pager's swipes.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public void bindLinks(Link link, ZoomIndicator zoomIndicator, ItemActionListener listener) {
        items.clear();
        items.addAll(link.getRelatedList());
        adapter.setListener(listener);
        adapter.notifyDataSetChanged();
        // A single item keeps the previous limit. Two items stack to depth 3, and three or more
        // items stack to depth 4.
        if (link.getRelatedList().size() > 1) {
            if (link.getRelatedList().size() == 2) {
                // 对于两个界面堆叠，只偏移一个，否则1、2相邻，1页的高度只能看到页面一半
                offscreenLimit = 3;
            } else {
                offscreenLimit = 4;
            }
            transformer.setVisibleCount(offscreenLimit);
            setOffscreenPageLimit(offscreenLimit);
        }
        // 更新的item一致时，不改变现在的状态
        if (getTag() != null && getTag().equals(link.getId()) && zoomIndicator.getCount() == items.size() && link.getRelateIndex() != -1) {
            // Skips the rebind when the same link id is already shown, the indicator has one dot
            // per item and an index is already stored, so the current page does not jump.
            return;
        }

        // The tag holds the link id for the same-link check on the next call.
        setTag(link.getId());
        if (link.getRelateIndex() == -1) {
            // On first bind the index is aligned to the first real item, e.g. 3 items give 2502.
            link.setRelateIndex(alignedStartPosition(items.size()));;
            // 首次加载
            zoomIndicator.setFirst(true);
        } else {
            // 非首次
            zoomIndicator.setFirst(false);
        }
        // bind registers the indicator as a page-change listener, so it must run before
        // setCurrentItem for the indicator to see the jump.
        zoomIndicator.bind(link, sectionTitle, this);
        setCurrentItem(link.getRelateIndex());
    }

    public void refresh() {
        adapter.refreshItems();
    }

    /**
     * Does not call super, so the view's own background is untouched; the color only steers the
     * card background choice.
     */
    @Override
    public void setBackgroundColor(int color) {
        // 仅记录背景色，用于选择卡片背景
        backgroundColor = color;
    }

    public void setChange(boolean change) {
        changed = change;
    }

    public void bindTopics(Link link, ZoomIndicator zoomIndicator, Topic clickedTopic, ItemActionListener listener) {
        // 话题相关推荐
        sectionTitle = "话题相关推荐";
        if (link.getRelatedList() != null) {
            // Clears the old list object in place before it is replaced. items holds its own
            // copies, so it is not affected.
            link.getRelatedList().clear();
        }
        // A new list is always created, so the link never ends up with a null related list.
        List list = new ArrayList();
        if (link.getSectionRecommendList() != null) {
            list.addAll(link.getSectionRecommendList());
            link.setRelatedList(list);
        } else {
	        link.setRelatedList(list);
        }
        // sectionRecommendList刷新为新的后，要把clickedTopic加到最后
        link.getRelatedList().add(clickedTopic);
        // The clicked topic now sits at the last index. ZoomIndicator shows its trailing view
        // there and skips impression logging.
        bindLinks(link, zoomIndicator, listener);
    }
}
