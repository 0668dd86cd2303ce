/*
 * Gives typed access to the activity_appy_notice layout: a RecyclerView, a TitleView and a text
 * view, each required. Inflating always goes through bind. bind finds the three children in a
 * fixed order and either builds the binding or throws a NullPointerException that names the first
 * id it could not find.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public final class ActivityAppyNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final AppCompatTextView noticeText;

  private ActivityAppyNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TitleView titleView,
      @NonNull AppCompatTextView noticeText) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.noticeText = noticeText;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppyNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppyNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; the root is added to it afterwards,
    // only when attachToParent is true, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.activity_appy_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppyNoticeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // id is overwritten before each lookup, so after a break it identifies the child that was
    // absent; with recycler_view and title_view present but notice_text absent, the exception
    // names notice_text.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.notice_text;
      AppCompatTextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      return new ActivityAppyNoticeBinding((LinearLayout) rootView, recyclerView, titleView,
          noticeText);
    }
    // getResourceName turns the numeric id into its full resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
