/*
 * Connects BaseSearchActivity to its layout. The constructor finds seven views under the given
 * root and stores each one in an activity field, and unbind clears those fields again. Every
 * lookup is required, so a missing id or a view of the wrong class fails at bind time rather than
 * leaving a null field for the activity to find later.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.customfont.TextView;

public class BaseSearchActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is set in the constructor and nulled by unbind, which
   * lets a repeated unbind be detected.
   */
  private BaseSearchActivity target;

  @UiThread
  public BaseSearchActivity_ViewBinding(BaseSearchActivity target, View source) {
    this.target = target;
    // statusView is stored as a plain View, so no class check is made. The other six are cast to
    // the class named in each call.
    target.statusView = Utils.findRequiredView(source, R.id.statusView, "field 'statusView'");
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_editText, "field 'searchView'", SearchView.class);
    target.search_history_layout = Utils.findRequiredViewAsType(source, R.id.search_history_layout, "field 'search_history_layout'", RelativeLayout.class);
    target.deleAllHisBtn = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'deleAllHisBtn'", TextView.class);
    target.searchHistoryListView = Utils.findRequiredViewAsType(source, R.id.search_history_listView, "field 'searchHistoryListView'", ListView.class);
    target.search_empty_layout = Utils.findRequiredViewAsType(source, R.id.search_empty_layout, "field 'search_empty_layout'", LinearLayout.class);
    target.searchResultLayout = Utils.findRequiredViewAsType(source, R.id.search_result_layout, "field 'searchResultLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BaseSearchActivity target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.searchView = null;
    target.search_history_layout = null;
    target.deleAllHisBtn = null;
    target.searchHistoryListView = null;
    target.search_empty_layout = null;
    target.searchResultLayout = null;
  }

}
