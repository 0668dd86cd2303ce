package com.belvinia.evnenia.view;

import android.content.Context;

import com.belvinia.evnenia.entity.Link;

/**
 * The link actions of the content screen's menu (see LinkActionDialog), for the signed-in user.
 */
public class OptionsDialog extends LinkActionDialog {

    private Object userId;

    public OptionsDialog(Context context, Link link) {
        super(context, link);
    }

    /** The signed-in user the menu is shown to. */
    public void setUserId(Object userId) {
        this.userId = userId;
    }
}
