/*
 * Binds a list of suggestion strings to rows of an AdapterView and reuses row views through a
 * ViewHolder stored in each row's tag. Each bind attaches new handlers that capture that row's
 * string. Tapping the image or the container reports onItemClicked, and tapping the text reports
 * onTextClicked. Touching the text first hides the soft keyboard.
 */
package app.search.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {
    private Context context;
    /**
     * getItem reads elements as String; a null list shows no rows.
     */
    private List items;
    private LayoutInflater inflater;
    public SuggestionListener listener;

    public interface SuggestionListener {
        void onItemClicked(String item);

        void onTextClicked(String item);
    }

    class ViewHolder {
        CTTextView title;
        ImageView image;
        LinearLayout container;
    }

    public SuggestionAdapter(Context context, List items, SuggestionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views cached in the tag; a recycled row reuses the
        // cached views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.rc_suggestion_item, null);
            holder.title = (CTTextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image_search);
            holder.container = (LinearLayout) convertView.findViewById(R.id.container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        holder.title.setText(getItem(position));
        // Listeners are set on every bind and replace those left from the row's previous item, so
        // a recycled row reports its current string.
        holder.title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
                // Returning false leaves the event unconsumed, so the title's click listener still
                // fires.
                return false;
            }
        });

        holder.image.setOnClickListener(v -> listener.onItemClicked(item));
        holder.container.setOnClickListener(v -> listener.onItemClicked(item));
        holder.title.setOnClickListener(v -> listener.onTextClicked(item));

        return convertView;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else

            return 0;
    }

}
