/*
 * Lays users out in one row of cells, each an inflated item showing an avatar and a nickname.
 * setData creates one child per user. onMeasure sizes the cells and picks the column count from
 * the available width, and onLayout places the children using those fields. Both measure paths set
 * rowCount to 1, so only the first columnCount children are given a position.
 */
package com.belvinia.evnenia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.UiUtils;

import java.util.List;

public class VerticalSearchGridView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private List users;
	/**
	 * Fixed pixel sizes, computed once when the class loads.
	 */
	private static final int itemHeight = UiUtils.dpToPxWithApp(100);
	private static final int itemWidth = UiUtils.dpToPxWithApp(100);
	private static final int itemMargin = UiUtils.dpToPxWithApp(5);
	public int columnCount;
	public int rowCount;
	private int cellWidth;
	private int cellHeight;
	private int textPadding;

	public VerticalSearchGridView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VerticalSearchGridView(Context context, @Nullable AttributeSet attrs,
	                              int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed in row-major order. Child i sits at column i mod columnCount of row
		// i / columnCount, shifted right by itemMargin.
		int childWidth = cellWidth;
		int childHeight = cellHeight;
		for (int row = 0; row < rowCount; ++row) {
			for (int col = 0; col < columnCount; ++col) {
				int i = row * columnCount + col;
				if (i < getChildCount()) {
					View child = getChildAt(i);
					int childLeft = childWidth * col;
					int childTop = childHeight * row;
					int childRight = childLeft + childWidth;
					int childBottom = childTop + childHeight;
					childLeft += itemMargin;
					childRight += itemMargin;
					child.layout(childLeft, childTop, childRight, childBottom);
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = widthMeasureSpec;
		int measureHeight = heightMeasureSpec;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.AT_MOST) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			measureWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.AT_MOST) {
			measureHeight = MeasureSpec.getSize(heightMeasureSpec);
			measureHeight = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
		}
		// The available width is the window width minus two one_hundred_dips dimensions, whatever
		// the incoming spec says.
		int measuredWidth = UiUtils.getWindowWidth(getContext()) -
				getResources().getDimensionPixelSize(R.dimen.one_hundred_dips) - getResources()
				.getDimensionPixelSize(R.dimen.one_hundred_dips);
		int height = View.getDefaultSize(getSuggestedMinimumHeight(), measureHeight);
		// Each child is measured at exactly itemWidth wide and at the full height.
		measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int cellWidth = 0;
		int cellHeight = itemHeight;
		// cellWidth becomes the widest child's width. cellHeight becomes the tallest child's
		// height, but never less than itemHeight.
		for (int index = 0, count = getChildCount(); index < count; ++index) {
			View child = getChildAt(index);
			cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		// users is set only by setData, so setData must run before the first measure.
		int count = users.size();
		// Example: 1000px available, itemMargin 10px and cellWidth 200px give (1000 - 20) / 200 =
		// 4 columns. With no child measured wider than zero the cell counts as 1px wide, so an
		// empty list measures to the margins alone.
		int columnCount = (measuredWidth - itemMargin * 2) / Math.max(1, this.cellWidth);
		// With fewer users than columns, cells keep the child width and the column count equals
		// the user count. Otherwise cells stretch to fill the width: for example, 980px over 4
		// columns gives 245px cells, and textPadding splits the 45px gain into 22px on each side
		// of the nickname.
		if (count < columnCount) {
			this.columnCount = count;
			this.rowCount = 1;
		} else {
			this.cellWidth = (measuredWidth - itemMargin * 2) / columnCount;
			this.columnCount = columnCount;
			this.rowCount = 1;
			textPadding = (this.cellWidth - cellWidth) / 2;
		}
		// The width is the cells plus one margin on each side, and the height is one row of cells.
		setMeasuredDimension(this.cellWidth * this.columnCount + itemMargin * 2, this.cellHeight *
				this.rowCount);
	}

	/**
	 * Each call replaces the children with one per user. A child's id equals its list position.
	 */
	public void setData(List<User> users) {
		this.users = users;
		removeAllViews();
		for (int i = 0; i < this.users.size(); i++) {
			GridItemViewFactory factory = new GridItemViewFactory();
			View view = factory.createView(i, this);
			view.setOnClickListener(this);
			// Each child's id equals its position, so a click's view id identifies the user in the
			// list.
			view.setId(i);
			this.addView(view);
		}
	}

	@Override
	public void onClick(View v) {

	}

	private class GridItemViewFactory {
		private View inflateItem(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Passing parent with attachToRoot false gives the item layout params from the parent,
			// while addView in setData does the attaching.
			return inflater.inflate(R.layout.grid_item, parent, false);
		}

		private void bindView(int position, View view) {
			ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView nick = (TextView) view.findViewById(R.id.tv_nick);
			// The list is raw, so each element is cast to User. The context must be an Activity
			// for the image loader.
			User user = (User) users.get(position);
			ActivityImageLoader activityImageLoader = new ActivityImageLoader(((Activity) context));
			activityImageLoader.loadSmallImage(user.getImg_url(), avatar);
			nick.setText(user.getNick());
			// textPadding is read when setData binds the item, so it holds the value from the most
			// recent earlier measure, or 0 if there has been none.
			nick.setPadding(textPadding, 0, textPadding, 0);
		}

		public View createView(int position, ViewGroup parent) {
			View view = inflateItem(parent);
			bindView(position, view);
			return view;
		}
	}
}
