package com.belvinia.evnenia.view;

import android.content.Context;

import dialog.ActionSheetDialog;

/**
 * Bottom list of actions for one list entry (e.g. delete a contact); a tap reports the action's
 * index and closes the list.
 */
public class ListDialog extends ActionSheetDialog {

    public interface ItemListener {
        void onItemClick(int position);
    }

    public ListDialog(Context context) {
        super(context);
    }

    public void setItemListener(final ItemListener listener) {
        setOnItemClickListener(listener == null ? null : listener::onItemClick);
    }
}
