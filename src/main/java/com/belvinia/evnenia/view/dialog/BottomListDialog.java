/*
 * Shows a list of strings in an untitled dialog anchored to the bottom of the screen, with a
 * separate cancel button. Callers set the items, the selection listener and whether a selection
 * closes the dialog. onCreate then connects a ListView to the inner BaseAdapter, which reads the
 * items field each time the list asks for it. A tap on a row reports the row's position to the
 * listener, if one is set, and then cancels the dialog unless cancelOnSelect was turned off.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import toolkit.ScreenUtils;

public class BottomListDialog extends Dialog {

    private Context context;
    private OnItemSelectListener listener;
    private String[] items;
    /**
     * Defaults to true, so a row tap closes the dialog unless the caller switches this off.
     */
    private boolean cancelOnSelect = true;

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    public BottomListDialog(Context context) {
        super(context, R.style.dialogTransparent);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only the reference is stored. The adapter reads this field again in getCount and getView, so
     * the array the list shows is whatever this field holds when the list lays out.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setCancelOnSelect(boolean cancelOnSelect) {
        this.cancelOnSelect = cancelOnSelect;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Anonymous adapter over items: a null array counts as zero rows, and each row's id is simply
     * its position.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public String getItem(int position) {
            // Guards only the empty case. When rows exist, the position is the one ListView
            // passes, which lies within 0 to getCount() - 1.
            if (getCount() > 0) {
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.length;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = getItem(position);
            // Entries that StringUtils.isBlank judges blank are shown as empty text instead of
            // their stored value.
            if (StringUtils.isBlank(text)) {
                text = "";
            }
            ViewGroup listItemView;
            // Reuses the recycled row when ListView offers one. Every row comes from
            // list_bottom_item, so a recycled view always has the message_text_view this method
            // fills.
            if (convertView == null) {
                listItemView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_bottom_item, null);
            } else {
                listItemView = (ViewGroup) convertView;
            }
            CTTextView textView = listItemView.findViewById(R.id.message_text_view);
            textView.setText(text);
            return listItemView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup contentView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.dialog_bottom_list, null);
        ListView listView = contentView.findViewById(R.id.list_view);
        View cancelButton = contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. The position is the row index, which equals the index
                // into items, e.g. tapping the second row reports 1.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                if (cancelOnSelect) {
                    cancel();
                }
            }
        });
        // Width comes from ScreenUtils.getMinScreenSize and height wraps the list, so the dialog
        // grows with the number of items.
        setContentView(contentView, new ViewGroup.LayoutParams(ScreenUtils.getMinScreenSize(context), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
