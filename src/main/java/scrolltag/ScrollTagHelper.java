package scrolltag;

import android.util.SparseArray;
import android.view.View;

import com.belvinia.evnenia.activity.adapter.MyLinkViewHolder;
import com.belvinia.evnenia.view.swiperefresh.BackgroundOvalView;

/**
 * Plays the "new links" highlight over the rows of a fresh recommendation batch, one row after
 * the other: each row's oval grows, and when it has grown far enough the next row's starts. When
 * the last row is done the listener hears that the tags have been read.
 */
public class ScrollTagHelper implements BackgroundOvalView.DrawOverCallback {

    public interface ScrollTagListener {
        /** Every tagged row has been highlighted. */
        void onScrollTagsRead();
    }

    private final ScrollTagListener listener;
    /** The holder currently showing each tag index. */
    private final SparseArray<MyLinkViewHolder> holders = new SparseArray<>();
    private boolean running;
    private int nextIndex;
    /** How many rows the batch has tags for. */
    private int count;

    public ScrollTagHelper(ScrollTagListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts a new pass from tag 0; rows bound later join it when their turn comes. */
    public void resume() {
        holders.clear();
        running = true;
        nextIndex = 0;
    }

    /**
     * Row holder now shows the link with tag index of a batch of count; plays it if it is the row
     * whose turn it is.
     */
    public void showTag(MyLinkViewHolder holder, int index, int count) {
        this.count = count;
        for (int i = holders.size() - 1; i >= 0; i--) {
            if (holders.valueAt(i) == holder) {
                holders.removeAt(i);
            }
        }
        holders.put(index, holder);
        if (running && index == nextIndex) {
            play(index);
        }
    }

    private void play(int index) {
        MyLinkViewHolder holder = holders.get(index);
        if (holder == null || holder.getOvalView() == null) {
            return;
        }
        View item = holder.itemView;
        BackgroundOvalView oval = holder.getOvalView();
        oval.setDrawOverCallback(this);
        oval.animateOval(index, item.getHeight(), item.getWidth());
    }

    @Override
    public void onItemDrawn(int index) {
        if (!running || index != nextIndex) {
            return;
        }
        if (index >= getCount() - 1) {
            running = false;
            if (listener != null) {
                listener.onScrollTagsRead();
            }
            return;
        }
        nextIndex = index + 1;
        if (holders.get(nextIndex) != null) {
            play(nextIndex);
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
