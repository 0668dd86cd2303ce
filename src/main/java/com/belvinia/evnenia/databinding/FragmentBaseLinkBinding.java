/*
 * Binds a FrameLayout-rooted layout to typed child references: inflate builds the view tree and
 * hands it to bind, which finds seven required children by id, wraps one of them in a nested
 * LayoutUnloginBinding, and passes all of them to the private constructor. A caller gets either a
 * fully populated instance or an exception; there is no partly bound result.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public final class FragmentBaseLinkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final AppCompatTextView loginText;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView actionText;

  /**
   * Holds the nested binding for the included layout rather than its raw view, so that layout's
   * children are reached through this object's own fields.
   */
  @NonNull
  public final LayoutUnloginBinding unloginLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind is the only way to get an instance, and each field comes from a lookup that
   * succeeded.
   */
  private FragmentBaseLinkBinding(@NonNull FrameLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull AppCompatTextView loginText,
      @NonNull ImageView avatar, @NonNull LinearLayout container,
      @NonNull AppCompatTextView actionText, @NonNull LayoutUnloginBinding unloginLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.loginText = loginText;
    this.avatar = avatar;
    this.container = container;
    this.actionText = actionText;
    this.unloginLayout = unloginLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout params; attaching,
    // when asked for, happens next and needs a non-null parent because addView is called on it.
    View root = inflater.inflate(2131558561, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseLinkBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // Each step sets id before searching, so after a break id still holds the failed lookup's
    // value; for example, if avatar is missing, swipeRefresh and loginText were found and id is
    // left at avatar's value.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362113;
      AppCompatTextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = 2131362114;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = 2131362115;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362116;
      AppCompatTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = 2131362269;
      View unloginLayout = ViewBindings.findChildViewById(rootView, id);
      if (unloginLayout == null) {
        break missingId;
      }
      LayoutUnloginBinding binding_unloginLayout = LayoutUnloginBinding.bind(unloginLayout);

      id = 2131362517;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds; a root that is not a FrameLayout fails
      // here with ClassCastException, not the missing-view message.
      return new FragmentBaseLinkBinding((FrameLayout) rootView, swipeRefresh, loginText, avatar,
          container, actionText, binding_unloginLayout, recyclerView);
    }
    // Turns the numeric id into its resource name so the exception names the view in readable
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
