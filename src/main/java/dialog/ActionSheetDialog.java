/*
 * Shows a bottom-anchored, untitled sheet listing the strings from setItems, with a cancel button
 * below. A tap on a row reports its position to the listener set by setOnItemClickListener and
 * then cancels the dialog. The adapter reads items each time it is asked, so setItems should be
 * called before the dialog is shown.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.shinichi.library.R;

import toolkit.ScreenUtils;

public class ActionSheetDialog extends Dialog {
    private Context context;
    private String[] items;
    private OnSheetItemClickListener listener;
    /**
     * Nothing in this class sets this to false, so every row tap also cancels the dialog.
     */
    private boolean cancelOnItemClick = true;

    public ActionSheetDialog(Context context) {
        super(context, R.style.theme_share_dialog);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnSheetItemClickListener listener){
        this.listener = listener;
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Null items count as an empty list, so the sheet shows only the cancel button.
            return items == null ? 0 :items.length;
        }

        @Override
        public String getItem(int position) {
            if(getCount() > 0){
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = getItem(position);
            // A null or empty entry is shown as an empty row.
            if(TextUtils.isEmpty(text)){
                text = "";
            }
            ViewGroup viewGroup;
            // Recycled rows are reused as they are; only new rows are inflated from
            // dialog_list_item.
            if(convertView == null){
                viewGroup =(ViewGroup) getLayoutInflater().inflate(R.layout.dialog_list_item, null);
            }else{
                viewGroup = (ViewGroup) convertView ;
            }
            TextView tvText = (TextView) viewGroup.findViewById(R.id.tv_text);
            tvText.setText(text);
            return viewGroup;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView below, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();

        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.ct_list_dialog, null);
        ListView listView = (ListView) viewGroup.findViewById(R.id.listview);
        viewGroup.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The listener is optional; without one a tap just cancels the dialog.
                if(listener != null){
                    listener.onItemClick(position);
                }
                if(cancelOnItemClick){
                   cancel();
                }
            }
        });

        // Width is the smaller screen side, for example 1080 on a 1920×1080 display in either
        // orientation, so in landscape the sheet keeps its portrait width; the height wraps the
        // list.
        int screenWidth = ScreenUtils.getMinScreenSize(context) ;
        int screenHeight =  ViewGroup.LayoutParams.WRAP_CONTENT;
        final ViewGroup.LayoutParams lp  = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        setContentView(viewGroup, lp);
    }

    public interface OnSheetItemClickListener{
        void onItemClick(int position);
    }
}
