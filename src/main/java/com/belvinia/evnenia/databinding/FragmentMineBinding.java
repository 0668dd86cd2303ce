/*
 * Gives typed, non-null access to the views with ids in the fragment_mine layout, so callers use
 * fields instead of repeated lookups. inflate builds the view tree from that layout, optionally
 * adds it to a parent, and passes the root to bind. bind looks up each child by id in one fixed
 * order and constructs the holder only after every lookup succeeds. The first absent view ends the
 * search and raises an exception naming its resource. The root itself is cast to LinearLayout, so
 * bind expects a tree whose top view has that type.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CircleImageView;
import com.belvinia.evnenia.view.ObservableScrollView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckBox;

/**
 * Instances come only from bind, through the private constructor, so an instance exists only when
 * every listed view was found.
 */
public final class FragmentMineBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout itemFirst;

  @NonNull
  public final RelativeLayout itemSecond;

  /**
   * CheckBox here is the app's customfont class from the imports, not android.widget.CheckBox, so
   * its methods come from that class.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final RelativeLayout itemThird;

  @NonNull
  public final RelativeLayout itemFourth;

  @NonNull
  public final RelativeLayout itemFifth;

  /**
   * Typed as the app's CircleImageView, so the view carrying R.id.avatar_image must be that class
   * or a subclass, or bind fails when it assigns it.
   */
  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final RelativeLayout itemSixth;

  @NonNull
  public final RelativeLayout itemSeventh;

  @NonNull
  public final RelativeLayout itemEighth;

  @NonNull
  public final RelativeLayout itemNinth;

  /**
   * Typed as ObservableScrollView from the app's view package rather than the platform ScrollView.
   */
  @NonNull
  public final ObservableScrollView scrollView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout itemTenth;

  @NonNull
  public final CTTextView nameText;

  @NonNull
  public final RelativeLayout itemEleventh;

  @NonNull
  public final CTTextView labelOne;

  @NonNull
  public final CTTextView labelTwo;

  @NonNull
  public final CTTextView labelThree;

  @NonNull
  public final CTTextView labelFour;

  @NonNull
  public final CTTextView labelFive;

  @NonNull
  public final CTTextView labelSix;

  @NonNull
  public final CTTextView labelSeven;

  @NonNull
  public final CTTextView labelEight;

  @NonNull
  public final CTTextView labelNine;

  @NonNull
  public final CTTextView labelTen;

  @NonNull
  public final CTTextView labelEleven;

  @NonNull
  public final CTTextView labelTwelve;

  @NonNull
  public final RelativeLayout itemTwelfth;

  @NonNull
  public final RelativeLayout itemThirteenth;

  /**
   * Receives views positionally from bind. Many parameters share a type (RelativeLayout,
   * CTTextView), so swapping two arguments in the bind call still compiles but attaches views to
   * the wrong fields.
   */
  private FragmentMineBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout itemFirst, @NonNull RelativeLayout itemSecond,
      @NonNull CheckBox checkBox, @NonNull RelativeLayout itemThird,
      @NonNull RelativeLayout itemFourth, @NonNull RelativeLayout itemFifth,
      @NonNull CircleImageView avatarImage, @NonNull ImageView badgeImage,
      @NonNull RelativeLayout itemSixth, @NonNull RelativeLayout itemSeventh,
      @NonNull RelativeLayout itemEighth, @NonNull RelativeLayout itemNinth,
      @NonNull ObservableScrollView scrollView, @NonNull LinearLayout contentLayout,
      @NonNull RelativeLayout itemTenth, @NonNull CTTextView nameText,
      @NonNull RelativeLayout itemEleventh, @NonNull CTTextView labelOne,
      @NonNull CTTextView labelTwo, @NonNull CTTextView labelThree, @NonNull CTTextView labelFour,
      @NonNull CTTextView labelFive, @NonNull CTTextView labelSix, @NonNull CTTextView labelSeven,
      @NonNull CTTextView labelEight, @NonNull CTTextView labelNine, @NonNull CTTextView labelTen,
      @NonNull CTTextView labelEleven, @NonNull CTTextView labelTwelve,
      @NonNull RelativeLayout itemTwelfth, @NonNull RelativeLayout itemThirteenth) {
    // Plain field copies with no checks, because bind has already rejected any null lookup before
    // calling here.
    this.rootView = rootView;
    this.itemFirst = itemFirst;
    this.itemSecond = itemSecond;
    this.checkBox = checkBox;
    this.itemThird = itemThird;
    this.itemFourth = itemFourth;
    this.itemFifth = itemFifth;
    this.avatarImage = avatarImage;
    this.badgeImage = badgeImage;
    this.itemSixth = itemSixth;
    this.itemSeventh = itemSeventh;
    this.itemEighth = itemEighth;
    this.itemNinth = itemNinth;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.itemTenth = itemTenth;
    this.nameText = nameText;
    this.itemEleventh = itemEleventh;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.labelEight = labelEight;
    this.labelNine = labelNine;
    this.labelTen = labelTen;
    this.labelEleven = labelEleven;
    this.labelTwelve = labelTwelve;
    this.itemTwelfth = itemTwelfth;
    this.itemThirteenth = itemThirteenth;
  }

  /**
   * Returns the view given to bind, which is the inflated layout root when the binding was created
   * through inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_mine and binds it. Passing true for attachToParent needs a non-null parent,
   * because the view is then added with parent.addView.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout root; with true,
    // LayoutInflater would return the parent instead. A non-null parent still supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional addView, so a missing child throws while the view is
    // already attached to parent.
    return bind(root);
  }

  /**
   * Resolves every child view of rootView by id and returns a filled binding, or throws if any id
   * has no match.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Labelled block: each failed lookup breaks out of it with id still set to the view that was
    // not found, and the code after the block turns that id into the error message.
    missingId: {
      id = R.id.item_first;
      // ViewBindings.findChildViewById searches the views under rootView and returns null when
      // none carries the id, which triggers the break.
      RelativeLayout itemFirst = ViewBindings.findChildViewById(rootView, id);
      if (itemFirst == null) {
        break missingId;
      }

      id = R.id.item_second;
      RelativeLayout itemSecond = ViewBindings.findChildViewById(rootView, id);
      if (itemSecond == null) {
        break missingId;
      }

      // Example: if item_first and item_second exist but no view has R.id.checkBox, id stays
      // R.id.checkBox at the break. The exception then reads Missing required view with ID:
      // followed by the package-qualified name ending in id/checkBox.
      id = R.id.checkBox;
      // The lookup is generic, so a view with this id but a different class fails with
      // ClassCastException at this assignment rather than breaking out.
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.item_third;
      RelativeLayout itemThird = ViewBindings.findChildViewById(rootView, id);
      if (itemThird == null) {
        break missingId;
      }

      id = R.id.item_fourth;
      RelativeLayout itemFourth = ViewBindings.findChildViewById(rootView, id);
      if (itemFourth == null) {
        break missingId;
      }

      id = R.id.item_fifth;
      RelativeLayout itemFifth = ViewBindings.findChildViewById(rootView, id);
      if (itemFifth == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.item_sixth;
      RelativeLayout itemSixth = ViewBindings.findChildViewById(rootView, id);
      if (itemSixth == null) {
        break missingId;
      }

      id = R.id.item_seventh;
      RelativeLayout itemSeventh = ViewBindings.findChildViewById(rootView, id);
      if (itemSeventh == null) {
        break missingId;
      }

      id = R.id.item_eighth;
      RelativeLayout itemEighth = ViewBindings.findChildViewById(rootView, id);
      if (itemEighth == null) {
        break missingId;
      }

      id = R.id.item_ninth;
      RelativeLayout itemNinth = ViewBindings.findChildViewById(rootView, id);
      if (itemNinth == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ObservableScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.item_tenth;
      RelativeLayout itemTenth = ViewBindings.findChildViewById(rootView, id);
      if (itemTenth == null) {
        break missingId;
      }

      id = R.id.name_text;
      CTTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.item_eleventh;
      RelativeLayout itemEleventh = ViewBindings.findChildViewById(rootView, id);
      if (itemEleventh == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are absent only the earliest one in
      // this sequence is reported.
      id = R.id.label_one;
      CTTextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two;
      CTTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three;
      CTTextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four;
      CTTextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five;
      CTTextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.label_six;
      CTTextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = R.id.label_seven;
      CTTextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = R.id.label_eight;
      CTTextView labelEight = ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = R.id.label_nine;
      CTTextView labelNine = ViewBindings.findChildViewById(rootView, id);
      if (labelNine == null) {
        break missingId;
      }

      id = R.id.label_ten;
      CTTextView labelTen = ViewBindings.findChildViewById(rootView, id);
      if (labelTen == null) {
        break missingId;
      }

      id = R.id.label_eleven;
      CTTextView labelEleven = ViewBindings.findChildViewById(rootView, id);
      if (labelEleven == null) {
        break missingId;
      }

      id = R.id.label_twelve;
      CTTextView labelTwelve = ViewBindings.findChildViewById(rootView, id);
      if (labelTwelve == null) {
        break missingId;
      }

      id = R.id.item_twelfth;
      RelativeLayout itemTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (itemTwelfth == null) {
        break missingId;
      }

      id = R.id.item_thirteenth;
      RelativeLayout itemThirteenth = ViewBindings.findChildViewById(rootView, id);
      if (itemThirteenth == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed. A root that is not a LinearLayout fails here
      // with ClassCastException even though every child was found.
      return new FragmentMineBinding((LinearLayout) rootView, itemFirst, itemSecond, checkBox,
          itemThird, itemFourth, itemFifth, avatarImage, badgeImage, itemSixth, itemSeventh,
          itemEighth, itemNinth, scrollView, contentLayout, itemTenth, nameText, itemEleventh,
          labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix, labelSeven, labelEight,
          labelNine, labelTen, labelEleven, labelTwelve, itemTwelfth, itemThirteenth);
    }
    // Reached only through a break, so id holds the failed lookup. getResourceName yields a
    // package:type/entry string, such as one ending in id/item_first.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as a NullPointerException carrying the resource name, not as a null
    // binding, so callers never receive a partly filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
