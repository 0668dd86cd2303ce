/*
 * Binds the comment screen: inflate builds R.layout.comment, and bind checks three children,
 * commentList, title and empty_text, wrapping them together with the root in a CommentBinding. The
 * LinearLayout root serves as both rootView and contentLayout. A missing id stops binding with a
 * NullPointerException that names it.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;

public final class CommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; it is the cast root and is never looked up.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView commentList;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final CTTextView emptyText;

  private CommentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView commentList, @NonNull TitleView titleView,
      @NonNull CTTextView emptyText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.commentList = commentList;
    this.titleView = titleView;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the view to parent by hand, so the returned root is the comment
    // layout itself; a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if all three ids exist.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.commentList;
      RecyclerView commentList = ViewBindings.findChildViewById(rootView, id);
      if (commentList == null) {
        break missingId;
      }

      id = R.id.title;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      CTTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new CommentBinding((LinearLayout) rootView, contentLayout, commentList, titleView,
          emptyText);
    }
    // Reached only through break, with id naming the failed lookup, for example empty_text when
    // commentList and title were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
