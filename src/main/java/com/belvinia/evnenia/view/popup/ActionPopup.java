package com.belvinia.evnenia.view.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * The "more" menu of the web page screen: a PopupMenu of Items.
 */
public class ActionPopup extends PopupMenu {

    public static class Item extends PopupMenu.PopupMenuItem {
        public Item(Bitmap icon, String title, View.OnClickListener listener) {
            super(icon, title, listener);
        }
    }

    public ActionPopup(Context context, List<Item> items) {
        super(context, items);
    }
}
