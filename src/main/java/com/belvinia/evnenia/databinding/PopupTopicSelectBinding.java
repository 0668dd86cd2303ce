/*
 * Binds the topic selection popup layout. Either inflate variant creates the view and passes it to
 * bind, which finds the search view, scroll view and topic list by ID and takes the root itself as
 * the content layout. The resulting object gives direct field access to these four views.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.SearchView;

public final class PopupTopicSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView topicList;

  private PopupTopicSelectBinding(@NonNull LinearLayout rootView, @NonNull SearchView searchView,
      @NonNull LinearLayout contentLayout, @NonNull NestedScrollView scrollView,
      @NonNull RecyclerView topicList) {
    this.rootView = rootView;
    this.searchView = searchView;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.topicList = topicList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTopicSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload always uses a null parent and false for attaching, so the returned root has no
    // parent and no layout params from one. That suits content the caller places into a window
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTopicSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and added afterwards only when asked. A true
    // attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.popup_topic_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTopicSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // contentLayout is not looked up by ID. It is the root itself, cast to LinearLayout, so
      // contentLayout and getRoot are the same view.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topicList;
      RecyclerView topicList = ViewBindings.findChildViewById(rootView, id);
      if (topicList == null) {
        break missingId;
      }

      // This line is reached only after all three lookups succeed. If the root is not a
      // LinearLayout, the earlier cast has already thrown ClassCastException.
      return new PopupTopicSelectBinding((LinearLayout) rootView, searchView, contentLayout,
          scrollView, topicList);
    }
    // At this point id holds the first ID whose lookup returned null, in the order searchView,
    // scrollView, topicList. The message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
