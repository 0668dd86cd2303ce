/*
 * Binds a FrameLayout root that holds a PullRefreshLayout and a RecyclerView; inflate builds the
 * tree, and bind finds both by id and constructs the instance, or throws naming the one that is
 * missing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.pullrefresh.PullRefreshLayout;

public final class FragmentMainAudition2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PullRefreshLayout pullRefresh;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentMainAudition2Binding(@NonNull FrameLayout rootView,
      @NonNull PullRefreshLayout pullRefresh, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.pullRefresh = pullRefresh;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainAudition2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only supplies layout params; with attachToParent true
    // the view is added next and parent must not be null.
    View root = inflater.inflate(2131558569, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainAudition2Binding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // Each lookup sets id first, so if both children are missing the message names pullRefresh,
    // the first one checked.
    missingId: {
      id = 2131362501;
      PullRefreshLayout pullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullRefresh == null) {
        break missingId;
      }

      id = 2131362512;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after both lookups succeed and throws ClassCastException
      // for another root type.
      return new FragmentMainAudition2Binding((FrameLayout) rootView, pullRefresh, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
