package com.belvinia.evnenia.view;

import android.content.Context;

import dialog.ActionSheetDialog;

/**
 * Bottom list of choices (the subjects of the publish screens); a tap reports the chosen index
 * and closes the list.
 */
public class ItemActionDialog extends ActionSheetDialog {

    public interface OnActionSelectedListener {
        void onActionSelected(int selection);
    }

    public ItemActionDialog(Context context) {
        super(context);
    }

    public void setOnActionSelectedListener(final OnActionSelectedListener listener) {
        setOnItemClickListener(listener == null ? null : listener::onActionSelected);
    }
}
