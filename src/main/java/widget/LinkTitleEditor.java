package widget;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvinia.evnenia.R;

/**
 * Opened by a tap on a link title that the server does not let the user edit (allowEditTitle is
 * not 1): it shows the whole title, selectable for copying, in a dialog; the title stays as it is.
 */
public class LinkTitleEditor {

    /** Shows the title held by the publish screen's content field (R.id.editContent). */
    public void show(Activity activity) {
        TextView field = activity.findViewById(R.id.editContent);
        CharSequence title = field == null ? "" : field.getText();
        TextView text = new TextView(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextIsSelectable(true);
        text.setText(title);
        new AlertDialog.Builder(activity)
                .setView(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
