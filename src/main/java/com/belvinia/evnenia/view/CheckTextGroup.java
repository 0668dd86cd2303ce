package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of checkable tabs (CheckTextBox, CheckedTextView, …): exactly one is checked, a tap checks
 * the tapped one and tells the listener its index among the checkable children.
 */
public class CheckTextGroup extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    private OnTabSelectListener listener;
    private int checkedIndex;

    public CheckTextGroup(Context context) {
        super(context);
    }

    public CheckTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckTextGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (((Checkable) tabs.get(i)).isChecked()) {
                checkedIndex = i;
                break;
            }
        }
        bindTabs();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof Checkable && ((Checkable) child).isChecked()) {
            checkedIndex = getTabs().indexOf(child);
        }
        bindTabs();
    }

    private List<View> getTabs() {
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                tabs.add(child);
            }
        }
        return tabs;
    }

    private void bindTabs() {
        List<View> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            View tab = tabs.get(i);
            ((Checkable) tab).setChecked(i == checkedIndex);
            tab.setOnClickListener(v -> setCheckedIndex(index, true));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    private void setCheckedIndex(int index, boolean notify) {
        List<View> tabs = getTabs();
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            ((Checkable) tabs.get(i)).setChecked(i == index);
        }
        if (notify && listener != null) {
            listener.onTabSelected(index);
        }
    }
}
