/*
 * Checks HeaderAndFooterAdapter's position mapping through Rows, a subclass with ten data rows
 * that records the data index each data bind receives. Header and footer each add one position
 * around the data, and only data positions reach bindDataViewHolder, shifted down by one when a
 * header is set.
 */
package com.belvinia.evnenia.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The row mapping that every list with a header or a "load more" footer rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderAndFooterAdapterTest {

    /**
     * Rows returns a plain new view for data types and never decides header or footer itself, so
     * any header or footer view seen in a test comes from the base adapter.
     */
    static class Rows extends HeaderAndFooterAdapter {
        final List<Integer> bound = new ArrayList<>();

        @Override
        protected int getDataCount() {
            return 10;
        }

        @Override
        protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
    }

    @Test
    public void headerAndFooterWrapTheDataRows() {
        Rows rows = new Rows();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View header = new View(parent.getContext());
        View footer = new View(parent.getContext());
        rows.setHeaderView(header);
        rows.setFooterView(footer);

        // Ten data rows plus header and footer give 12 positions: 0 is the header, 11 the footer,
        // and data rows report view type 0.
        assertEquals(12, rows.getItemCount());
        assertSame(header, rows.onCreateViewHolder(parent, rows.getItemViewType(0)).itemView);
        assertSame(footer, rows.onCreateViewHolder(parent, rows.getItemViewType(11)).itemView);
        assertEquals(0, rows.getItemViewType(1));

        RecyclerView.ViewHolder data = rows.onCreateViewHolder(parent, rows.getItemViewType(3));
        // Of positions 3, 0 and 11 only 3 is a data row, bound as index 3 − 1 = 2; header and
        // footer positions add nothing to bound.
        rows.onBindViewHolder(data, 3);
        rows.onBindViewHolder(data, 0);
        rows.onBindViewHolder(data, 11);
        assertEquals(List.of(2), rows.bound);
    }

    @Test
    public void withoutHeaderPositionsAreDataIndexes() {
        Rows rows = new Rows();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        rows.setFooterView(new View(parent.getContext()));

        // A footer alone gives 10 + 1 = 11 positions; with no header, positions 0 and 9 reach the
        // data binder unchanged.
        assertEquals(11, rows.getItemCount());
        RecyclerView.ViewHolder data = rows.onCreateViewHolder(parent, rows.getItemViewType(0));
        rows.onBindViewHolder(data, 0);
        rows.onBindViewHolder(data, 9);
        assertEquals(List.of(0, 9), rows.bound);
    }
}
