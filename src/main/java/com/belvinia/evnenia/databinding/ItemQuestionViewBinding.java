/*
 * Binds a LinearLayout-rooted item to one required QuestionItemView child. inflate builds the view
 * tree without attaching it, then adds it to the parent if asked, before calling bind. bind looks
 * the child up by ID and either wraps it or throws with the ID's resource name.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.QuestionItemView;

public final class ItemQuestionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QuestionItemView questionItemView;

  private ItemQuestionViewBinding(@NonNull LinearLayout rootView,
      @NonNull QuestionItemView questionItemView) {
    this.rootView = rootView;
    this.questionItemView = questionItemView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment would return the parent, so the root is added to the parent
    // separately and bind gets the new root.
    View root = inflater.inflate(2131558616, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionViewBinding bind(@NonNull View rootView) {
    // A single required child needs no labeled block; id is kept in a local only so the exception
    // below can name it.
    int id = 2131362502;
    // A view that has this ID but is not a QuestionItemView fails with ClassCastException at this
    // assignment, not as null.
    QuestionItemView questionItemView = ViewBindings.findChildViewById(rootView, id);
    if (questionItemView != null) {
      return new ItemQuestionViewBinding((LinearLayout) rootView, questionItemView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
