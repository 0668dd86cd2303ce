/*
 * Binds two more views of SearchActivity, an error text and a no-results layout, after the parent
 * binding has bound the shared search views; any missing id makes the lookup throw.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.TextView;

public class SearchActivity_ViewBinding extends BaseSearchActivity_ViewBinding {
  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    super(target, source);

    target.error_message = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'error_message'", TextView.class);
    target.no_search_item = Utils.findRequiredViewAsType(source, R.id.no_search_item, "field 'no_search_item'", LinearLayout.class);
  }
}
