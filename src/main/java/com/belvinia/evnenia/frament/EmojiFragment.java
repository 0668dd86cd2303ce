/*
 * Shows a six-column grid of emoji bitmaps and turns raw touches into click, long-press and
 * drag-select events for an EmojiSelectionListener. A touch-down records a start time and posts a
 * PressCheckTask pressDelay (600) ms later. If that same press is still active when the task runs,
 * dragging begins and the cell under the down point is reported as pressed. Moves while dragging
 * report each newly entered cell, and moving more than 5 dp before that cancels the pending long
 * press. Lifting reports a click for a short press or a release for a drag.
 */
package com.belvinia.evnenia.frament;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.EmojiUtils.Emoji;
import com.belvinia.evnenia.util.UiUtils;

import java.util.ArrayList;

public class EmojiFragment extends Fragment {
    /**
     * Pixel gaps between cells, set to 14 dp in onCreateView and used by indexAt to turn touch
     * coordinates into cell positions.
     */
    float horizontalSpacing;
    float verticalSpacing;
    ArrayList emojis = new ArrayList();
    /**
     * Pressed and cancelled fire during a long-press drag, released fires when that drag ends, and
     * clicked fires for a short tap.
     */
    public interface EmojiSelectionListener {
        void onEmojiPressed(Emoji em, int position, View view);
        void onEmojiReleased(Emoji em, int position);
        void onPressCancelled();
        void onEmojiClicked(Emoji em, int position);
    }

    /**
     * startTime is the pressStartTime of the touch that scheduled the task. It is compared with
     * the listener's current value to tell whether that press is still going.
     */
    abstract class PressTask implements Runnable {
        protected long startTime;

        public PressTask(long startTime) {
            this.startTime = startTime;
        }


    }

    /**
     * 用于判断是否处于长按事件；
     * 长按用于选择emoji
     */
    class PressCheckTask extends PressTask {
        final float x;
        final float y;
        final EmojiTouchListener touchListener;

        public PressCheckTask(EmojiTouchListener touchListener, long startTime, float x, float y) {
            super(startTime);
            this.touchListener = touchListener;
            this.x = x;
            this.y = y;
        }



        /**
         * Acts only if pressStartTime still equals the value captured at touch-down. A lift or an
         * early move sets it to 0, and a new touch replaces it, so stale tasks do nothing. The
         * cell chosen is the one at the original down point, not the current finger position.
         */
        public void run() {
            if (startTime == touchListener.pressStartTime) {
                // still pressed, deliver events
                int index = touchListener.indexAt(touchListener.gridView, x, y);
                touchListener.dragging = true;
                touchListener.selectIndex(index);
            }
        }
    }
    class EmojiTouchListener implements View.OnTouchListener {
        /**
         * 0 means there is no press that can still turn into a long press.
         */
        long pressStartTime;
        float downX;
        float downY;
        /**
         * Measured from the first child on the first touch after the grid has children; 0 until
         * then.
         */
        int cellWidth;
        int cellHeight;
        /**
         * -1 means nothing is selected, so the first selectIndex call of a gesture always reports.
         */
        int selectedIndex;
        boolean dragging;
        final GridView gridView;
        final EmojiFragment fragment;

        /**
         * Divides each coordinate by cell size plus spacing, then flattens row and column.
         * Example: cells 100 px wide and tall, spacing 40 px, 6 columns, point (290, 150) gives
         * cellX 2, cellY 1, index 2 + 1*6 = 8. Callers range-check the result against the adapter
         * count.
         */
        final int indexAt(GridView grid, float x, float y) {
            int cellX = (int) (x / (cellWidth + horizontalSpacing));
            int cellY = (int) (y / (cellHeight + verticalSpacing));
            int columns = grid.getNumColumns();
            int index = cellX + cellY * columns;
            return index;
        }

        /**
         * 选择index位置的emoji
         * @param index
         */
        final void selectIndex(int index) {
            // Reports only on a change of cell, so moving within one cell does not repeat
            // onEmojiPressed. An index outside the emoji list, such as empty space after the last
            // emoji, reports onPressCancelled instead.
            if (selectedIndex != index) {
                selectedIndex = index;
                if (index < adapter.getCount() && index >= 0) {
                    listener.onEmojiPressed((Emoji) adapter.getItem(index), index, gridView.getChildAt(index));
                } else {
                    listener.onPressCancelled();
                }
            }
        }
        EmojiTouchListener(EmojiFragment fragment, GridView gridView) {
            super();
            this.fragment = fragment;
            this.gridView = gridView;
            pressStartTime = 0;
            downX = 0;
            downY = 0;
            cellWidth = cellHeight = 0;
            selectedIndex = -1;
        }

        /**
         * Every branch returns false, so the GridView's own touch handling still runs alongside
         * this listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            if (cellWidth == 0 && gridView.getChildCount() > 0) {
                cellWidth = gridView.getChildAt(0).getWidth();
                cellHeight = gridView.getChildAt(0).getHeight();
            }
            float x = me.getX();
            float y = me.getY();
            int action = me.getAction();
            switch (action) {
                // Each down clears selection and dragging and schedules a PressCheckTask tagged
                // with this press's start time.
                case MotionEvent.ACTION_DOWN:{

                    selectedIndex = -1;
                    dragging = false;
                    pressStartTime = System.currentTimeMillis();
                    downX = x;
                    downY = y;
                    Handler handler = new Handler();
                    handler.postDelayed(new PressCheckTask(this, pressStartTime, x, y), pressDelay);
                    return false;
                }
                case MotionEvent.ACTION_MOVE:{
                    if (dragging) {
                        selectIndex(indexAt(gridView, x, y));
                    } else {
                        // Before the long press fires, a move of more than 5 dp on either axis
                        // zeroes pressStartTime. The pending PressCheckTask then finds a mismatch
                        // and does nothing.
                        if (Math.abs(x - downX) > UiUtils.dpToPx(fragment.getActivity(), 5) || Math.abs(y - downY) > UiUtils.dpToPx(fragment.getActivity(), 5)) {
                            pressStartTime = 0l;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    selectedIndex = -1;
                    // A lift less than pressDelay after the down counts as a click. If a move
                    // zeroed pressStartTime, the difference is the full clock time, far above 600,
                    // so no click is sent.
                    if (System.currentTimeMillis() - pressStartTime < pressDelay) {
                        // click
                        if (listener != null) {
                            int index = indexAt(gridView, x, y);
                            if (index < adapter.getCount() && index >= 0) {
                                listener.onEmojiClicked((Emoji) adapter.getItem(index), index);
                            }
                        }
                    }
                    // A drag ends with onEmojiReleased for the cell under the finger, or
                    // onPressCancelled when that point has no emoji.
                    if (dragging) {
                        int index = indexAt(gridView, x, y);
                        if (index < adapter.getCount() && index >= 0) {
                            listener.onEmojiReleased((Emoji) adapter.getItem(index), index);
                        } else {
                            listener.onPressCancelled();
                        }
                    }
                    // Cleared so a late PressCheckTask or a later move from this gesture cannot
                    // act.
                    dragging = false;
                    pressStartTime = 0;
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Long-press threshold in milliseconds, shared by the delayed check and the click test on
     * lift.
     */
    static int pressDelay = 600;
    /**
     * getItem and getCount treat a null emojis list as empty. getView builds a new ImageView on
     * every call and does not reuse convertView.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public Emoji getItem(int position) {
            if (emojis == null) {
                return null;
            }
            return (Emoji) emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (emojis == null) {
                return 0;
            }
            return emojis.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Emoji emoji = getItem(position);
            ImageView iv = new ImageView(getActivity());
            if (emoji != null) {
                Bitmap bm = emoji.getBitmap(40);
                iv.setImageBitmap(bm);
            }
            return iv;
        }
    };
    EmojiSelectionListener listener;

    public EmojiFragment() {
        // Required empty public constructor
    }
    public EmojiFragment(ArrayList emojis) {
        // Kept in the arguments, which the system gives back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("emojis", emojis);
        setArguments(args);
    }
    public void setListener(EmojiSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the field's initial empty list with the list stored in the arguments.
        // getSerializable yields null when the key is absent, and the adapter then reports zero
        // items.
        if (getArguments() != null) {
            emojis = (ArrayList) getArguments().getSerializable("emojis");
        }
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.pad);
        gridView.setAdapter(adapter);
        gridView.setPadding(UiUtils.dpToPx(getActivity(), 7), UiUtils.dpToPx(getActivity(), 7), UiUtils.dpToPx(getActivity(), 7), UiUtils.dpToPx(getActivity(), 7));
        // Kept in fields before any touch arrives, so indexAt divides by the same spacing the grid
        // is laid out with.
        verticalSpacing = UiUtils.dpToPx(getActivity(), 14);
        horizontalSpacing = UiUtils.dpToPx(getActivity(), 14);
        gridView.setVerticalSpacing((int)verticalSpacing);
        gridView.setHorizontalSpacing((int)horizontalSpacing);
        gridView.setNumColumns(6);
        gridView.setOnTouchListener(new EmojiTouchListener(this, gridView));
        return view;
    }

}
