/*
 * Binds the activity_share_by_code layout, whose root is a ScrollView, to eight typed children:
 * two images, a RecyclerView, a LinearLayout, three AppCompatTextViews and a plain View. Both
 * inflate overloads end in bind, which searches for each child by id in declaration order. The
 * binding is built only when all eight are present; otherwise bind throws a NullPointerException
 * naming the first id not found.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;

public final class ActivityShareByCodeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView codeText;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatTextView linkText;

  /**
   * Typed as a plain View, so bind accepts any view class under its id.
   */
  @NonNull
  public final View divider;

  private ActivityShareByCodeBinding(@NonNull ScrollView rootView, @NonNull ImageView logo,
      @NonNull ImageView qrCode, @NonNull RecyclerView recycler, @NonNull LinearLayout container,
      @NonNull AppCompatTextView codeText, @NonNull AppCompatTextView hintText,
      @NonNull AppCompatTextView linkText, @NonNull View divider) {
    this.rootView = rootView;
    this.logo = logo;
    this.qrCode = qrCode;
    this.recycler = recycler;
    this.container = container;
    this.codeText = codeText;
    this.hintText = hintText;
    this.linkText = linkText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareByCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root is inflated without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareByCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the call returns the ScrollView root for bind. A true
    // attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_share_by_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareByCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup so a break reports the right view. For example, if logo,
    // qrCode and recycler are found but container is not, id is 2131362614 and the four later
    // lookups never run.
    missingId: {
      id = 2131362263;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = 2131362383;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = 2131362512;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = 2131362614;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362708;
      AppCompatTextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = 2131362726;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362755;
      AppCompatTextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = 2131362848;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root must itself be a ScrollView; binding any other root throws ClassCastException at
      // this cast.
      return new ActivityShareByCodeBinding((ScrollView) rootView, logo, qrCode, recycler,
          container, codeText, hintText, linkText, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
