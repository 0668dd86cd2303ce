/*
 * Drop-down list popup built from MenuItem entries, each holding an optional icon, a label and a
 * click listener. The inner adapter renders each entry into a row, and a row click dismisses the
 * popup and then runs that entry's listener. The popup is focusable and outside-touchable with a
 * transparent background, so a touch outside closes it.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.evnenia.R;

import java.util.ArrayList;

public class DropdownPopup extends PopupWindow {

    /**
     * Plain holder. A null icon hides the row's image, but the listener must be non-null because a
     * row click calls it without a check.
     */
    public static class MenuItem {
        public Bitmap icon;
        public String label;
        public View.OnClickListener clickListener;

        public MenuItem(Bitmap icon, String label, View.OnClickListener clickListener) {
            this.icon = icon;
            this.label = label;
            this.clickListener = clickListener;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public View.OnClickListener getClickListener() { return clickListener; }

        public String getLabel() { return label; }
    }

    private Context context;
    private ArrayList<MenuItem> items = new ArrayList<>();
    private ListView listView;
    private View contentView;

    /**
     * The given list is kept by reference, replacing the empty default, and the adapter reads it
     * on every call, so it must not be null and later changes to it show on the next refresh.
     */
    public DropdownPopup(Context context, ArrayList<MenuItem> items) {
        super(context);
        this.context = context;
        this.items = items;

        contentView = LayoutInflater.from(context).inflate(R.layout.section_manager_popup_menu, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView) contentView.findViewById(R.id.listview);
        // adapter is a field initializer, so it already exists when this constructor body runs.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                dismiss();
            }
        });
    }

    /**
     * Reads items live and recycles rows through the view argument, so each bind resets icon
     * visibility, label text and click listener instead of relying on inflated defaults.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {return items.size();}
        @Override
        public MenuItem getItem(int i) {
            return items.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final MenuItem item = getItem(i);
            View menuItemView = view;
            // Inflates a new row only when no recycled one is supplied.
            if (menuItemView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                menuItemView = inflater.inflate(R.layout.section_manager_popup_cell, null);
            }
            ImageView iconView = (ImageView) menuItemView.findViewById(cn.jzvd.R.id.icon);
            TextView labelView = (TextView) menuItemView.findViewById(R.id.label);
            // Visibility is set in both branches because a recycled row may have had its icon
            // hidden or shown by an earlier item.
            if (item.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageBitmap(item.getIcon());
                iconView.setVisibility(View.VISIBLE);
            }

            labelView.setText(item.getLabel());

            menuItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed before the item's own listener runs.
                    DropdownPopup.this.dismiss();

                    item.getClickListener().onClick(view);
                }
            });
            return menuItemView;
        }
    };

    /**
     * Both overrides delegate to PopupWindow without adding behaviour.
     */
    @Override
    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        super.showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
