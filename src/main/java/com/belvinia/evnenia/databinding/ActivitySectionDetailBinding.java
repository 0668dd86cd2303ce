/*
 * Binds the activity_section_detail layout, a LinearLayout root, to fourteen typed child views:
 * text labels, row containers, two images, an AppCompatEditText and a TitleView. Callers get a
 * binding from inflate or bind, and inflate always ends in bind. bind finds every child by id in
 * declaration order and hands them to the private constructor. If a child is absent, it stops
 * there and throws a NullPointerException carrying that id's resource name, so every field of a
 * returned binding is non-null.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public final class ActivitySectionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameValue;

  @NonNull
  public final RelativeLayout nameRow;

  @NonNull
  public final TextView valueSecond;

  @NonNull
  public final RelativeLayout rowSecond;

  @NonNull
  public final AppCompatEditText descriptionInput;

  @NonNull
  public final ImageView iconFirst;

  @NonNull
  public final ImageView iconSecond;

  @NonNull
  public final RelativeLayout sectionRow;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final RelativeLayout rowThird;

  @NonNull
  public final RelativeLayout rowFourth;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView footerText;

  /**
   * Private, so its only caller is bind, after all fourteen lookups succeeded.
   */
  private ActivitySectionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nameValue, @NonNull RelativeLayout nameRow,
      @NonNull TextView valueSecond, @NonNull RelativeLayout rowSecond,
      @NonNull AppCompatEditText descriptionInput, @NonNull ImageView iconFirst,
      @NonNull ImageView iconSecond, @NonNull RelativeLayout sectionRow,
      @NonNull TextView nameLabel, @NonNull RelativeLayout rowThird,
      @NonNull RelativeLayout rowFourth, @NonNull TitleView titleView, @NonNull TextView hintText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.nameValue = nameValue;
    this.nameRow = nameRow;
    this.valueSecond = valueSecond;
    this.rowSecond = rowSecond;
    this.descriptionInput = descriptionInput;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.sectionRow = sectionRow;
    this.nameLabel = nameLabel;
    this.rowThird = rowThird;
    this.rowFourth = rowFourth;
    this.titleView = titleView;
    this.hintText = hintText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the root without parent-generated layout
    // params. The three-argument form is the one that lets a container supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true, since an attached inflate returns the
    // parent rather than this layout's root, which bind must receive. The later addView does the
    // attaching.
    View root = inflater.inflate(R.layout.activity_section_detail, parent, false);
    // Calling with attachToParent true and a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectionDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the throw with id still holding
    // the failing id. For example, if the first eight views are found but nameLabel is not, id is
    // 2131362423 and nothing after it is searched.
    missingId: {
      id = 2131361893;
      TextView nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = 2131361894;
      RelativeLayout nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      id = 2131362067;
      TextView valueSecond = ViewBindings.findChildViewById(rootView, id);
      if (valueSecond == null) {
        break missingId;
      }

      id = 2131362068;
      RelativeLayout rowSecond = ViewBindings.findChildViewById(rootView, id);
      if (rowSecond == null) {
        break missingId;
      }

      id = 2131362105;
      // The generic result is cast to AppCompatEditText on assignment. If the view under this id
      // is of another class, a ClassCastException is thrown here rather than the missing-view
      // exception below.
      AppCompatEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = 2131362236;
      ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
      if (iconFirst == null) {
        break missingId;
      }

      id = 2131362254;
      ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
      if (iconSecond == null) {
        break missingId;
      }

      id = 2131362332;
      RelativeLayout sectionRow = ViewBindings.findChildViewById(rootView, id);
      if (sectionRow == null) {
        break missingId;
      }

      id = 2131362423;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = 2131362424;
      RelativeLayout rowThird = ViewBindings.findChildViewById(rootView, id);
      if (rowThird == null) {
        break missingId;
      }

      id = 2131362444;
      RelativeLayout rowFourth = ViewBindings.findChildViewById(rootView, id);
      if (rowFourth == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362692;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362804;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout assumes bind is given this layout's own root; a root of
      // another type throws ClassCastException.
      return new ActivitySectionDetailBinding((LinearLayout) rootView, nameValue, nameRow,
          valueSecond, rowSecond, descriptionInput, iconFirst, iconSecond, sectionRow, nameLabel,
          rowThird, rowFourth, titleView, hintText, footerText);
    }
    // Only reached by a break; getResourceName turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
